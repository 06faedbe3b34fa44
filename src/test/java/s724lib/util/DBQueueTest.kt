/*
 * Drives DBQueue against a live MySQL database. Before each test, the harness restarts with a
 * config that sets a one-second flush period, a lower threshold of 3 and an upper threshold of 5.
 * Table g3 is recreated and g3_late is dropped at that point. Rows are read straight from a
 * separate data source, so every assertion sees what actually reached the database. Queued
 * statements run in the order they were queued.
 */
package s724lib.util

import java.io.File
import java.nio.file.Files
import kotlin.concurrent.thread
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness
import s724lib.config.generic.MySQLConfigGeneric
import s724lib.config.generic.MySQLPoolConfigGeneric
import s724lib.extension.queryPreparedCollect
import s724lib.extension.updatePreparedBlind

class DBQueueTest {

    /**
     * A direct data source, used to set up tables and read rows outside the queue.
     */
    private val ds = MySQLConfigGeneric(mapOf("address" to "127.0.0.1", "username" to "s724lib",
        "password" to "s724lib", "database" to "s724lib_test")).newDataSource()
    private val plugin get() = BukkitHarness.plugin

    private fun sql(vararg statements: String) = ds.connection.use { c -> statements.forEach { c.updatePreparedBlind(it) } }
    private fun rows(table: String = "g3") = ds.connection.use { c -> c.queryPreparedCollect("SELECT v FROM $table") { it.getString(1) } }

    /**
     * Polls every 10 ms and fails with "Timed out" after five seconds, because flushes complete
     * asynchronously.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(10)
        }
    }

    @BeforeEach
    fun start() {
        val folder = Files.createTempDirectory("bukkit").toFile()
        File(folder, "plugins/S724Lib").mkdirs()
        // The period of 1s shows up below as a flush on the twentieth tick: nothing after 19
        // ticks, rows after one more.
        File(folder, "plugins/S724Lib/config.yml").writeText("dbQueue:\n  flushPeriod: 1s\n  thresholdLower: 3\n  thresholdUpper: 5\n")
        BukkitHarness.restart(folder)
        // g3_late is dropped so that statements against it fail until a test creates it.
        sql("DROP TABLE IF EXISTS g3, g3_late", "CREATE TABLE g3 (v VARCHAR(8))")
    }

    @Test
    fun flushesInOrderOnThePeriodEarlyAtTheLowerThresholdAndOnClose() {
        val queue = DBQueue(plugin, ds)
        queue.queue("INSERT INTO g3 VALUES (?)", "a")
        // The update only finds "a" because the insert queued before it runs first.
        queue.queue("UPDATE g3 SET v = ? WHERE v = ?", "b", "a")
        BukkitHarness.tick(19)
        // The pause gives an async flush time to land, so the empty result shows that none
        // happened before the period.
        Thread.sleep(200)
        assertEquals(listOf<String>(), rows())
        BukkitHarness.tick()
        waitFor { rows() == listOf("b") }

        // Three new statements reach the lower threshold of 3, so the next tick flushes early and
        // logs it.
        for (v in listOf("c", "d", "e")) queue.queue("INSERT INTO g3 VALUES (?)", v)
        BukkitHarness.tick()
        waitFor { rows().size == 4 }
        assertTrue("[S724LibTest] Database queue lower threshold reached. Flushing changes..." in BukkitHarness.logs)

        // Every queue of the plugin is flushed on disable, then its pools are closed.
        val pool = plugin.registerDBPool(MySQLPoolConfigGeneric("q", mapOf("address" to "127.0.0.1", "username" to "s724lib",
            "password" to "s724lib", "database" to "s724lib_test", "maxPoolSize" to 1)))
        queue.queue("INSERT INTO g3 VALUES (?)", "f")
        DBQueue(plugin, pool).queue("INSERT INTO g3 VALUES (?)", "g")
        // Stopping flushes both queues, including the one bound to the new pool, before that pool
        // is closed, and no errors are logged.
        BukkitHarness.stop()
        assertEquals(listOf("b", "c", "d", "e", "f", "g"), rows().sorted())
        assertTrue(pool.isClosed && BukkitHarness.logs.none { "Error occurred" in it })
    }

    @Test
    fun failedStatementsGoBackInOrder() {
        val queue = DBQueue(plugin, ds)
        queue.queue("INSERT INTO g3 VALUES ('a')")
        queue.queue("INSERT INTO g3_late VALUES ('b')")
        queue.queue("UPDATE g3_late SET v = 'c' WHERE v = 'b'")
        queue.flush()
        assertTrue(BukkitHarness.logs.any { it.startsWith("[S724LibTest] Failed to flush 2 changes to database. SQL: INSERT INTO g3_late") })
        // New statements go behind the retained ones. Once g3_late exists, the insert, then the
        // 'c' update, then the 'd' update run in that order, leaving "d".
        queue.queue("UPDATE g3_late SET v = 'd' WHERE v = 'c'")
        sql("CREATE TABLE g3_late (v VARCHAR(8))")
        queue.flush()
        assertEquals(listOf("a"), rows())
        assertEquals(listOf("d"), rows("g3_late"))
        assertFalse(queue.hasUnflushedChanges())

        // With requireMatched, an update that changes no row stops the flush.
        queue.queue("UPDATE g3 SET v = 'x' WHERE v = 'none'")
        queue.queue("INSERT INTO g3 VALUES ('e')")
        // The unmatched update throws before the insert behind it runs, so g3 still holds only
        // "a"; with the flag off, both run.
        assertThrows(IllegalArgumentException::class.java) { queue.flush() }
        assertEquals(listOf("a"), rows())
        queue.requireMatched = false
        queue.flush()
        assertEquals(listOf("a", "e"), rows())

        // A flush waits for the one under way, so the update finds the row.
        queue.queue("DO SLEEP(0.5)")
        queue.queue("INSERT INTO g3 VALUES ('f')")
        // The background flush is held by DO SLEEP for half a second. The main thread's flush
        // waits for it, so the update runs after 'f' is inserted and finds it.
        thread { queue.flush() }
        Thread.sleep(200)
        queue.queue("UPDATE g3 SET v = 'g' WHERE v = 'f'")
        queue.flush()
        assertEquals(listOf("a", "e", "g"), rows())
    }

    @Test
    fun upperThresholdEmptiesAndClosesTheQueue() {
        val queue = DBQueue(plugin, ds)
        for (v in 1..7) queue.queue("INSERT INTO g3 VALUES (?)", v)
        assertTrue("[S724LibTest] Database queue upper threshold reached. Flushing disabled" in BukkitHarness.logs)
        assertFalse(queue.hasUnflushedChanges())
        BukkitHarness.tick(40)
        Thread.sleep(200)
        assertEquals(listOf<String>(), rows())

        // A queue built for the library plugin cannot be registered with the test plugin.
        val e = assertThrows(IllegalArgumentException::class.java) { plugin.registerDBQueue(DBQueue(BukkitHarness.lib, ds)) }
        assertTrue(e.message!!.startsWith("Database queue plugin mismatch"))
    }

}
