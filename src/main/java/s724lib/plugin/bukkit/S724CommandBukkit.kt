/*
 * Base class for Bukkit command executors that turns failed checks into chat messages. Bukkit
 * calls the final onCommand override, which passes the call to the abstract overload that
 * subclasses implement. The cmdVerify helpers and cmdError abort a command by throwing
 * S724CommandException. The override catches that exception and sends its message to the sender.
 * It always returns true, so Bukkit never falls back to showing the command's usage text.
 */
package s724lib.plugin.bukkit

import java.time.Duration

import org.bukkit.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.command.RemoteConsoleCommandSender
import org.bukkit.entity.Player

import s724lib.extension.parseDuration
import s724lib.extension.safeToDouble
import s724lib.extension.safeToInt
import s724lib.extension.safeToLong
import s724lib.util.bukkit.AsyncPlayerLockBukkit

abstract class S724CommandBukkit : CommandExecutor
{
    companion object
    {
        val MSG_PROCESSING = "${ChatColor.GOLD}Выполнение запроса... Пожалуйста, подождите"

        val MSG_PLAYER_ONLY = "${ChatColor.RED}Эту команду могут использовать только игроки"

        val MSG_SERVER_ONLY = "${ChatColor.RED}Эту команду можно использовать только из консоли"

        val MSG_NO_PERMISSION = "${ChatColor.RED}У Вас нет прав на использование этой команды"

        val MSG_ILLEGAL_INT_PREFIX = "${ChatColor.RED}Числовое значение указано неверно: ${ChatColor.GOLD}"

        val MSG_ILLEGAL_DOUBLE_PREFIX = "${ChatColor.RED}Дробное значение указано неверно: ${ChatColor.GOLD}"

        val MSG_ILLEGAL_DURATION_PREFIX = "${ChatColor.RED}Временное значение указано неверно: ${ChatColor.GOLD}"

        val MSG_ALREADY_PROCESSING = "${ChatColor.RED}Запрос уже выполняется. Пожалуйста, подождите"
    }

    final override fun onCommand(sender: CommandSender, command: Command,
                                 alias: String, vararg args: String): Boolean
    {
        try
        {
            // Only S724CommandException is caught here; any other exception thrown by the subclass
            // propagates to Bukkit.
            onCommand(sender, alias, *args)
        }
        catch (e: S724CommandException)
        {
            sender.sendMessage(e.message)
        }

        return true
    }

    // Subclasses put their command logic here and may call the cmdVerify helpers at any point; the
    // Command object is not passed on.
    abstract fun onCommand(sender: CommandSender, alias: String, vararg args: String)

    // Aborts the command; the message is sent to the sender by onCommand
    fun cmdError(message: String): Nothing = throw S724CommandException(message)

    // When the predicate is false, the error text becomes the whole message shown to the sender.
    fun cmdVerify(predicate: Boolean, error: String)
    {
        if (!predicate) cmdError(error)
    }

    // Returns the sender already cast to Player, so callers get a typed player in one step.
    fun cmdVerifyPlayer(sender: CommandSender) = sender as? Player ?: cmdError(MSG_PLAYER_ONLY)

    // Both local console and remote console senders pass this check.
    fun cmdVerifyServer(sender: CommandSender) =
        cmdVerify(sender is ConsoleCommandSender || sender is RemoteConsoleCommandSender, MSG_SERVER_ONLY)

    fun cmdVerifyPermission(sender: CommandSender, permission: String) =
        cmdVerify(sender.hasPermission(permission), MSG_NO_PERMISSION)

    // Checks only the lower bound on the argument count; for example, min 2 with args ["a"] aborts
    // and shows the usage string.
    fun cmdVerifyArgs(min: Int, usage: String, vararg args: String) = cmdVerify(args.size >= min, usage)

    // A failed parse and a rejected value produce the same error, which echoes the raw input; for
    // example, cmdVerifyInt("-5") { it > 0 } aborts with "-5" after the prefix.
    fun cmdVerifyInt(def: String, predicate: (Int) -> Boolean = { true }): Int
    {
        val value = def.safeToInt()

        if (value == null || !predicate(value)) cmdError(MSG_ILLEGAL_INT_PREFIX + def)

        return value
    }

    fun cmdVerifyLong(def: String, predicate: (Long) -> Boolean = { true }): Long
    {
        val value = def.safeToLong()

        if (value == null || !predicate(value)) cmdError(MSG_ILLEGAL_INT_PREFIX + def)

        return value
    }

    fun cmdVerifyDouble(def: String, predicate: (Double) -> Boolean = { true }): Double
    {
        val value = def.safeToDouble()

        if (value == null || !predicate(value)) cmdError(MSG_ILLEGAL_DOUBLE_PREFIX + def)

        return value
    }

    // Any exception thrown by parseDuration is turned into a command error, so malformed input
    // never reaches Bukkit as an unhandled exception.
    fun cmdVerifyDuration(def: String): Duration
    {
        return try
        {
            parseDuration(def)
        }
        catch (e: Exception)
        {
            cmdError(MSG_ILLEGAL_DURATION_PREFIX + def)
        }
    }

    fun cmdVerifyTryLock(lock: AsyncPlayerLockBukkit, sender: CommandSender) =
        cmdVerify(lock.tryLock(sender), MSG_ALREADY_PROCESSING)

    // Unchecked, so any helper can throw it without declaring it; its message is the text the
    // sender sees.
    class S724CommandException(message: String) : RuntimeException(message)
}
