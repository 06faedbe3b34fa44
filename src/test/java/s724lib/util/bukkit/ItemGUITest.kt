/*
 * Drives inventory menus with simulated clicks. TeamSelector shows each team as an item: its
 * amount is the member count and its lore lists the members in joining order. VoteCollector counts
 * votes per option into the lore and picks a top option. A bare ItemGUI shows how a false return
 * from onClose reopens the menu, that drags are cancelled, and that closeAll empties the menu. All
 * texts come from one message config with % placeholders.
 */
package s724lib.util.bukkit

import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType.LEFT
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness
import s724lib.config.bukkit.MessageConfigBukkit
import s724lib.extension.bukkit.withName
import s724lib.util.bukkit.minigames.TeamSelector
import s724lib.util.bukkit.minigames.VoteCollector

class ItemGUITest {
    /**
     * One class serves as both a team and a vote option, since each needs only its named item.
     */
    private class Opt(name: String) : TeamSelector.ITeam, VoteCollector.IOption {
        override val stack = ItemStack(Material.WOOL).withName(name)
    }

    @Test
    fun teamsVotesReopen() {
        val server = BukkitHarness.restart()
        val p = BukkitHarness.plugin
        val m = MessageConfigBukkit(YamlConfiguration().apply {
            loadFromString("{teamSelectorTitle: T, teamSelectorFull: full %team%, teamSelectorJoined: joined %team%, " +
                "teamSelectorHeader: '%team% %players%/%maxPlayers%', teamSelectorEntry: '%place%. %username%', " +
                "teamSelectorRedistributed: moved, voteCollectorTitle: V, voteCollectorJoined: voted %option%, voteCollectorCount: '%votes% votes'}")
        })
        val (red, blue, green) = listOf("Red", "Blue", "Green").map(::Opt)
        val (a, b, c, d) = listOf("A", "B", "C", "D").map(BukkitHarness::join)
        // Teams sit in slots 0 and 1 with room for two players each, hence "2/2" once A and C join
        // Red.
        val teams = TeamSelector(p, m, 9, mapOf(0 to red, 1 to blue), 2)
        listOf(a, c).forEach { teams.openFor(it, Unit) }
        val inv = teams.openFor(b, Unit)
        a.click(0, LEFT)
        c.click(0, LEFT)
        assertEquals(2, inv.getItem(0).amount)
        assertEquals(listOf("Red 2/2", "1. A", "2. C"), inv.getItem(0).itemMeta.lore)
        // B's click on the full Red is refused before its click on Blue succeeds.
        b.click(0, LEFT)
        b.click(1, LEFT)
        assertEquals(listOf("joined Red", "full Red", "joined Blue"), a.messages + b.messages)
        server.quit(a)
        // A quit frees A's place, so C becomes entry 1.
        assertEquals(listOf("Red 1/2", "1. C"), teams.openFor(b, Unit).getItem(0).itemMeta.lore)
        // D, who chose no team, is placed into Red with C, and is sent the redistributed message.
        assertEquals(listOf(setOf(c, d), setOf(b)), teams.getSelectedTeams(listOf(b, c, d), false).values.toList())
        assertEquals(listOf(2, 1), teams.getSelectedTeams(listOf(b, c, d), true).values.map { it.size })
        assertEquals(listOf("moved"), d.messages)

        val votes = VoteCollector(p, m, 9, mapOf(0 to red, 1 to blue, 2 to green))
        // With no votes cast, Red is the top option.
        assertSame(red, votes.getTopOption())
        val invC = votes.openFor(c, Unit)
        votes.openFor(d, Unit)
        d.click(1, LEFT)
        // C's open menu shows D's vote on Blue.
        assertEquals(listOf("1 votes"), invC.getItem(1).itemMeta.lore)
        assertSame(blue, votes.getTopOption())
        c.click(0, LEFT)
        // With Red and Blue tied at one vote each, the top option varies between calls, and 40
        // calls see both.
        assertEquals(setOf(red, blue), List(40) { votes.getTopOption() }.toSet())

        val gui = object : ItemGUI<Unit, Unit>(p) {
            override fun sizeFor(player: Player, input: Unit) = 9
            override fun titleFor(player: Player, input: Unit) = "gui"
            override fun setup(inv: Inventory, player: Player, input: Unit) = inv.setItem(4, red.stack)
            // Returning false here reopens the menu on the next tick, as the check on D's top
            // inventory shows.
            override fun onClose(inv: Inventory, state: Unit) = false
            override fun onLeftClick(inv: Inventory, state: Unit, slot: Int, shift: Boolean) {}
            override fun onRightClick(inv: Inventory, state: Unit, slot: Int, shift: Boolean) {}
        }
        val g = gui.openFor(d, Unit)
        d.closeInventory()
        BukkitHarness.tick()
        assertSame(g, d.openInventory.topInventory)
        assertTrue(d.drag().isCancelled)
        // After closeAll and one tick, the menu is emptied and has no viewers.
        gui.closeAll()
        BukkitHarness.tick()
        assertEquals(null, g.getItem(4))
        assertEquals(0, gui.getViewers())
    }
}
