/*
 * Collects a plugin's shutdown work and resources, then releases them in a fixed order when
 * onDisable runs. Callers register lambdas, executor pools with a display name, DB queues, JDBC
 * connections, Hikari pools and Jedis pools, and each has a matching unregister. onDisable first
 * runs the lambdas, then shuts down and waits for every thread pool, then closes the queues,
 * Hikari pools, connections and Jedis pools in that order. Because the thread pools finish before
 * any database resource is closed, tasks still running can use the databases until they end.
 * Errors from listeners and from closing Hikari pools, connections and Jedis pools are logged, and
 * the later steps still run.
 */
package s724lib.plugin

import com.zaxxer.hikari.HikariDataSource
import redis.clients.jedis.JedisPool
import s724lib.util.DBQueue
import java.io.IOException
import java.nio.file.Path
import java.sql.Connection
import java.sql.DriverManager
import java.sql.SQLException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger

class ListenerHandler(private val logger: Logger) {

    private val disableListeners = ArrayList<() -> Unit>(16)
    /**
     * The map is keyed by pool, so registering the same pool again only replaces its display name.
     */
    private val threadPools = HashMap<ExecutorService, String>(2)
    private val dbQueues = HashSet<DBQueue>(2)
    private val dbConnections = HashSet<Connection>(2)
    private val dbPools = HashSet<HikariDataSource>(2)
    private val jedisPools = HashSet<JedisPool>(2)

    //<editor-fold desc="Disable listeners">
    fun registerDisableListener(listener: () -> Unit) {
        disableListeners.add(listener)
    }

    fun unregisterDisableListener(listener: () -> Unit) {
        disableListeners.remove(listener)
    }
    //</editor-fold>

    //<editor-fold desc="Thread pools">
    fun registerThreadPool(name: String, pool: ExecutorService) {
        threadPools[pool] = name
    }

    fun unregisterThreadPool(pool: ExecutorService) {
        threadPools.remove(pool)
    }
    //</editor-fold>

    //<editor-fold desc="Database">
    fun registerDBConnection(connection: Connection) {
        dbConnections.add(connection)
    }

    fun unregisterDBConnection(connection: Connection) {
        dbConnections.remove(connection)
    }

    fun registerDBQueue(queue: DBQueue) {
        dbQueues.add(queue)
    }

    fun unregisterDBQueue(queue: DBQueue) {
        dbQueues.remove(queue)
    }

    fun registerDBPool(dbPool: HikariDataSource) {
        dbPools.add(dbPool)
    }

    fun unregisterDBPool(dbPool: HikariDataSource) {
        dbPools.remove(dbPool)
    }

    /**
     * Loads the SQLite JDBC driver by class name and opens a connection to the given file. It then
     * turns on foreign key enforcement, which SQLite leaves off by default for each connection.
     * Finally it registers the connection so that onDisable closes it. It throws if the driver is
     * missing or the file can't be opened.
     */
    fun registerSQLiteConnection(file: Path): Connection {
        Class.forName("org.sqlite.JDBC")
        return DriverManager.getConnection("jdbc:sqlite:$file")
                .apply {
                    createStatement().use { it.executeUpdate("PRAGMA foreign_keys = ON;") }
                    registerDBConnection(this)
                }
    }
    //</editor-fold>

    //<editor-fold desc="Jedis">
    fun registerJedisPool(jedisPool: JedisPool) {
        jedisPools.add(jedisPool)
    }

    fun unregisterJedisPool(jedisPool: JedisPool) {
        jedisPools.remove(jedisPool)
    }
    //</editor-fold>

    fun onDisable() {
        // Listeners run in registration order; if one throws, the error is logged and the rest
        // still run.
        disableListeners.forEach {
            try {
                it()
            } catch (e: Exception) {
                logger.log(Level.SEVERE, "Error occurred while invoking disable listener", e)
            }
        }
        // There is no time limit: the wait is logged about every 5 seconds. For example, a pool
        // that needs 12 s logs at 0s, 5s and 10s.
        threadPools.forEach { pool, name ->
            pool.shutdown()
            var seconds = 0L
            while (!pool.isTerminated) {
                logger.info("Awaiting termination of pool $name (${seconds}s)")
                pool.awaitTermination(5, TimeUnit.SECONDS)
                seconds += 5
            }
        }
        // Each queue is closed first and then checked; a queue that still reports unflushed
        // changes is logged as severe.
        dbQueues.toList().also {
            if (it.isNotEmpty()) logger.info("Closing DB queues")
            it.forEach {
                it.close()
                if (it.hasUnflushedChanges()) logger.severe("DB queue $it has unflushed changes. Data loss expected!")
            }
        }
        dbPools.also {
            if (it.isNotEmpty()) logger.info("Closing DB pools")
            it.forEach {
                try {
                    it.close()
                } catch (e: IOException) {
                    logger.log(Level.SEVERE, "Error occurred while closing $it", e)
                }
            }
        }
        dbConnections.also {
            if (it.isNotEmpty()) logger.info("Closing DB connections")
            it.forEach {
                try {
                    it.close()
                } catch (e: SQLException) {
                    logger.log(Level.SEVERE, "Error occurred while closing $it", e)
                }
            }
        }
        jedisPools.also {
            if (it.isNotEmpty()) logger.info("Closing jedis pools")
            it.forEach {
                try {
                    it.close()
                } catch (e: IOException) {
                    logger.log(Level.SEVERE, "Error occurred while closing $it", e)
                }
            }
        }
    }
}
