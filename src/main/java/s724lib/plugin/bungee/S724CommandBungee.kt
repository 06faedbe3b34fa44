/*
 * Base class for proxy commands in BungeeCord. The proxy calls execute, which runs the subclass's
 * onCommand and turns any S724CommandException into chat components sent back to the sender. The
 * cmd* helpers check the sender type, permission, argument count, numeric or duration input and a
 * per-player lock. On failure each helper throws that exception with a prepared message, so a
 * handler can chain checks and stop at the first one that fails. Exceptions of any other type pass
 * through execute unchanged.
 */
package s724lib.plugin.bungee

import java.time.Duration

import net.md_5.bungee.api.ChatColor
import net.md_5.bungee.api.CommandSender
import net.md_5.bungee.api.chat.BaseComponent
import net.md_5.bungee.api.chat.TextComponent
import net.md_5.bungee.api.connection.ProxiedPlayer
import net.md_5.bungee.api.plugin.Command
import net.md_5.bungee.command.ConsoleCommandSender

import s724lib.extension.parseDuration
import s724lib.extension.safeToDouble
import s724lib.extension.safeToInt
import s724lib.extension.safeToLong
import s724lib.extension.ulazy
import s724lib.extension.bungee.textComponent
import s724lib.util.bungee.AsyncPlayerLockBungee

abstract class S724CommandBungee(name: String, permission: String?, vararg aliases: String) : Command(name, permission, *aliases) {

    companion object {
        val MSG_PROCESSING = "${ChatColor.GOLD}Выполнение запроса... Пожалуйста, подождите".textComponent()
        val MSG_PLAYER_ONLY = "${ChatColor.RED}Эту команду могут использовать только игроки".textComponent()
        val MSG_SERVER_ONLY = "${ChatColor.RED}Эту команду можно использовать только из консоли".textComponent()
        val MSG_NO_PERMISSION = "${ChatColor.RED}У Вас нет прав на использование этой команды".textComponent()
        val MSG_ILLEGAL_INT_PREFIX = "${ChatColor.RED}Числовое значение указано неверно: ${ChatColor.GOLD}".textComponent()
        val MSG_ILLEGAL_DOUBLE_PREFIX = "${ChatColor.RED}Дробное значение указано неверно: ${ChatColor.GOLD}".textComponent()
        val MSG_ILLEGAL_DURATION_PREFIX = "${ChatColor.RED}Временное значение указано неверно: ${ChatColor.GOLD}".textComponent()
        val MSG_ALREADY_PROCESSING = "${ChatColor.RED}Запрос уже выполняется. Пожалуйста, подождите".textComponent()
    }

    /**
     * Declared final so subclasses cannot skip the error handling, and they put their logic in
     * onCommand instead.
     */
    final override fun execute(sender: CommandSender, vararg args: String) {
        try {
            onCommand(sender, *args)
        }
        catch (e: S724CommandException) {
            sender.sendMessage(*e.messageComponent)
        }
    }

    abstract fun onCommand(sender: CommandSender, vararg args: String)

    /**
     * The Nothing return type lets callers place this on the right side of an elvis operator, as
     * cmdVerifyPlayer does, and marks any code after the call as unreachable.
     */
    fun cmdError(vararg message: BaseComponent): Nothing {
        throw S724CommandException(message)
    }

    fun cmdError(message: String): Nothing {
        cmdError(*message.textComponent())
    }

    fun cmdVerify(predicate: Boolean, vararg message: BaseComponent) {
        if (!predicate) {
            cmdError(*message)
        }
    }

    fun cmdVerify(predicate: Boolean, message: String) {
        cmdVerify(predicate, *message.textComponent())
    }

    fun cmdVerifyPlayer(sender: CommandSender): ProxiedPlayer {
        // The safe cast yields null for every other sender type, and that null falls through to
        // the player-only error.
        return (sender as? ProxiedPlayer) ?: cmdError(*MSG_PLAYER_ONLY)
    }

    fun cmdVerifyServer(sender: CommandSender): ConsoleCommandSender {
        return (sender as? ConsoleCommandSender) ?: cmdError(*MSG_SERVER_ONLY)
    }

    fun cmdVerifyPermission(sender: CommandSender, permission: String) {
        cmdVerify(sender.hasPermission(permission), *MSG_NO_PERMISSION)
    }

    fun cmdVerifyArgs(min: Int, usage: String, vararg args: String) {
        // Example: with min 2 and args ["a"], the size 1 is below 2, so the usage text itself
        // becomes the error message.
        cmdVerify(args.size >= min, *usage.textComponent())
    }

    fun cmdVerifyInt(def: String, predicate: (Int) -> Boolean = { true }): Int {
        // Unparsable text and a parsed value rejected by the predicate both end in the same error,
        // which echoes the raw input; for example "-5" with { it > 0 } parses to -5, takeIf
        // returns null, and the error follows.
        return def.safeToInt()?.takeIf(predicate) ?: cmdError(*MSG_ILLEGAL_INT_PREFIX, *"${ChatColor.GOLD}$def".textComponent())
    }

    fun cmdVerifyLong(def: String, predicate: (Long) -> Boolean = { true }): Long {
        return def.safeToLong()?.takeIf(predicate) ?: cmdError(*MSG_ILLEGAL_INT_PREFIX, *"${ChatColor.GOLD}$def".textComponent())
    }

    fun cmdVerifyDouble(def: String, predicate: (Double) -> Boolean = { true }): Double {
        return def.safeToDouble()?.takeIf(predicate) ?: cmdError(*MSG_ILLEGAL_DOUBLE_PREFIX, *"${ChatColor.GOLD}$def".textComponent())
    }

    /**
     * Any exception thrown by parseDuration is reported as the duration error instead of
     * propagating.
     */
    fun cmdVerifyDuration(def: String): Duration {
        try {
            return parseDuration(def)
        }
        catch (e: Exception) {
            cmdError(*MSG_ILLEGAL_DURATION_PREFIX, *"${ChatColor.GOLD}$def".textComponent())
        }
    }

    /**
     * Fails with the already-processing message when tryLock returns false for this sender.
     */
    fun cmdVerifyTryLock(lock: AsyncPlayerLockBungee, sender: CommandSender) {
        cmdVerify(lock.tryLock(sender), *MSG_ALREADY_PROCESSING)
    }

    /**
     * The fixed text passed to RuntimeException is shadowed by the message override below.
     */
    class S724CommandException(val messageComponent: Array<out BaseComponent>): RuntimeException("BaseComponent should be used instead") {
        // Plain-text form of the components, built on first access
        override val message: String? by ulazy { TextComponent.toPlainText(*messageComponent) }
    }
}
