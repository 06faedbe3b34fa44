/*
 * Registers a SQLite connection, a MySQL pool and a Jedis pool on the harness plugin, uses each
 * once, then stops the harness and checks that all three are closed. That shows everything
 * registered through the plugin is closed when it is disabled.
 */
package s724lib.plugin.bukkit

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness
import s724lib.config.JedisConfig
import s724lib.config.generic.MySQLPoolConfigGeneric
import s724lib.extension.queryPreparedSingle
import s724lib.extension.updatePrepared
import s724lib.extension.updatePreparedBlind

class PluginConnectionsTest {

    @Test
    fun registeredConnectionsAndPoolsAreHandedBackAndClosedOnDisable() {
        BukkitHarness.restart()
        val plugin = BukkitHarness.plugin
        val sqlite = plugin.registerSQLiteConnection("data")
        sqlite.updatePreparedBlind("CREATE TABLE t (v TEXT)")
        sqlite.updatePrepared("INSERT INTO t VALUES (?)", "Привет")
        // The SQLite file is named after the argument plus ".sqlite" in the plugin data folder,
        // and holds data after the insert.
        assertTrue(File(plugin.dataFolder, "data.sqlite").length() > 0)
        // Foreign key enforcement is switched on for the connection.
        assertEquals(1, sqlite.queryPreparedSingle("PRAGMA foreign_keys") { it.getInt(1) })
        val mysql = plugin.registerDBPool(MySQLPoolConfigGeneric("g1", mapOf("address" to "127.0.0.1",
            "username" to "s724lib", "password" to "s724lib", "maxPoolSize" to 1)))
        // With maxPoolSize 1 the single connection must be handed back by use before the pool can
        // serve again.
        assertEquals(2, mysql.connection.use { c -> c.queryPreparedSingle("SELECT 1 + 1") { it.getInt(1) } })
        val redis = plugin.registerJedisPool(object : JedisConfig() {
            override val address = "127.0.0.1"
            override val port = 6379
            override val password = "s724lib"
            override val db = 1
            override val maxPoolSize = 1
        })
        // use hands the Jedis resource back to the pool after the ping.
        assertEquals("PONG", redis.resource.use { it.ping() })

        BukkitHarness.stop()
        assertTrue(sqlite.isClosed && mysql.isClosed && redis.isClosed)
    }

}
