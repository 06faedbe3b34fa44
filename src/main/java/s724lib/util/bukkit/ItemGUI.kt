/*
 * Tracks inventories opened through openFor together with a per-inventory state, and turns Bukkit
 * inventory events into subclass callbacks. openFor builds the inventory from sizeFor, titleFor
 * and setup, then records its state. Clicks and drags on a tracked inventory are cancelled; clicks
 * inside it go to onLeftClick or onRightClick, and close events ask onClose whether to reopen. The
 * state map is the shared record every handler reads, and closeAll empties it; closeAll runs on
 * plugin disable or on close().
 */
package s724lib.util.bukkit

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.inventory.Inventory

import s724lib.extension.bukkit.unregister
import s724lib.plugin.bukkit.S724PluginBukkit

/**
 * アイテムGUIを便利に使うためのクラスです。
 * 各メソッドを`override`する際は`super`の呼び出しは不要です。
 * [S] 状態保持用のデータクラス
 * [I] `openFor`の入力用データクラス
 */
abstract class ItemGUI<I, S>(private val plugin: S724PluginBukkit) : Listener, AutoCloseable {
    /**
     * Only inventories whose open actually took effect are keys here; an entry is removed on close
     * and put back only if a reopen succeeds.
     */
    private val states = HashMap<Inventory, S>(plugin.server.maxPlayers)

    private val listener = {
        closeAll()
    }

    /**
     * 現在このクラスを使い表示されているインベントリーの数を返します。
     */
    fun getViewers() = states.size

    init {
        plugin.registerListener(this)
        plugin.registerDisableListener(listener)
    }

    override fun close() {
        closeAll()
        unregister()
        plugin.unregisterDisableListener(listener)
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun close(event: InventoryCloseEvent) {
        val inv = event.inventory
        val state = states.remove(inv) ?: return // 自分のインベントリを閉じるイベントではないならreturn

        // まだ閉じない場合
        if (!onClose(inv, state)) {
            // Reopens one tick later rather than inside the close event, skipping dead or offline
            // players; the state is restored only if the reopened view became current.
            plugin.syncDelayed(1) {
                if (event.player.isDead) return@syncDelayed
                if (event.player is Player && !(event.player as Player).isOnline) return@syncDelayed

                val view = event.player.openInventory(inv)
                if (event.player.openInventory == view) {
                    states[inv] = state
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    fun inventoryClick(event: InventoryClickEvent) {
        val inv = event.inventory
        val state = states[inv] ?: return
        // Cancelled for clicks in either the GUI or the player's own inventory while the GUI is
        // tracked, so shift-clicks cannot move items in; only clicks inside the GUI itself reach
        // the callbacks, with event.slot as the GUI slot.
        event.isCancelled = true

        if (event.clickedInventory != event.inventory) return

        if (event.isLeftClick) {
            onLeftClick(inv, state, event.slot, event.isShiftClick)
        } else if (event.isRightClick) {
            onRightClick(inv, state, event.slot, event.isShiftClick)
        }
    }

    /**
     * Cancels every drag while a GUI is open, so items cannot be dragged in.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    fun inventoryDrag(event: InventoryDragEvent) {
        if (event.inventory in states) event.isCancelled = true
    }

    /**
     * このクラスに登録されたインベントリーか
     */
    operator fun contains(inv: Inventory) = states.contains(inv)

    /**
     * [I]を入力にインベントリーを作成して開き、そのインベントリーを返します。
     */
    fun openFor(player: Player, input: I): Inventory {
        val inv = plugin.server.createInventory(
            player, sizeFor(player, input), titleFor(player, input)
        )
        val state = setup(inv, player, input)
        val view = player.openInventory(inv)
        // Stored only when the returned view is the player's current one, so an open that did not
        // take effect leaves nothing tracked.
        if (player.openInventory == view) {
            states[inv] = state
        }
        return inv
    }

    /**
     * 中身を全て消し閉じます。
     */
    fun closeAll() {
        // Each entry is removed before the close, so the close handler neither asks onClose nor
        // reopens the inventory.
        states.keys.toList().forEach { inv ->
            states.remove(inv)
            inv.clear()
            // Viewers are copied first because closing each one changes the inventory's viewer
            // list.
            for (p in inv.viewers.toList()) p.closeInventory()
        }
    }

    /**
     * [I]を入力に使いインベントリーのサイズを決めます。
     */
    protected abstract fun sizeFor(player: Player, input: I): Int

    /**
     * [I]を入力に使いインベントリーのタイトルを決めます。
     */
    protected abstract fun titleFor(player: Player, input: I): String

    /**
     * [I]を入力に使い配置するアイテムを決め、
     * 状態をもつ場合はそのクラスを返します。
     */
    protected abstract fun setup(inv: Inventory, player: Player, input: I): S

    /**
     * このclassで開いたインベントリーを閉じるさいに呼ばれます。
     * このメソッドがtrueを返さなければ閉じるとまた開かれ続けてしまいます。
     */
    protected abstract fun onClose(inv: Inventory, state: S): Boolean

    /**
     * このclassで開いたインベントリーで左クリックするさいに呼ばれます。
     */
    protected abstract fun onLeftClick(inv: Inventory, state: S, slot: Int, shift: Boolean)

    /**
     * このclassで開いたインベントリーで右クリックするさいに呼ばれます。
     */
    protected abstract fun onRightClick(inv: Inventory, state: S, slot: Int, shift: Boolean)

    /**
     * このclassで開いたインベントリーの状態を更新します。
     */
    protected fun setState(inv: Inventory, newState: S) {
        // A missing key means the inventory is closed or was never tracked, so the update is
        // dropped rather than re-adding it.
        if (states.containsKey(inv)) {
            states[inv] = newState
        }
    }

    /**
     * このclassで開いたインベントリーとそれぞれの状態をループします。
     */
    protected fun forEach(block: (Inventory, S) -> Unit) {
        states.forEach(block)
    }
}
