/*
 * Adapts the UUID-keyed lock in AsyncPlayerLock to Bukkit command senders, converting each sender
 * with uuid() before delegating to the superclass.
 */
package s724lib.util.bukkit

import org.bukkit.command.CommandSender
import s724lib.extension.bukkit.uuid
import s724lib.util.AsyncPlayerLock

class AsyncPlayerLockBukkit : AsyncPlayerLock() {
    operator fun contains(sender: CommandSender) = isLocked(sender)
    fun isLocked(sender: CommandSender) = super.isLocked(sender.uuid())
    fun tryLock(sender: CommandSender) = super.tryLock(sender.uuid())
    fun unlock(sender: CommandSender) = super.unlock(sender.uuid())
}
