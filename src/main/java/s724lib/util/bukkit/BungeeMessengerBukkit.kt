/*
 * Sends and receives plugin messages on the BungeeCord channel, with a Player as the carrier of
 * each outgoing message. The constructor registers both channel directions, routes every incoming
 * message to onReceived, and schedules cleanup on a repeating sync task every CLEANUP_INTERVAL.
 * The *Any methods use the first online player as the carrier.
 */
package s724lib.util.bukkit

import java.io.DataInput
import java.io.DataOutput
import java.time.Duration

import org.bukkit.entity.Player

import s724lib.extension.toTicks
import s724lib.plugin.bukkit.S724PluginBukkit
import s724lib.util.BungeeMessenger

class BungeeMessengerBukkit(val plugin: S724PluginBukkit) :
    BungeeMessenger<Player>() {
    init {
        plugin.server.messenger.registerOutgoingPluginChannel(plugin, "BungeeCord")
        plugin.server.messenger.registerIncomingPluginChannel(plugin, "BungeeCord") { _, player, data ->
            onReceived(player, data)
        }
        plugin.syncRepeating(CLEANUP_INTERVAL.toTicks()) { cleanup() }
    }

    override fun send0(sender: Player, data: ByteArray) {
        sender.sendPluginMessage(plugin, "BungeeCord", data)
    }

    /**
     * オンラインのいずれかのプレイヤーを経由して送信します。
     * 経由できるプレイヤーがいなければfalseを返します。
     */
    fun sendToAny(subchannel: String, generator: ((DataOutput) -> Unit)? = null): Boolean {
        // The return inside let is a non-local return from sendToAny, so the elvis false is
        // reached only when no player is online.
        return plugin.server.onlinePlayers.firstOrNull()?.let {
            send(it, subchannel, generator)
            return true
        } ?: false
    }

    /**
     * オンラインのいずれかのプレイヤーを経由して[id]への応答を送信します。
     * 経由できるプレイヤーがいなければfalseを返します。
     */
    fun sendResponseToAny(id: Long, generator: ((DataOutput) -> Unit)? = null): Boolean {
        return plugin.server.onlinePlayers.firstOrNull()?.let {
            sendResponse(it, id, generator)
            return@sendResponseToAny true
        } ?: false
    }

    /**
     * Returns true when a player was found and the request was issued through it, and false when
     * nobody is online; in that case request is not called, so the callback is not invoked.
     */
    fun requestAny(
        request: String,
        timeout: Duration,
        generator: ((DataOutput) -> Unit)? = null,
        callback: (DataInput?) -> Unit
    ) = plugin.server.onlinePlayers.firstOrNull()?.also {
        request(it, request, timeout, generator, callback)
    }?.let { true } ?: false
}
