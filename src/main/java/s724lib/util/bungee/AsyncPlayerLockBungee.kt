/*
 * Adapts the UUID-keyed player lock to BungeeCord command senders: each call resolves the sender's
 * UUID and forwards it to the inherited UUID overload.
 */
package s724lib.util.bungee

import net.md_5.bungee.api.CommandSender
import s724lib.extension.bungee.uuid
import s724lib.util.AsyncPlayerLock

class AsyncPlayerLockBungee : AsyncPlayerLock() {
    operator fun contains(sender: CommandSender): Boolean = isLocked(sender)
    fun isLocked(sender: CommandSender): Boolean = sender.uuid().let(::isLocked)
    fun tryLock(sender: CommandSender): Boolean = sender.uuid().let(::tryLock)
    fun unlock(sender: CommandSender): Boolean = sender.uuid().let(::unlock)
}
