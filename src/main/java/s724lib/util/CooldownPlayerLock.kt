/*
 * Stores an end instant for each UUID; a UUID is under cooldown until that instant is reached, and
 * cleanup removes entries whose instant has passed.
 */
package s724lib.util

import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

open class CooldownPlayerLock(val duration: Duration) {
    private val until = ConcurrentHashMap<UUID, Instant>(100)
    
    fun cleanup() {
        val now = Instant.now()
        
        until.values.removeAll {
            now >= it
        }
    }
    
    fun isUnderCooldown(uuid: UUID): Boolean {
        val now = Instant.now()
        
        return until[uuid]?.let {
            now < it
        } ?: false
    }
    
    fun remaining(uuid: UUID): Duration? {
        val now = Instant.now()
        
        return until[uuid]?.let {
            Duration.between(now, it)
        }?.takeUnless {
            // A cooldown that has just run out yields null, not a zero or negative duration.
            it.isZero || it.isNegative
        }
    }
    
    fun reset() {
        until.clear()
    }
    
    fun reset(uuid: UUID) {
        until.remove(uuid)
    }
    
    fun setUnderCooldown(uuid: UUID, duration: Duration = this.duration): Boolean {
        // An active cooldown is never extended or replaced; only an absent or expired entry is
        // overwritten.
        if (isUnderCooldown(uuid)) return false
        
        val now = Instant.now()
        
        until[uuid] = now + duration
        
        return true
    }
}
