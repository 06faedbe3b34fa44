/*
 * Lets players pick a team from an inventory GUI, where each team sits in the slot given by its
 * map key and any slot without a team shows a blank item. A left click moves the player out of
 * every other team and into the clicked one if it has room. updateItems then rebuilds each team's
 * icon, with its count and lore, and pushes it into the open inventories. Players who quit are
 * dropped from their team. getSelectedTeams turns these choices into final teams, always giving
 * the next player to the smallest team.
 */
package s724lib.util.bukkit.minigames

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.TreeSet

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

import s724lib.config.MessageConfig
import s724lib.extension.bukkit.BLANK_STACK
import s724lib.extension.bukkit.set
import s724lib.plugin.bukkit.S724PluginBukkit
import s724lib.util.bukkit.ItemGUI

class TeamSelector<T : TeamSelector.ITeam>(
    plugin: S724PluginBukkit,
    private val m: MessageConfig,
    private val guiSize: Int,
    teamsInput: Map<Int, T>,
    private val maxTeamSize: Int,
    private val changeListener: ((Player, T?, ItemStack) -> Unit)? = null,
    private val selectedModifier: ((ItemStack) -> Unit)? = null
) : ItemGUI<Unit, Player>(plugin), Listener
{
    interface ITeam
    {
        val stack: ItemStack
    }

    // Holds one team's members and its built icons; the sets in all entries together keep a player
    // in at most one team.
    private class TeamEntry<T : ITeam>(val team: T)
    {
        val stackOriginal = team.stack
        val name =
            stackOriginal.itemMeta.displayName ?: throw IllegalArgumentException("Stack should have display name!")
        /**
         * Members are ordered by name, so lore places run alphabetically and two players with
         * equal names count as one.
         */
        val players = TreeSet<Player> { a, b ->
            a.name.compareTo(b.name)
        }

        /**
         * Both icons are set by updateItems, which init calls, so they exist before setup reads
         * them.
         */
        lateinit var stack: ItemStack
        lateinit var stackSelected: ItemStack
    }

    // The keys are inventory slot indices, and LinkedHashMap keeps the input order for iteration.
    private val teams = teamsInput.map { it.key to TeamEntry(it.value) }
        .toMap(LinkedHashMap())

    init
    {
        updateItems()
    }

    override fun sizeFor(player: Player, input: Unit) = guiSize

    override fun titleFor(player: Player, input: Unit) = m["teamSelectorTitle"]("username" to player.name)

    override fun setup(inv: Inventory, player: Player, input: Unit): Player
    {
        for (i in 0 until inv.size)
        {
            val team = teams[i]
            if (team == null)
            {
                inv[i] = BLANK_STACK
                continue
            }

            if (team.players.contains(player))
                inv[i] = team.stackSelected
            else
                inv[i] = team.stack
        }
        return player
    }

    override fun onClose(inv: Inventory, state: Player) = true

    override fun onLeftClick(inv: Inventory, state: Player, slot: Int, shift: Boolean)
    {
        val team = teams[slot] ?: return
        if (team.players.contains(state)) return

        // A team of exactly maxTeamSize members is refused; with a maximum of 4, the fifth click
        // only sends the full message.
        if (team.players.size >= maxTeamSize)
        {
            state.sendMessage(m["teamSelectorFull"]("team" to team.name))
            return
        }

        // The player leaves any former team first, so switching never leaves them in two teams.
        teams.values.forEach {
            it.players.remove(state)
        }
        team.players.add(state)
        state.closeInventory()
        state.sendMessage(m["teamSelectorJoined"]("team" to team.name))
        updateItems()
        changeListener?.invoke(state, team.team, team.stack)
    }

    override fun onRightClick(inv: Inventory, state: Player, slot: Int, shift: Boolean)
    {
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun quit(event: PlayerQuitEvent)
    {
        teams.values.forEach { it.players.remove(event.player) }
        updateItems()
    }

    fun getSelectedTeams(allPlayersUnsafe: Iterable<Player>, shuffle: Boolean): Map<T, Set<Player>>
    {
        // The players are copied before shuffling, so the caller's collection is not reordered.
        val players = allPlayersUnsafe.toMutableList()
        players.shuffle()

        // The member sets are copied, so neither filling nor rebuilding changes the players' GUI
        // choices.
        val teamsPlayers = teams.values
            .map { it.team to it.players.toMutableSet() }.toMap(LinkedHashMap())
        val playersByTeam = teamsPlayers.values

        if (!shuffle)
        {
            // Unassigned players go to the smallest team; with teams of 2 and 0, the next player
            // joins the empty one.
            players.asSequence().filter { player -> playersByTeam.none { it.contains(player) } }
                .forEach {
                    playersByTeam.minBy { it.size }?.add(it)
                }
        }

        // Rebuild all teams from scratch when shuffling or when a team would stay empty
        if (shuffle || playersByTeam.any { it.isEmpty() })
        {
            playersByTeam.forEach { it.clear() }

            for (player in players)
            {
                playersByTeam.minBy { it.size }?.add(player)
                // Each player is told about the redistribution as they are placed.
                player.sendMessage(m["teamSelectorRedistributed"]())
            }
        }

        return teamsPlayers
    }

    fun updateItems()
    {
        teams.forEach { (i, team) ->
            val stack = team.stackOriginal.clone()

            // An empty team still shows one item, because a stack amount of 0 would not display;
            // three members give an amount of 3.
            stack.amount = team.players.size.coerceAtLeast(1)

            val meta = stack.itemMeta
            if (meta != null)
            {
                try
                {
                    val newLore = meta.lore ?: ArrayList(team.players.size + 1)

                    // The blank line only separates existing lore from the member list.
                    if (newLore.isNotEmpty())
                        newLore.add("")

                    newLore.add(m["teamSelectorHeader"]("team" to team.name,"players" to team.players.size,"maxPlayers" to maxTeamSize))
                    team.players.forEachIndexed { index, player ->
                        newLore.add(
                            m["teamSelectorEntry"]("team" to team.name,"place" to index + 1, "username" to player.name))
                    }
                    meta.lore = newLore
                } finally
                {
                    // The meta is written back even if a message lookup throws.
                    stack.itemMeta = meta
                }
            }

            team.stack = stack
            // The selected icon is a separate clone, so selectedModifier cannot change the plain
            // icon.
            team.stackSelected = stack.clone()
            selectedModifier?.invoke(team.stackSelected)

            this@TeamSelector.forEach { inv, player ->
                inv[i] = if (team.players.contains(player))
                    team.stackSelected
                else
                    team.stack
            }

            // Members are told about the new icon with a null team, unlike the join call, which
            // passes their team.
            team.players.forEach {
                changeListener?.invoke(it, null, team.stack)
            }
        }
    }
}
