package s724lib.util

import java.time.Duration

/**
 * flushPeriod is read once per queue; thresholds on every queue() call.
 */
interface DBQueueConfig {
    /**
     * Specific period to flush changes to the database.
     */
    val flushPeriod: Duration

    /**
     * Number of queued changes to trigger a flush.
     */
    val thresholdLower: Int

    /**
     * Number of queued changes to disable the queue.
     */
    val thresholdUpper: Int
}
