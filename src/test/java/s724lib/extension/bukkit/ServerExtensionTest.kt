/*
 * Restarts the harness server and checks the server-wide helpers in order: a void world, minigame
 * preparation of every world and of the server, time setting, chat and sound broadcasts, and name
 * and UUID lookups. Later checks rely on state left by earlier calls, such as the void world and
 * the joined player.
 */
package s724lib.extension.bukkit

import java.util.UUID
import org.bukkit.Difficulty
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.Sound
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness
import s724lib.extension.CONSOLE_UUID
import s724lib.extension.GENERIC_UUID

class ServerExtensionTest {
    @Test
    fun voidWorldAndMinigameServer() {
        val server = BukkitHarness.restart()
        val void = server.createVoidWorld("void") as CraftWorld
        // Spawn is at the origin at height 128, with only air below.
        assertEquals(Location(void, 0.0, 128.0, 0.0), void.spawnLocation)
        assertEquals(setOf(Material.AIR), listOf(0, 64, 127).map { void.getBlockAt(5, it, -20).type }.toSet())
        // Weather is switched on first so resetWeather has something to clear.
        void.setStorm(true)
        void.isThundering = true
        server.prepareForMinigames(resetWeather = true)
        for (w in server.worlds.map { it as CraftWorld }) {
            // Every world gets PvP on, normal difficulty, no mob spawning or daylight cycle, time
            // 6000, clear weather and weather durations of Int.MAX_VALUE.
            assertEquals(listOf(true, Difficulty.NORMAL, "false", "false", 6000L, false, false, Int.MAX_VALUE, Int.MAX_VALUE),
                listOf(w.pvp, w.difficulty, w.getGameRuleValue("doMobSpawning"), w.getGameRuleValue("doDaylightCycle"),
                    w.time, w.hasStorm(), w.isThundering, w.weatherDuration, w.thunderDuration))
        }
        assertEquals(listOf(0, 0), listOf(server.idleTimeout, server.spawnRadius))
        // setTimeExt sets the time and turns the daylight cycle back on.
        server.setTimeExt(1000)
        assertEquals(listOf("true", 1000L), listOf(void.getGameRuleValue("doDaylightCycle"), void.time))

        val alice = BukkitHarness.join("Alice")
        server.broadcast("hi")
        server.broadcastSound(Sound.LEVEL_UP, 1f, 2f)
        assertEquals(listOf("hi", "hi", "LEVEL_UP 1.0 2.0"), listOf(server.console.messages.last(), alice.messages.last(), alice.sounds.last()))
        // Names must match in full, ignoring case; a prefix gives null.
        assertEquals(listOf(alice, null), listOf(server.getPlayerIgnoreCase("aLICE"), server.getPlayerIgnoreCase("Al")))
        // Known ids map to fixed names, and an id with no player behind it maps to "?????".
        assertEquals(listOf("Alice", "Console", "UNKNOWN", "?????"),
            listOf(alice.uniqueId, CONSOLE_UUID, GENERIC_UUID, UUID(2, 2)).map { server.toUsername(it) })
        assertEquals(alice.uniqueId, server.toUUID("ALICE"))
    }
}
