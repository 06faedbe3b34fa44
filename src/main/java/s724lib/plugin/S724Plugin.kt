/*
 * Declares what a plugin host must provide so library code can register resources and later
 * unregister them: listeners, thread pools, DB queues, JDBC connections and pools, and Redis
 * pools. It also covers loading text resources and running work asynchronously. Implementing
 * classes supply the abstract members. The default methods build a resource from a config or name,
 * register it, and return that same instance to the caller. Every async helper ends in one of
 * three abstract schedulers: async, asyncDelayed or asyncRepeating. The Jedis and JDBC variants
 * wrap the callable so the resource is acquired inside the scheduled task.
 */
package s724lib.plugin

import com.zaxxer.hikari.HikariDataSource

import java.nio.file.Files
import java.nio.file.Path
import java.sql.Connection
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.logging.Logger

import javax.sql.DataSource

import kotlin.concurrent.thread

import redis.clients.jedis.Jedis
import redis.clients.jedis.JedisPool

import s724lib.S724Lib
import s724lib.config.JedisConfig
import s724lib.config.MySQLPoolConfig
import s724lib.extension.jdbcHandle
import s724lib.util.DBQueue

interface S724Plugin {
    val lib: S724Lib
    val log: Logger
    /**
     * Base directory for plugin files; registerSQLiteConnection(name) creates it when absent and
     * puts the database file directly inside it.
     */
    val dir: Path

    /**
     * Empty default hooks, so an implementer overrides only the ones it needs.
     */
    fun onEnable0() {}
    fun onDisable0() {}

    fun registerListener(listener: Any)
    fun registerDisableListener(listener: () -> Unit)
    fun registerThreadPool(name: String, pool: ExecutorService)

    /**
     * Creates a new [ScheduledThreadPoolExecutor] and registers it with the plugin.
     */
    fun registerThreadPool(name: String, poolSize: Int): ScheduledThreadPoolExecutor {
        // The factory returns each worker unstarted because the executor starts it itself. Workers
        // are daemon threads, so they do not keep the JVM alive. Every worker of one pool gets the
        // same name.
        return ScheduledThreadPoolExecutor(poolSize) { runnable ->
            thread(start = false, isDaemon = true, contextClassLoader = null, name = "$name Thread Pool") { runnable.run() }
        }.also { registerThreadPool(name, it) }
    }

    /**
     * Registers a [DBQueue] with the plugin.
     */
    fun registerDBQueue(queue: DBQueue)

    /**
     * Registers a [Connection] with the plugin.
     */
    fun registerDBConnection(connection: Connection)

    /**
     * Registers a Hikari DataSource with the plugin.
     */
    fun registerDBPool(dbPool: HikariDataSource)

    fun registerDBPool(config: MySQLPoolConfig): HikariDataSource {
        // newPool() runs before registration, so if creating the pool throws, nothing is
        // registered and the exception reaches the caller.
        return config.newPool().also { registerDBPool(it) }
    }

    /**
     * Registers a Jedis Pool with the plugin.
     */
    fun registerJedisPool(jedisPool: JedisPool)

    /**
     * Creates a [JedisPool] from the given [JedisConfig] and registers it with the plugin.
     */
    fun registerJedisPool(config: JedisConfig): JedisPool {
        // As with the MySQL overload, the pool is registered only after newPool() has returned it.
        return config.newPool().also { registerJedisPool(it) }
    }

    /**
     *  Registers a SQLite Connection with the plugin.
     * @param file The file where the database is to be stored.
     */
    fun registerSQLiteConnection(file: Path): Connection

    /**
     * Creates a SQLite Connection and registers it with the plugin.
     * The file for the database is [name].sqlite inside [dir].
     */
    fun registerSQLiteConnection(name: String): Connection {
        // A name of "data" resolves to "data.sqlite" inside the plugin directory, made if missing.
        val path = Files.createDirectories(dir).resolve("$name.sqlite")
        return registerSQLiteConnection(path)
    }

    /**
     * Counterparts to the register methods, taking the instance that was registered or returned by
     * a register call.
     */
    fun unregisterDisableListener(listener: () -> Unit)
    fun unregisterThreadPool(pool: ExecutorService)
    fun unregisterDBQueue(queue: DBQueue)
    fun unregisterDBConnection(connection: Connection)
    fun unregisterDBPool(dbPool: HikariDataSource)
    fun unregisterJedisPool(jedisPool: JedisPool)

    fun loadText(name: String): String

    /**
     * Example: loadSQL("init") reads the text resource "sql/init.sql" through loadText.
     */
    fun loadSQL(name: String): String = loadText("sql/$name.sql")

    /**
     * When a callback is given, it has the same signature as invokeAsyncCallback, with a nullable
     * result and a nullable exception.
     */
    fun <R> async(callable: () -> R, callback: ((R?, Exception?) -> Unit)? = null)
    fun <R> asyncDelayed(delay: Duration, callable: () -> R, callback: ((R?, Exception?) -> Unit)? = null)
    fun <R> asyncRepeating(
        delay: Duration,
        period: Duration,
        callable: () -> R,
        callback: ((R?, Exception?) -> Unit)? = null
    )

    /**
     * With only one duration, it is passed as both the initial delay and the period;
     * asyncRepeating(5s, task) calls asyncRepeating(5s, 5s, task, callback).
     */
    fun <R> asyncRepeating(period: Duration, callable: () -> R, callback: ((R?, Exception?) -> Unit)? = null) {
        asyncRepeating(period, period, callable, callback)
    }

    /**
     * This and the callback-free overloads below forward an explicit null callback, so only the
     * callable's own side effects remain.
     */
    fun <R> async(callable: () -> R) {
        async(callable, null)
    }

    fun <R> asyncDelayed(delay: Duration, callable: () -> R) {
        asyncDelayed(delay, callable, null)
    }

    fun <R> asyncRepeating(delay: Duration, period: Duration, callable: () -> R) {
        asyncRepeating(delay, period, callable, null)
    }

    fun <R> asyncRepeating(period: Duration, callable: () -> R) {
        asyncRepeating(period, callable, null)
    }

    fun <R> asyncJedis(pool: JedisPool, callable: Jedis.() -> R, callback: ((R?, Exception?) -> Unit)? = null) {
        // The Jedis is borrowed from the pool inside the task, so it is taken on the thread that
        // runs the task. use closes it whether callable returns or throws.
        async({ pool.resource.use { callable(it) } }, callback)
    }

    fun <R> asyncJedisDelayed(
        delay: Duration,
        pool: JedisPool,
        callable: Jedis.() -> R,
        callback: ((R?, Exception?) -> Unit)? = null
    ) {
        // The resource is borrowed when the delayed task runs, not when it is scheduled.
        asyncDelayed(delay, { pool.resource.use { callable(it) } }, callback)
    }

    fun <R> asyncJedisRepeating(
        delay: Duration,
        period: Duration,
        pool: JedisPool,
        callable: Jedis.() -> R,
        callback: ((R?, Exception?) -> Unit)? = null
    ) {
        // Each repetition borrows and closes its own Jedis instead of holding one across runs.
        asyncRepeating(delay, period, { pool.resource.use { callable(it) } }, callback)
    }

    fun <R> asyncJedisRepeating(
        period: Duration,
        pool: JedisPool,
        callable: Jedis.() -> R,
        callback: ((R?, Exception?) -> Unit)? = null
    ) {
        asyncRepeating(period, { pool.resource.use { callable(it) } }, callback)
    }

    fun <R> asyncJDBC(ds: DataSource, callable: Connection.() -> R, callback: ((R?, Exception?) -> Unit)? = null) {
        // ds.connection is read inside the task rather than here, so each run asks the DataSource
        // for a new connection at run time. jdbcHandle receives that connection together with
        // callable.
        async({ jdbcHandle(ds.connection, callable) }, callback)
    }

    fun <R> asyncJDBCDelayed(
        delay: Duration,
        ds: DataSource,
        callable: Connection.() -> R,
        callback: ((R?, Exception?) -> Unit)? = null
    ) {
        asyncDelayed(delay, { jdbcHandle(ds.connection, callable) }, callback)
    }

    fun <R> asyncJDBCRepeating(
        delay: Duration,
        period: Duration,
        ds: DataSource,
        callable: Connection.() -> R,
        callback: ((R?, Exception?) -> Unit)? = null
    ) {
        // Every repetition opens its own connection through ds.connection before handing it to
        // jdbcHandle.
        asyncRepeating(delay, period, { jdbcHandle(ds.connection, callable) }, callback)
    }

    fun <R> asyncJDBCRepeating(
        delay: Duration,
        ds: DataSource,
        callable: Connection.() -> R,
        callback: ((R?, Exception?) -> Unit)? = null
    ) {
        asyncRepeating(delay, { jdbcHandle(ds.connection, callable) }, callback)
    }

    fun <R> asyncJedis(pool: JedisPool, callable: Jedis.() -> R) {
        asyncJedis(pool, callable, null)
    }

    fun <R> asyncJedisDelayed(delay: Duration, pool: JedisPool, callable: Jedis.() -> R) {
        asyncJedisDelayed(delay, pool, callable, null)
    }

    fun <R> asyncJedisRepeating(delay: Duration, period: Duration, pool: JedisPool, callable: Jedis.() -> R) {
        asyncJedisRepeating(delay, period, pool, callable, null)
    }

    fun <R> asyncJedisRepeating(period: Duration, pool: JedisPool, callable: Jedis.() -> R) {
        asyncJedisRepeating(period, pool, callable, null)
    }

    fun <R> asyncJDBC(ds: DataSource, callable: Connection.() -> R) {
        asyncJDBC(ds, callable, null)
    }

    fun <R> asyncJDBCDelayed(delay: Duration, ds: DataSource, callable: Connection.() -> R) {
        asyncJDBCDelayed(delay, ds, callable, null)
    }

    fun <R> asyncJDBCRepeating(delay: Duration, period: Duration, ds: DataSource, callable: Connection.() -> R) {
        asyncJDBCRepeating(delay, period, ds, callable, null)
    }

    fun <R> asyncJDBCRepeating(period: Duration, ds: DataSource, callable: Connection.() -> R) {
        asyncJDBCRepeating(period, ds, callable, null)
    }

    /**
     * Takes a possibly null callback together with a result and an exception, either of which may
     * be null, matching the callback type used by the async methods.
     */
    fun <R> invokeAsyncCallback(callback: ((R?, Exception?) -> Unit)?, result: R?, e: Exception?)

}
