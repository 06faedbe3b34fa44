/*
 * Carries BungeeCord-channel plugin messages between the proxy and backend servers, routing
 * through a pair of a server connection and a player. Outgoing calls resolve that pair from a
 * player or from any player on a server, then use the inherited send, response or request logic,
 * which ends in send0. Incoming messages from servers go to onReceived.
 */
package s724lib.util.bungee

import java.io.DataInput
import java.io.DataOutput
import java.time.Duration
import net.md_5.bungee.api.config.ServerInfo
import net.md_5.bungee.api.connection.ProxiedPlayer
import net.md_5.bungee.api.connection.Server
import net.md_5.bungee.api.event.PluginMessageEvent
import net.md_5.bungee.api.plugin.Listener
import net.md_5.bungee.event.EventHandler
import net.md_5.bungee.event.EventPriority
import s724lib.plugin.bungee.S724PluginBungee
import s724lib.util.BungeeMessenger

class BungeeMessengerBungee(val plugin: S724PluginBungee) : BungeeMessenger<Pair<Server, ProxiedPlayer>>(), Listener {
    /**
     * Channel and listener registration happen at construction, so nothing is received before this
     * object exists; the repeating task calls the inherited cleanup every CLEANUP_INTERVAL.
     */
    init {
        plugin.proxy.registerChannel("BungeeCord")
        plugin.registerListener(this)
        plugin.asyncRepeating(BungeeMessenger.CLEANUP_INTERVAL, ::cleanup)
    }

    override fun send0(sender: Pair<Server, ProxiedPlayer>, data: ByteArray) {
        sender.first.sendData("BungeeCord", data)
    }

    /**
     * Returns false without sending when the player has no current server connection, otherwise
     * sends through that connection and returns true.
     */
    fun send(player: ProxiedPlayer, subchannel: String, generator: ((DataOutput) -> Unit)? = null) = player.server?.also {
        send(it, player, subchannel, generator)
    } != null

    fun send(server: Server, player: ProxiedPlayer, subchannel: String, generator: ((DataOutput) -> Unit)? = null) = send(server to player, subchannel, generator)

    /**
     * Plugin messages travel over a player's connection, so this needs at least one player on the
     * target server and returns false when none is found.
     */
    fun sendToAny(info: ServerInfo, subchannel: String, generator: ((DataOutput) -> Unit)? = null) = anyPlayer(info)?.also {
        send(it, subchannel, generator)
    } != null

    fun sendResponse(player: ProxiedPlayer, n: Long, generator: ((DataOutput) -> Unit)? = null) = player.server?.also {
        sendResponse(it, player, n, generator)
    } != null

    fun sendResponse(server: Server, player: ProxiedPlayer, n: Long, generator: ((DataOutput) -> Unit)? = null) = sendResponse(server to player, n, generator)

    fun sendResponseToAny(info: ServerInfo, n: Long, generator: ((DataOutput) -> Unit)? = null) = anyPlayer(info)?.also {
        sendResponse(it, n, generator)
    } != null

    fun request(player: ProxiedPlayer, request: String, timeout: Duration, generator: ((DataOutput) -> Unit)? = null, callback: (DataInput?) -> Unit) = player.server?.also {
        request(it, player, request, timeout, generator, callback)
    } != null

    fun request(server: Server, player: ProxiedPlayer, request: String, timeout: Duration, generator: ((DataOutput) -> Unit)? = null, callback: (DataInput?) -> Unit) {
        request(server to player, request, timeout, generator, callback)
    }

    fun requestAny(info: ServerInfo, request: String, timeout: Duration, generator: ((DataOutput) -> Unit)? = null, callback: (DataInput?) -> Unit) = anyPlayer(info)?.also {
        request(it, request, timeout, generator, callback)
    } != null

    @EventHandler(priority = EventPriority.HIGHEST)
    fun message(event: PluginMessageEvent) {
        // Only messages sent from a backend server to a proxied player on the BungeeCord channel
        // are handled; anything else returns early untouched.
        val from = event.sender as? Server ?: return
        val player = event.receiver as? ProxiedPlayer ?: return
        if (event.tag != "BungeeCord") return
        onReceived(from to player, event.data)
    }

    // Picks a player currently connected to the given server to carry plugin messages to it.
    private fun anyPlayer(info: ServerInfo): Pair<Server, ProxiedPlayer>? {
        val player = info.players.firstOrNull() ?: return null
        val server = player.server ?: return null
        // The first listed player may currently be connected elsewhere, so the pair is used only
        // when their connection really points at info.
        return if (server.info == info) server to player else null
    }
}
