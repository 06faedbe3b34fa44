/*
 * Checks the library plugin's life cycle on the test server. Enabling writes its config, registers
 * the outgoing BungeeCord channel and logs how long it took. Disabling unregisters the channel,
 * leaves no scheduled tasks and is the last thing logged.
 */
package s724lib

import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class S724LibBukkitTest {
    @Test
    fun startsAndStops() {
        val server = BukkitHarness.restart()
        val lib = BukkitHarness.lib
        assertTrue(lib.isEnabled)
        assertTrue(File(lib.dataFolder, "config.yml").isFile)
        assertEquals(1L, lib.version)
        assertTrue(server.messenger.isOutgoingChannelRegistered(lib, "BungeeCord"))
        assertTrue(BukkitHarness.logs.any { it.startsWith("[S724Lib] Enabled in") })
        // The messenger's cleanup runs: a request nobody answers times out
        var timedOut = false
        // A zero timeout makes the request expire at once. Its callback gets null, and tickUntil
        // keeps stepping ticks until the periodic cleanup delivers that null.
        lib.messenger.request(BukkitHarness.join("Alice"), "ping", Duration.ZERO) { timedOut = it == null }
        BukkitHarness.tickUntil { timedOut }

        BukkitHarness.stop()
        assertFalse(lib.isEnabled)
        assertFalse(server.messenger.isOutgoingChannelRegistered(lib, "BungeeCord"))
        assertTrue(server.scheduler.pendingTasks.isEmpty())
        assertTrue(BukkitHarness.logs.last().startsWith("[S724Lib] Disabled in"))
    }

    @Test
    fun readsDBQueueThresholdsOnEnable() {
        val folder = Files.createTempDirectory("bukkit").toFile()
        File(folder, "plugins/S724Lib").mkdirs()
        // Equal lower and upper thresholds (5 and 5) are rejected, so enabling fails and the
        // server logs its enable error instead.
        File(folder, "plugins/S724Lib/config.yml").writeText("dbQueue:\n  flushPeriod: 10s\n  thresholdLower: 5\n  thresholdUpper: 5\n")
        BukkitHarness.restart(folder)
        assertTrue(BukkitHarness.logs.contains("[Minecraft] Error occurred while enabling S724Lib v1"))
        BukkitHarness.stop()
    }
}
