/*
 * Checks the two per-UUID locks. AsyncPlayerLock holds a player at most once until unlocked.
 * CooldownPlayerLock keeps an expiring cooldown per player that a later call cannot extend, which
 * cleanup drops once it has expired and reset ends early.
 */
package s724lib.util

import java.time.Duration
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PlayerLockTest {

    private val bob = UUID.randomUUID()
    private val ann = UUID.randomUUID()

    @Test
    fun asyncLockIsHeldOnce() {
        val lock = AsyncPlayerLock()
        // tryLock succeeds only while the player is not held, and unlock returns true only when it
        // released a hold.
        assertTrue(lock.tryLock(bob))
        assertFalse(lock.tryLock(bob))
        assertTrue(bob in lock)
        assertFalse(ann in lock)
        assertTrue(lock.unlock(bob))
        assertFalse(lock.unlock(bob))
        assertTrue(lock.tryLock(bob))
    }

    @Test
    fun cooldownRunsOutAndIsNotExtended() {
        val lock = CooldownPlayerLock(Duration.ofMillis(200))
        assertNull(lock.remaining(bob))
        // The one-argument form uses the lock's default duration of 200 ms.
        assertTrue(lock.setUnderCooldown(bob))
        assertTrue(lock.setUnderCooldown(ann, Duration.ofMinutes(1)))
        // An active cooldown is not replaced: the call returns false and the remaining time stays
        // at most 200 ms.
        assertFalse(lock.setUnderCooldown(bob, Duration.ofMinutes(1)))
        assertTrue(lock.remaining(bob)!! <= Duration.ofMillis(200))
        Thread.sleep(250)
        // After expiry, the player counts as free and remaining gives null.
        lock.cleanup()
        assertFalse(lock.isUnderCooldown(bob))
        assertNull(lock.remaining(bob))
        assertTrue(lock.isUnderCooldown(ann))
        // reset ends Ann's one-minute cooldown immediately.
        lock.reset(ann)
        assertFalse(lock.isUnderCooldown(ann))
        assertTrue(lock.setUnderCooldown(bob))
    }

}
