/*
 * Buffers SQL update statements with their arguments and writes them in batches over one
 * connection from the DataSource. Writes happen on a repeating async timer, when the queue reaches
 * the lower threshold, or on close. queue appends under pendingLock. flush swaps the pending deque
 * out under that same lock, then runs the statements in order without holding it. If a statement
 * fails, the unrun remainder goes back to the front of the queue, so the next flush retries from
 * the failing statement. The flushing flag, together with wait and notifyAll, lets only one batch
 * run at a time.
 */
package s724lib.util

import java.sql.SQLException
import java.util.ArrayDeque
import java.util.Deque
import java.util.logging.Level

import javax.sql.DataSource

import s724lib.extension.updatePrepared
import s724lib.extension.updatePreparedBlind
import s724lib.plugin.S724Plugin

/**
 * Construction registers the queue with the plugin and starts the periodic flush, and only close
 * unregisters it.
 */
class DBQueue(val plugin: S724Plugin, private val ds: DataSource): AutoCloseable {

    /**
     * Guards pending, closed and flushing; flush also waits on it while another batch is in
     * flight.
     */
    private val pendingLock = Any()
    private val pending: Deque<Pair<String, Array<out Any>>> = ArrayDeque(16384)
    var requireMatched = true // false to use updatePreparedBlind
    /**
     * Once true, queue ignores new statements, and nothing here sets it back to false.
     */
    private var closed = false
    /**
     * Makes the lower threshold schedule one async flush and one warning, until a statement in a
     * flush succeeds and resets it.
     */
    private var thresholdReached = false
    private var flushing = false

    init {
        plugin.registerDBQueue(this)
        plugin.asyncRepeating(plugin.lib.dbQueueConfig.flushPeriod) {
            flush()
        }
    }

    override fun close() {
        synchronized(pendingLock) {
            closed = true
            flush()
            plugin.unregisterDBQueue(this)
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun hasUnflushedChanges(): Boolean = synchronized(pendingLock) { pending.isNotEmpty() }

    fun queue(sql: String, vararg args: Any) {
        synchronized(pendingLock) {
            if (closed) return
            // At the upper threshold, every pending statement is discarded rather than written,
            // and the queue is closed, so later calls return at once.
            if (pending.size >= plugin.lib.dbQueueConfig.thresholdUpper) {
                plugin.log.severe("Database queue upper threshold reached. Flushing disabled")
                pending.clear()
                close()
                return
            }

            pending.addLast(sql to args)
            // With thresholdLower set to 1000, the 1000th queued statement schedules one async
            // flush, and later statements schedule no more while thresholdReached stays true.
            if (!thresholdReached && pending.size >= plugin.lib.dbQueueConfig.thresholdLower) {
                thresholdReached = true
                plugin.log.warning("Database queue lower threshold reached. Flushing changes...")
                plugin.async(::flush)
            }
        }
    }

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    fun flush() {
        // Swap out the current pending list for a new list
        val toFlush = synchronized(pendingLock) {
            // One flush runs at a time, so batches keep their order; wait() lets go of the lock.
            while (flushing) (pendingLock as Object).wait()
            // Clearing pending lets queue keep accepting statements while this batch runs without
            // the lock.
            val copy = ArrayDeque(pending)
            pending.clear()
            // An empty batch leaves flushing false, because the early return below skips the
            // finally block that would clear it.
            flushing = copy.isNotEmpty()
            copy
        }

        if (toFlush.isEmpty()) return

        var lastSQL = "NULL"
        plugin.log.info("Flushing ${toFlush.size} changes to database")
        try {
            ds.connection.use { con ->
                while (true) {
                    // Take the first SQL statement
                    val (sql, args) = toFlush.firstOrNull() ?: break
                    lastSQL = sql
                    if (requireMatched) {
                        con.updatePrepared(sql, *args)
                    } else {
                        con.updatePreparedBlind(sql, *args)
                    }
                    // Remove the first SQL statement
                    toFlush.removeFirst()
                    thresholdReached = false
                }
            }
        } catch (e: SQLException) {
            // toFlush.size here counts the failing statement and every statement after it.
            plugin.log.log(Level.SEVERE, "Failed to flush ${toFlush.size} changes to database. SQL: $lastSQL", e)
        } finally {
            synchronized(pendingLock) {
                // If all changes were not flushed, put everything back in the front of the queue
                while (toFlush.isNotEmpty()) {
                    // Taking from the tail and adding at the head keeps the order: leftovers A and
                    // B in front of a pending C become A, B, C.
                    pending.addFirst(toFlush.removeLast())
                }
                // Wakes any flush call waiting in the loop above.
                flushing = false
                (pendingLock as Object).notifyAll()
            }
        }
    }

}
