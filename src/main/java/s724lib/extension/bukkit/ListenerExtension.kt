package s724lib.extension.bukkit

import org.bukkit.event.HandlerList
import org.bukkit.event.Listener

/**
 * Unregisters this Listener from all HandlerLists.
 *
 * @see HandlerList.unregisterAll
 */
fun Listener.unregister() = HandlerList.unregisterAll(this)
