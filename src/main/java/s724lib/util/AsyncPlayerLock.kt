/*
 * Tracks locked UUIDs in a concurrent set; tryLock succeeds only when the UUID was absent, and
 * unlock reports whether it was held.
 */
package s724lib.util

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

open class AsyncPlayerLock {
    private val locked = ConcurrentHashMap.newKeySet<UUID>(100)
    
    operator fun contains(uuid: UUID) = isLocked(uuid)
    
    fun isLocked(uuid: UUID): Boolean {
        return locked.contains(uuid)
    }
    
    fun tryLock(uuid: UUID): Boolean {
        return locked.add(uuid)
    }
    
    fun unlock(uuid: UUID): Boolean {
        return locked.remove(uuid)
    }
}
