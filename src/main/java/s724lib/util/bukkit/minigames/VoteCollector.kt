/*
 * Collects one vote per player among options placed at fixed slots of an inventory GUI. A left
 * click on an option moves the player's vote there, closes the menu and sends a message, and
 * quitting drops the player's vote. After each change, updateItems rebuilds each option's item so
 * its amount and lore show the vote count, then writes it into the open inventories. Those
 * inventories show the selected variant of the option the viewer voted for. getTopOption picks the
 * leader and breaks ties at random.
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

import s724lib.S724Lib
import s724lib.config.MessageConfig
import s724lib.extension.nextElement
import s724lib.extension.bukkit.BLANK_STACK
import s724lib.extension.bukkit.set
import s724lib.plugin.bukkit.S724PluginBukkit
import s724lib.util.bukkit.ItemGUI

class VoteCollector<O : VoteCollector.IOption>(
        plugin: S724PluginBukkit,
        private val m: MessageConfig,
        private val guiSize: Int,
        optionsInput: Map<Int, O>,
        private val selectedModifier: ((ItemStack) -> Unit)? = null
) : ItemGUI<Unit, Player>(plugin), Listener {
    interface IOption {
        val stack: ItemStack
    }

    private class OptionEntry<O : IOption>(val option: O) {
        val stackOriginal = option.stack
        /**
         * Construction throws IllegalArgumentException if the option's stack has no display name,
         * since this name appears in the vote-joined message.
         */
        val name: String = stackOriginal.itemMeta.displayName ?: throw IllegalArgumentException("Stack should have display name!")

        /**
         * Voters are ordered and compared by name, so two players with equal names occupy one
         * entry.
         */
        val players = TreeSet<Player> { p1, p2 ->
            p1.name.compareTo(p2.name)
        }

        /**
         * Both stacks are assigned by updateItems, which the init block runs before any setup
         * reads them.
         */
        lateinit var stack: ItemStack
        lateinit var stackSelected: ItemStack
    }

    /**
     * The LinkedHashMap keeps input order, which makes the first input option the fallback in
     * getTopOption.
     */
    private val options = optionsInput.map { it.key to OptionEntry(it.value) }.toMap(LinkedHashMap(16))

    init {
        updateItems()
    }

    override fun sizeFor(player: Player, input: Unit): Int = guiSize

    override fun titleFor(player: Player, input: Unit): String = m["voteCollectorTitle"]("username" to player.name)

    override fun setup(inv: Inventory, player: Player, input: Unit): Player {
        for (i in 0 until inv.size) {
            val option = options[i]
            if (option == null) {
                inv[i] = BLANK_STACK
            } else {
                inv[i] = if (option.players.contains(player)) option.stackSelected else option.stack
            }
        }
        return player
    }

    override fun onClose(inv: Inventory, state: Player): Boolean = true

    override fun onLeftClick(inv: Inventory, state: Player, slot: Int, shift: Boolean) {
        val option = options[slot] ?: return
        // Re-clicking the current choice does nothing, so the menu stays open and no message is
        // sent.
        if (option.players.contains(state)) return
        // Clearing the player from every option first keeps at most one vote per player.
        options.forEach { it.value.players.remove(state) }
        option.players.add(state)
        state.closeInventory()
        state.sendMessage(m["voteCollectorJoined"]("option" to option.name))
        updateItems()
    }

    override fun onRightClick(inv: Inventory, state: Player, slot: Int, shift: Boolean) {}

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun quit(event: PlayerQuitEvent) {
        options.forEach { it.value.players.remove(event.player) }
        updateItems()
    }

    fun getTopOption(): O {
        var topOptionVotes = 0
        val topOptions = ArrayList<O>(options.size)
        options.values.forEach { option ->
            val votes = option.players.size
            // For votes A=2, B=3, C=3: A leads with 2, B clears the list and leads with 3, and C
            // ties, giving [B, C].
            if (votes >= topOptionVotes) {
                if (votes > topOptionVotes) {
                    topOptionVotes = votes
                    topOptions.clear()
                }
                topOptions.add(option.option)
            }
        }
        // Falls back to the first option when there are no leaders or every option is tied
        if (topOptions.isEmpty() || topOptions.size == options.size) return options.values.first().option
        return if (topOptions.size == 1) topOptions.first() else S724Lib.RANDOM.nextElement(topOptions)
    }

    fun updateItems() = options.forEach {
        val slot = it.key
        val option = it.value

        val stack = option.stackOriginal.clone().apply {
            // An option with zero votes still shows a single item.
            amount = option.players.size.coerceAtLeast(1)
            val itemMeta = itemMeta
            if (itemMeta != null) try {
                val newLore = itemMeta.lore ?: ArrayList(1)
                // Existing lore gets a blank separator line before the count line.
                if (newLore.isNotEmpty()) newLore.add("")
                newLore.add(m["voteCollectorCount"]("votes" to option.players.size))
                itemMeta.lore = newLore
            } finally {
                // Runs in finally, so the meta is written back even if the message lookup throws.
                setItemMeta(itemMeta)
            }
        }
        option.stack = stack

        // The clone lets selectedModifier change only the selected variant.
        option.stackSelected = stack.clone()
        selectedModifier?.invoke(option.stackSelected)

        forEach { inv, player -> inv[slot] = if (option.players.contains(player)) option.stackSelected else option.stack }
    }
}
