package s724lib.plugin.bukkit

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness

class S724PluginBukkitTest {
    @Test
    fun dependentPluginLivesThroughItsLife() {
        BukkitHarness.restart()
        val plugin = BukkitHarness.plugin
        assertSame(BukkitHarness.lib, plugin.lib)
        BukkitHarness.join("Bob")
        plugin.registerDisableListener { plugin.events += "released" }
        val pool = plugin.registerThreadPool("test", 1)

        BukkitHarness.stop()
        assertEquals(listOf("onEnable0", "join Bob", "onDisable0", "released"), plugin.events)
        assertTrue(pool.isTerminated)
    }
}
