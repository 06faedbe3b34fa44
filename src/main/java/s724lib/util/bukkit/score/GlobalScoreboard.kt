/*
 * Keeps a BufferedScoreboard for the whole server: it starts with every online player, registers
 * itself as a listener, and adds or drops players as they join or quit.
 */
package s724lib.util.bukkit.score

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import s724lib.extension.bukkit.unregister
import s724lib.plugin.bukkit.S724PluginBukkit

class GlobalScoreboard(plugin: S724PluginBukkit) : BufferedScoreboard(plugin.server.onlinePlayers), Listener {
    init {
        plugin.registerListener(this)
    }

    /**
     * Removes every player's objectives first, then calls unregister on this listener.
     */
    override fun close() {
        super.close()
        unregister()
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun join(event: PlayerJoinEvent) {
        register(event.player)
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun quit(event: PlayerQuitEvent) {
        unregister(event.player)
    }
}
