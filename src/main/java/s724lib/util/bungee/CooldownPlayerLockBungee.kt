/*
 * Lets the UUID-keyed cooldown be checked, queried, reset and set for BungeeCord command senders
 * by resolving each sender's UUID and delegating to the inherited overloads.
 */
package s724lib.util.bungee

import java.time.Duration
import net.md_5.bungee.api.CommandSender
import s724lib.extension.bungee.uuid
import s724lib.util.CooldownPlayerLock

class CooldownPlayerLockBungee(duration: Duration): CooldownPlayerLock(duration) {
    fun isUnderCooldown(sender: CommandSender): Boolean = sender.uuid().let(::isUnderCooldown)
    fun remaining(sender: CommandSender): Duration? = sender.uuid().let(::remaining)
    fun reset(sender: CommandSender) = sender.uuid().let { reset(it) }
    /**
     * Defaults to the lock's configured duration.
     */
    fun setUnderCooldown(sender: CommandSender, duration: Duration = this.duration): Boolean = setUnderCooldown(sender.uuid(), duration)
}
