/*
 * Bukkit-side wrapper over CooldownPlayerLock that keys each cooldown by the sender's uuid();
 * setUnderCooldown defaults to the duration given to the constructor, so callers pass a length
 * only to override it for one call.
 */
package s724lib.util.bukkit

import java.time.Duration

import org.bukkit.command.CommandSender

import s724lib.extension.bukkit.uuid
import s724lib.util.CooldownPlayerLock

class CooldownPlayerLockBukkit(duration: Duration) : CooldownPlayerLock(duration) {
    fun isUnderCooldown(sender: CommandSender): Boolean {
        return super.isUnderCooldown(sender.uuid())
    }

    fun setUnderCooldown(sender: CommandSender, duration: Duration = this.duration): Boolean {
        return super.setUnderCooldown(sender.uuid(), duration)
    }

    fun remaining(sender: CommandSender): Duration? {
        return super.remaining(sender.uuid())
    }

    fun reset(sender: CommandSender) {
        return super.reset(sender.uuid())
    }
}
