/*
 * Extensions on a BungeeCord command sender: give any sender a UUID, or send it a legacy-formatted
 * string parsed into chat components.
 */
package s724lib.extension.bungee

import s724lib.extension.CONSOLE_UUID
import s724lib.extension.GENERIC_UUID
import net.md_5.bungee.api.CommandSender
import net.md_5.bungee.api.connection.ProxiedPlayer
import net.md_5.bungee.command.ConsoleCommandSender
import java.util.UUID

/**
 * Only players get their own id; the console and all other sender types share fixed ids.
 */
fun CommandSender.uuid(): UUID = when (this) {
    is ProxiedPlayer -> uniqueId
    is ConsoleCommandSender -> CONSOLE_UUID
    else -> GENERIC_UUID
}

fun CommandSender.sendMessageString(message: String) {
    sendMessage(*message.textComponent())
}
