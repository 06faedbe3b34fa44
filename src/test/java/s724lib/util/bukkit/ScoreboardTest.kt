/*
 * GlobalScoreboard shows one packet-based sidebar to every online player, replacing the Bukkit
 * sidebar. An update takes a title, a list of titles or null to keep the current one, and lines as
 * a set or as a map of scores. A set scores its lines from its size down to 1. A list of titles
 * cycles, reaching the second after five ticks. Invalid updates throw and leave the board as it
 * was.
 */
package s724lib.util.bukkit

import org.bukkit.craftbukkit.v1_8_R3.scoreboard.CraftScoreboard
import org.bukkit.scoreboard.DisplaySlot
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness
import s724lib.util.bukkit.score.GlobalScoreboard

class ScoreboardTest {
    @Test
    fun globalSidebar() {
        val server = BukkitHarness.restart()
        val plugin = BukkitHarness.plugin
        val alice = BukkitHarness.join("Alice")
        (alice.scoreboard as CraftScoreboard).registerNewObjective("old", "dummy").displaySlot = DisplaySlot.SIDEBAR
        val board = GlobalScoreboard(plugin)
        // The Bukkit sidebar makes way for the packet one
        assertEquals(emptySet<Any>(), alice.scoreboard.objectives)
        board.update(plugin, listOf("T1", "T2"), linkedSetOf("a", "b", "c"))
        assertEquals("T1", alice.sidebarTitle)
        // Three lines in insertion order get scores 3, 2 and 1.
        assertEquals(listOf("a" to 3, "b" to 2, "c" to 1), alice.sidebar.toList())

        board.update(null, mapOf("x" to 7))
        assertEquals("T1", alice.sidebarTitle)
        assertEquals(mapOf("x" to 7), alice.sidebar)
        val bob = BukkitHarness.join("Bob")
        // A player who joins later is shown the current lines at once.
        assertEquals(mapOf("x" to 7), bob.sidebar)
        BukkitHarness.tick(5)
        assertEquals("T2", alice.sidebarTitle)
        assertEquals("T2", bob.sidebarTitle)
        // Bob shows the other objective than Alice; both swap
        board.update("T3", linkedSetOf("y", "z"))
        for (p in listOf(alice, bob)) assertEquals(mapOf("y" to 2, "z" to 1), p.sidebar)

        // A rejected update changes nothing
        assertThrows(IllegalArgumentException::class.java) { board.update(null, (1..17).map { "$it" }.toSet()) }
        assertThrows(IllegalArgumentException::class.java) { board.update("x".repeat(41), setOf("a")) }
        assertThrows(IllegalArgumentException::class.java) { board.update(null, emptySet<String>()) }
        // The board still accepts a valid update after the failures.
        board.update(null, setOf("w"))
        assertEquals(mapOf("w" to 1), bob.sidebar)

        server.quit(alice)
        // A player who quits has the sidebar removed, and close removes it from the rest.
        assertNull(alice.sidebarTitle)
        board.close()
        assertNull(bob.sidebarTitle)
        board.update(null, setOf("v"))
        // After close, updates are not shown to new players.
        assertNull(BukkitHarness.join("Carol").sidebarTitle)
    }
}
