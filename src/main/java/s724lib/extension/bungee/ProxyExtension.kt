/*
 * Proxy-wide messaging helpers: broadcasts go to the console first, then each online player, with
 * the String form parsing legacy text first.
 */
package s724lib.extension.bungee

import net.md_5.bungee.api.ProxyServer
import net.md_5.bungee.api.chat.BaseComponent
import net.md_5.bungee.api.connection.ProxiedPlayer

fun ProxyServer.broadcast(vararg message: BaseComponent) {
    console.sendMessage(*message)
    players.forEach { it.sendMessage(*message) }
}

fun ProxyServer.broadcastString(message: String) {
    broadcast(*message.textComponent())
}

/**
 * Returns the first online player whose name matches ignoring case, or null.
 */
fun ProxyServer.getPlayerIgnoreCase(username: String): ProxiedPlayer? = getPlayers().find { it.name.equals(username, true) }
