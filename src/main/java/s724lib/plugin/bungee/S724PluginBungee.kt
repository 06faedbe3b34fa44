package s724lib.plugin.bungee

import com.zaxxer.hikari.HikariDataSource
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.charset.StandardCharsets
import java.sql.Connection
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import javax.sql.DataSource
import kotlin.io.readText
import kotlin.io.resolve
import net.md_5.bungee.api.plugin.Command
import net.md_5.bungee.api.plugin.Listener
import net.md_5.bungee.api.plugin.Plugin
import net.md_5.bungee.config.Configuration
import net.md_5.bungee.config.ConfigurationProvider
import net.md_5.bungee.config.YamlConfiguration
import redis.clients.jedis.Jedis
import redis.clients.jedis.JedisPool
import s724lib.S724LibBungee
import s724lib.config.JedisConfig
import s724lib.config.MySQLPoolConfig
import s724lib.extension.asyncDo
import s724lib.extension.ulazy
import s724lib.plugin.ListenerHandler
import s724lib.plugin.S724Plugin
import s724lib.util.DBQueue

/**
 * The lazy delegates below capture this plugin during construction, but their bodies run only on
 * first access, after the proxy has set the plugin up.
 */
@Suppress("LeakingThis")
open class S724PluginBungee : Plugin(), S724Plugin {

    /**
     * Resolved on first use so the library plugin only has to be loaded by then. If no plugin
     * named S724Lib is loaded, the null result cannot be cast to the non-null type and this access
     * throws.
     */
    override val lib: S724LibBungee by ulazy { proxy.pluginManager.getPlugin("S724Lib") as S724LibBungee }

    override val log: Logger by ulazy { logger }

    override val dir: Path by ulazy { dataFolder.toPath() }

    /**
     * The first access copies the default config out of the JAR if the file is missing, so reading
     * it touches the disk once.
     */
    open val config: Configuration by ulazy { loadOrCreateConfig("config.yml") }

    private val listenerHandler: ListenerHandler by ulazy { ListenerHandler(logger) }

    /**
     * Final so every plugin gets the same timing and ordering; subclasses put their startup in
     * onEnable0.
     */
    final override fun onEnable() {
        val start = System.currentTimeMillis()

        super.onEnable()
        onEnable0()

        // The time is taken before listener registration, so the logged figure covers only the
        // startup code.
        val diff = System.currentTimeMillis() - start
        // This plugin is registered as a listener only after onEnable0, so its handlers never run
        // before its own setup has finished.
        if (this is Listener)
            registerListener(this)
        logger.info("Enabled in ${diff}ms")
    }

    /**
     * Final for the same reason as onEnable; subclasses put their shutdown in onDisable0.
     */
    final override fun onDisable() {
        val start = System.currentTimeMillis()

        super.onDisable()
        // This runs before the handler closes pools, connections and queues, so subclass shutdown
        // code can still use them.
        onDisable0()
        listenerHandler.onDisable()

        val diff = System.currentTimeMillis() - start
        logger.info("Disabled in ${diff}ms")
    }

    /**
     * @param command Command to register.
     */
    fun registerCommand(command: Command) =
            proxy.pluginManager.registerCommand(this, command)

    /**
     * Registers a listener to the plugin manager.
     * @param listener Listener to register.
     */
    override fun registerListener(listener: Any) =
            proxy.pluginManager.registerListener(this, listener as Listener)

    /**
     * Registers [listener] to run onDisable.
     * @param listener Listener to register.
     */
    override fun registerDisableListener(listener: () -> Unit) =
            listenerHandler.registerDisableListener(listener)

    /**
     * Registers an executor to shutdown on disable.
     * @param name Name of the pool, used for shutdown logging.
     * @param pool Thread pool to shut down on disable.
     */
    override fun registerThreadPool(name: String, pool: ExecutorService) =
            listenerHandler.registerThreadPool(name, pool)

    /**
     * Registers a [DBQueue].
     * @param queue Queue to register
     */
    override fun registerDBQueue(queue: DBQueue) {
        // A queue can only be registered on the plugin it was created for; any other plugin throws
        // IllegalArgumentException here.
        require(queue.plugin === this) { "Database queue plugin mismatch: ${queue.plugin} !== $this" }
        listenerHandler.registerDBQueue(queue)
    }

    /**
     * Registers a database [connection].
     * @param connection Database connection to register.
     */
    override fun registerDBConnection(connection: Connection) =
            listenerHandler.registerDBConnection(connection)

    /**
     * Registers [dbPool].
     * @param dbPool Database connection pool to register.
     */
    override fun registerDBPool(dbPool: HikariDataSource) =
            listenerHandler.registerDBPool(dbPool)

    /**
     * Registers Redis [jedisPool].
     * @param jedisPool Jedis pool to register.
     */
    override fun registerJedisPool(jedisPool: JedisPool) =
            listenerHandler.registerJedisPool(jedisPool)

    /**
     * Registers a new SQLite [Connection] to [file] and returns
     * it.
     *
     * @param file File to connect.
     * @return Opened SQLite connection.
     */
    override fun registerSQLiteConnection(file: Path): Connection =
            listenerHandler.registerSQLiteConnection(file)

    /**
     * Stops [listener] from being run onDisable if it was added.
     * @param listener Listener to unregister.
     */
    override fun unregisterDisableListener(listener: () -> Unit) =
            listenerHandler.unregisterDisableListener(listener)

    /**
     * Stops [pool] from being shut down on disable.
     * @param pool Thread pool to unregister.
     */
    override fun unregisterThreadPool(pool: ExecutorService) =
            listenerHandler.unregisterThreadPool(pool)

    /**
     * Unregisters a database [connection].
     * @param connection Database connection to unregister.
     */
    override fun unregisterDBConnection(connection: Connection) =
            listenerHandler.unregisterDBConnection(connection)

    /**
     * Removes a database [queue].
     * @param queue Queue to unregister
     */
    override fun unregisterDBQueue(queue: DBQueue) =
            listenerHandler.unregisterDBQueue(queue)

    /**
     * Unregisters Redis [jedisPool].
     * @param jedisPool Jedis pool to unregister.
     */
    override fun unregisterJedisPool(jedisPool: JedisPool) =
            listenerHandler.unregisterJedisPool(jedisPool)

    /**
     * Unregisters database [dbPool].
     * @param dbPool Database connection pool to unregister.
     */
    override fun unregisterDBPool(dbPool: HikariDataSource) =
            listenerHandler.unregisterDBPool(dbPool)

    /**
     * Reads text from the JAR resource [name].
     * @param name Name of resource to read.
     */
    override fun loadText(name: String): String =
            getResourceAsStream(name).reader().use { it.readText() }.trim()

    /**
     * Runs [callable] on an async thread, then [callback] with its result.
     *
     * @param callable Task to execute on an async thread.
     * @param callback Callback to run with the result.
     */
    override fun <R> async(callable: () -> R, callback: ((R?, Exception?) -> Unit)?) {
        // The callback runs on the same async thread as the callable, with either the result or
        // the caught exception.
        proxy.scheduler.runAsync(this) { asyncDo(this, callable, callback) }
    }

    /**
     * Runs [callable] on an async thread after [delay], then [callback]
     * with its result.
     *
     * @param delay Delay before running.
     * @param callable Task to execute on an async thread.
     * @param callback Callback to run with the result.
     */
    override fun <R> asyncDelayed(delay: Duration, callable: () -> R, callback: ((R?, Exception?) -> Unit)?) {
        // The delay is cut to whole milliseconds, so 1500 microseconds schedules after 1 ms.
        proxy.scheduler.schedule(this, { asyncDo(this, callable, callback) }, delay.toMillis(), TimeUnit.MILLISECONDS)
    }

    /**
     * Runs [callable] on an async thread every [period], then [callback]
     * with its result.
     *
     * @param delay Initial delay before first run.
     * @param period Delay between runs.
     * @param callable Task to execute on an async thread.
     * @param callback Callback to run with the result.
     */
    override fun <R> asyncRepeating(delay: Duration, period: Duration, callable: () -> R, callback: ((R?, Exception?) -> Unit)?) {
        // The first run waits for delay, and later runs start every period after that, both cut to
        // whole milliseconds.
        proxy.scheduler.schedule(this, { asyncDo(this, callable, callback) }, delay.toMillis(), period.toMillis(), TimeUnit.MILLISECONDS)
    }

    /**
     * When e is set, result is null, so callbacks should check e first.
     */
    override fun <R> invokeAsyncCallback(callback: ((R?, Exception?) -> Unit)?, result: R?, e: Exception?) {
        callback?.invoke(result, e)
    }

    /**
     * Loads and returns the config with [name] from the plugin folder,
     * or creates and returns a new config with [jarName] (or [name]
     * if not given) from the plugin JAR if the config doesn't exist.
     *
     * @param name Name of config file.
     * @param jarName Name of resource in JAR (or [name] if not given).
     * @return Loaded config, or default config.
     */
    fun loadOrCreateConfig(name: String, jarName: String = name): Configuration {
        // The plugin folder may not exist on first start, and the copy below needs it.
        if (!dataFolder.exists()) {
            dataFolder.mkdirs()
        }
        val file = dataFolder.resolve(name).toPath()
        // An existing regular file is never overwritten, so edits to the config are kept across
        // restarts.
        if (!Files.isRegularFile(file)) {
            // The JAR resource must exist; a missing resource fails here before anything is
            // written.
            getResourceAsStream(jarName).use { Files.copy(it, file, StandardCopyOption.REPLACE_EXISTING) }
        }
        // The file is read as UTF-8 whatever the platform default charset is.
        return Files.newBufferedReader(file, StandardCharsets.UTF_8).use { ConfigurationProvider.getProvider(YamlConfiguration::class.java).load(it) }
    }

    // Delegates to the default implementations of S724Plugin
    override fun registerThreadPool(name: String, poolSize: Int) = super<S724Plugin>.registerThreadPool(name, poolSize)
    override fun registerDBPool(config: MySQLPoolConfig) = super<S724Plugin>.registerDBPool(config)
    override fun registerJedisPool(config: JedisConfig) = super<S724Plugin>.registerJedisPool(config)
    override fun registerSQLiteConnection(name: String) = super<S724Plugin>.registerSQLiteConnection(name)
    override fun <R> async(callable: () -> R) = super<S724Plugin>.async(callable)
    override fun <R> asyncDelayed(delay: Duration, callable: () -> R) = super<S724Plugin>.asyncDelayed(delay, callable)
    override fun <R> asyncRepeating(period: Duration, callable: () -> R, callback: ((R?, Exception?) -> Unit)?) = super<S724Plugin>.asyncRepeating(period, callable, callback)
    override fun <R> asyncRepeating(delay: Duration, period: Duration, callable: () -> R) = super<S724Plugin>.asyncRepeating(delay, period, callable)
    override fun <R> asyncRepeating(period: Duration, callable: () -> R) = super<S724Plugin>.asyncRepeating(period, callable)
    override fun onEnable0() = super<S724Plugin>.onEnable0()
    override fun onDisable0() = super<S724Plugin>.onDisable0()
    override fun loadSQL(name: String) = super<S724Plugin>.loadSQL(name)
    override fun <R> asyncJedis(pool: JedisPool, callable: Jedis.() -> R, callback: ((R?, Exception?) -> Unit)?) = super<S724Plugin>.asyncJedis(pool, callable, callback)
    override fun <R> asyncJedis(pool: JedisPool, callable: Jedis.() -> R) = super<S724Plugin>.asyncJedis(pool, callable)
    override fun <R> asyncJedisDelayed(delay: Duration, pool: JedisPool, callable: Jedis.() -> R, callback: ((R?, Exception?) -> Unit)?) = super<S724Plugin>.asyncJedisDelayed(delay, pool, callable, callback)
    override fun <R> asyncJedisDelayed(delay: Duration, pool: JedisPool, callable: Jedis.() -> R) = super<S724Plugin>.asyncJedisDelayed(delay, pool, callable)
    override fun <R> asyncJedisRepeating(delay: Duration, period: Duration, pool: JedisPool, callable: Jedis.() -> R, callback: ((R?, Exception?) -> Unit)?) = super<S724Plugin>.asyncJedisRepeating(delay, period, pool, callable, callback)
    override fun <R> asyncJedisRepeating(period: Duration, pool: JedisPool, callable: Jedis.() -> R, callback: ((R?, Exception?) -> Unit)?) = super<S724Plugin>.asyncJedisRepeating(period, pool, callable, callback)
    override fun <R> asyncJedisRepeating(delay: Duration, period: Duration, pool: JedisPool, callable: Jedis.() -> R) = super<S724Plugin>.asyncJedisRepeating(delay, period, pool, callable)
    override fun <R> asyncJedisRepeating(period: Duration, pool: JedisPool, callable: Jedis.() -> R) = super<S724Plugin>.asyncJedisRepeating(period, pool, callable)
    override fun <R> asyncJDBC(ds: DataSource, callable: Connection.() -> R, callback: ((R?, Exception?) -> Unit)?) = super<S724Plugin>.asyncJDBC(ds, callable, callback)
    override fun <R> asyncJDBC(ds: DataSource, callable: Connection.() -> R) = super<S724Plugin>.asyncJDBC(ds, callable)
    override fun <R> asyncJDBCDelayed(delay: Duration, ds: DataSource, callable: Connection.() -> R, callback: ((R?, Exception?) -> Unit)?) = super<S724Plugin>.asyncJDBCDelayed(delay, ds, callable, callback)
    override fun <R> asyncJDBCDelayed(delay: Duration, ds: DataSource, callable: Connection.() -> R) = super<S724Plugin>.asyncJDBCDelayed(delay, ds, callable)
    override fun <R> asyncJDBCRepeating(delay: Duration, period: Duration, ds: DataSource, callable: Connection.() -> R, callback: ((R?, Exception?) -> Unit)?) = super<S724Plugin>.asyncJDBCRepeating(delay, period, ds, callable, callback)
    override fun <R> asyncJDBCRepeating(delay: Duration, ds: DataSource, callable: Connection.() -> R, callback: ((R?, Exception?) -> Unit)?) = super<S724Plugin>.asyncJDBCRepeating(delay, ds, callable, callback)
    override fun <R> asyncJDBCRepeating(delay: Duration, period: Duration, ds: DataSource, callable: Connection.() -> R) = super<S724Plugin>.asyncJDBCRepeating(delay, period, ds, callable)
    override fun <R> asyncJDBCRepeating(period: Duration, ds: DataSource, callable: Connection.() -> R) = super<S724Plugin>.asyncJDBCRepeating(period, ds, callable)

}
