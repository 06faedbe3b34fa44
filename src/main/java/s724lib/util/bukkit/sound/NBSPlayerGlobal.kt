/*
 * Plays one shared song queue to every online player, starting with those online at construction
 * and registering itself as a listener so joins add players and quits remove them; close cancels
 * playback, clears players, then removes the listener.
 */
package s724lib.util.bukkit.sound

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent

import s724lib.extension.bukkit.unregister as unregisterListener
import s724lib.plugin.bukkit.S724PluginBukkit

/**
 * NBSPlayer with global song play.
 *
 * Automatically register players when join, unregister when quit.
 */
class NBSPlayerGlobal(plugin: S724PluginBukkit, songs: List<NBSSong>) :
    NBSPlayer(plugin, songs, plugin.server.onlinePlayers), Listener {

    init {
        plugin.registerListener(this)
    }

    override fun close() {
        super.close()
        unregisterListener()
    }

    /**
     * MONITOR priority runs after other handlers, and ignoreCancelled skips cancelled events.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun join(event: PlayerJoinEvent) = register(event.player)

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun quit(event: PlayerQuitEvent) = unregister(event.player)
}
