/*
 * Checks that the first call to enable scoreboard control clears the main scoreboard's teams and
 * objectives and that a later call leaves the board alone. From then on, joining players are put
 * on that board with their own name in the player list, even when another join listener sets
 * something else. Players also lose the scoreboard command.
 */
package s724lib

import org.bukkit.craftbukkit.v1_8_R3.scoreboard.CraftScoreboard
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ScoreboardControlTest {
    @Test
    fun takesOverTheMainScoreboard() {
        val server = BukkitHarness.restart()
        val board = server.scoreboardManager.mainScoreboard as CraftScoreboard
        board.registerNewTeam("red")
        board.registerNewObjective("kills", "dummy")
        BukkitHarness.plugin.registerListener(object : Listener {
            @EventHandler
            fun join(event: PlayerJoinEvent) {
                event.player.scoreboard = CraftScoreboard()
                event.player.setPlayerListName("listed")
            }
        })
        // Before control is on, the listener's separate board and list name stay in place.
        assertEquals("listed", BukkitHarness.join("Ann").playerListName)
        BukkitHarness.lib.enableScoreboardControl()
        assertEquals(0, board.teams.size + board.objectives.size)
        board.registerNewTeam("blue")
        // The team registered after the first call survives this second call, so only the first
        // call clears the board.
        BukkitHarness.lib.enableScoreboardControl()
        assertEquals(1, board.teams.size)

        // The listener from above still runs on this join, yet the player ends up on the main
        // board with a plain list name.
        val bob = BukkitHarness.join("Bob")
        assertSame(board, bob.scoreboard)
        assertEquals("Bob", bob.playerListName)
        server.dispatchCommand(bob, "scoreboard objectives list")
        assertEquals(listOf("§cЭта команда была отключена плагином S724Lib"), bob.messages)
    }
}
