/*
 * Drives a plugin-registered thread pool through the test harness and records each callback as one
 * string of name, result and exception class. Tasks run on pool threads while the test thread
 * steps server ticks, and the check in record shows that callbacks run on that stepping thread.
 * One test covers plain, failing, delayed and repeating tasks. The other covers the Jedis and JDBC
 * forms, where a failing JDBC block is rolled back and the pooled resources are handed back.
 */
package s724lib.extension

import java.sql.SQLException
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import javax.sql.DataSource
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness
import s724lib.config.JedisConfig
import s724lib.config.generic.MySQLConfigGeneric

class ExecutorExtensionTest {

    private val results: MutableList<String> = CopyOnWriteArrayList()
    private val main = Thread.currentThread()

    // Callbacks come back on the main thread, which steps the ticks.
    private fun <R> record(name: String) = { r: R?, e: Exception? ->
        check(Thread.currentThread() === main)
        results += "$name $r ${if (e is SQLException) "SQLException" else e?.javaClass?.simpleName}"
    }

    @Test
    fun resultsAndFailuresReachTheCallbackOnTheMainThread() {
        BukkitHarness.restart()
        val plugin = BukkitHarness.plugin
        val pool = plugin.registerThreadPool("g6", 2)
        pool.async(plugin, { 42 }, record("async"))
        pool.async(plugin, { throw IllegalStateException() }, record("failed"))
        // An Error reaches the callback as a plain Exception, as the expected "error null
        // Exception" entry shows.
        pool.async(plugin, { throw StackOverflowError() }, record("error"))
        pool.asyncDelayed(plugin, Duration.ofMillis(50), { "late" }, record("delayed"))
        var runs = 0
        val repeating = pool.asyncRepeating(plugin, Duration.ofMillis(10), { ++runs }, record("repeating"))
        // Ticks are stepped until the 50 ms delayed task has landed and the repeating task has run
        // three times.
        BukkitHarness.tickUntil { "delayed late null" in results && "repeating 3 null" in results }
        repeating.cancel(false)
        assertTrue(results.containsAll(listOf("async 42 null", "failed null IllegalStateException", "error null Exception",
            "repeating 1 null", "repeating 2 null")), results.toString())
        // The two failing tasks, the thrown exception and the Error, log one line each.
        assertEquals(2, BukkitHarness.logs.count { it == "[S724LibTest] Exception occurred in async task" })
    }

    @Test
    fun jedisAndJdbcForms() {
        BukkitHarness.restart()
        val plugin = BukkitHarness.plugin
        val pool = plugin.registerThreadPool("g6", 2)
        val jedis = plugin.registerJedisPool(object : JedisConfig() {
            override val address = "127.0.0.1"
            override val port = 6379
            override val password = "s724lib"
            override val db = 0
            override val maxPoolSize = 2
        })
        val ds = MySQLConfigGeneric(mapOf("address" to "127.0.0.1", "username" to "s724lib",
            "password" to "s724lib", "database" to "s724lib_test")).newDataSource()
        // The table is emptied first so the count at the end reflects only this test.
        ds.connection.use { it.updatePreparedBlind("CREATE TABLE IF NOT EXISTS g6 (n INT)"); it.updatePreparedBlind("DELETE FROM g6") }

        pool.asyncJedis(plugin, jedis, { it.setex("g6:key", 60, "v"); it.get("g6:key") }, record("jedis"))
        val raw = ds.connection
        // The DataSource hands out a proxy over raw, so closing it after the failed block leaves
        // raw open with whatever transaction state the block left.
        pool.asyncJDBC(plugin, object : DataSource by ds { override fun getConnection() = pooled(raw) }, { c ->
            c.autoCommit = false
            c.updatePrepared("INSERT INTO g6 VALUES (1)")
            // This insert fails, so the block ends in SQLException and the insert before it must
            // not survive.
            c.updatePrepared("INSERT INTO no_such_table VALUES (1)")
        }, record("rolled back"))
        BukkitHarness.tickUntil { results.size == 2 }
        assertEquals(setOf("jedis v null", "rolled back null SQLException"), results.toSet())
        // The Jedis resource has been returned to the pool once the task is done.
        assertEquals(0, jedis.numActive)
        // Committing raw after the failure commits nothing, so the count below is 0 only if the
        // first insert was rolled back.
        raw.use { it.commit() }
        // Duration.ZERO still goes through the delayed path and its result comes back on a later
        // tick.
        pool.asyncJDBCDelayed(plugin, Duration.ZERO, ds, { c -> c.queryPreparedSingle("SELECT COUNT(*) FROM g6") { it.getInt(1) } }, record("count"))
        BukkitHarness.tickUntil { results.size == 3 }
        assertEquals("count 0 null", results[2])
    }

}
