/*
 * A command executor that refuses every call: it sends the sender a fixed red notice and returns
 * true, so Bukkit shows no usage message.
 */
package s724lib.plugin.bukkit

import net.md_5.bungee.api.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender

object DisabledCommand : CommandExecutor {
    override fun onCommand(sender: CommandSender, command: Command, alias: String, vararg args: String): Boolean {
        sender.sendMessage(ChatColor.RED.toString() + "Эта команда была отключена плагином S724Lib")
        return true
    }
}
