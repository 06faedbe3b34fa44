/*
 * Gives Bukkit plugins a base class that times enabling and disabling around the subclass hooks
 * onEnable0 and onDisable0. Thread pools, database queues, connections and pools, Jedis pools and
 * disable callbacks are all passed to one lazily built ListenerHandler, and its onDisable runs
 * after the subclass hook. Scheduler wrappers run work on the main thread or asynchronously
 * through asyncDo. Callbacks given to invokeAsyncCallback are moved back onto the main thread.
 * Config helpers copy bundled templates into the data folder before loading them.
 */
package s724lib.plugin.bukkit

import com.zaxxer.hikari.HikariDataSource
import java.nio.file.Files
import java.nio.file.Path
import java.sql.Connection
import java.time.Duration
import java.util.concurrent.ExecutorService
import org.bukkit.command.CommandExecutor
import org.bukkit.command.PluginCommand
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitTask
import redis.clients.jedis.JedisPool
import s724lib.S724LibBukkit
import s724lib.extension.asyncDo
import s724lib.extension.toTicks
import s724lib.extension.ulazy
import s724lib.plugin.ListenerHandler
import s724lib.plugin.S724Plugin
import s724lib.util.DBQueue
import s724lib.util.bukkit.NMSReflection

/**
 * Base class for Bukkit plugins.
 * @see onEnable0 do not override this direct, please use [onEnable0]
 * @see onDisable0 do not override this direct, please use [onDisable0]
 */
open class S724PluginBukkit : JavaPlugin(), S724Plugin {
    /**
     * Resolved on first access by looking up the plugin named S724Lib, so if it is not loaded the
     * cast fails at that point rather than at startup.
     */
    override val lib: S724LibBukkit by ulazy { server.pluginManager.getPlugin("S724Lib") as S724LibBukkit }
    override val log by ulazy { logger }

    override val dir: Path by ulazy { dataFolder.toPath() }
    /**
     * Holds every resource registered through the methods below until onDisable releases them.
     */
    private val listenerHandler by ulazy { ListenerHandler(logger) }

    @Suppress("SpellCheckingInspection")
    private var defaultConfigSaved = false

    final override fun onEnable() {
        val t = System.currentTimeMillis()
        super.onEnable()
        onEnable0()
        val c = System.currentTimeMillis() - t
        // A subclass that implements Listener is registered after onEnable0, and this step is not
        // counted in the logged time.
        if (this is Listener) registerListener(this)
        logger.info("Enabled in ${c}ms")
    }

    final override fun onDisable() {
        val t = System.currentTimeMillis()
        super.onDisable()
        onDisable0()
        // Runs after onDisable0, so subclass shutdown code can still use registered pools and
        // connections before the handler releases them.
        listenerHandler.onDisable()
        val c = System.currentTimeMillis() - t
        logger.info("Disabled in ${c}ms")
    }

    fun registerCommand(name: String, executor: CommandExecutor) {
        // The command must be declared in plugin.yml, otherwise getCommand yields null and this
        // assignment throws.
        getCommand(name).executor = executor
    }

    fun registerCommandDynamic(
        name: String,
        executor: CommandExecutor,
        aliases: List<String>? = null,
        permission: String? = null
    ): PluginCommand {
        // Builds a command that need not appear in plugin.yml and adds it straight to the server
        // command map through reflection.
        val cmd = NMSReflection.newPluginCommand(name, this)
        cmd.executor = executor
        if (aliases != null) cmd.aliases = aliases
        if (permission != null) cmd.permission = permission
        NMSReflection.COMMAND_MAP.register("", cmd)
        return cmd
    }

    override fun registerListener(listener: Any) {
        // Any object that does not implement Listener makes this cast throw ClassCastException.
        server.pluginManager.registerEvents(listener as Listener, this)
    }

    override fun registerDisableListener(listener: () -> Unit) {
        listenerHandler.registerDisableListener(listener)
    }

    override fun registerThreadPool(name: String, pool: ExecutorService) {
        listenerHandler.registerThreadPool(name, pool)
    }

    override fun registerDBQueue(queue: DBQueue) {
        // A queue owned by another plugin is rejected with IllegalArgumentException, so each
        // handler only manages its own plugin's queues.
        require(queue.plugin === this) { "Database queue plugin mismatch: ${queue.plugin} !== $this" }
        listenerHandler.registerDBQueue(queue)
    }

    override fun registerDBConnection(connection: Connection) {
        listenerHandler.registerDBConnection(connection)
    }

    override fun registerDBPool(dbPool: HikariDataSource) {
        listenerHandler.registerDBPool(dbPool)
    }

    override fun registerJedisPool(jedisPool: JedisPool) {
        listenerHandler.registerJedisPool(jedisPool)
    }

    override fun registerSQLiteConnection(file: Path): Connection {
        return listenerHandler.registerSQLiteConnection(file)
    }

    override fun unregisterDisableListener(listener: () -> Unit) {
        listenerHandler.unregisterDisableListener(listener)
    }

    override fun unregisterThreadPool(pool: ExecutorService) {
        listenerHandler.unregisterThreadPool(pool)
    }

    override fun unregisterDBConnection(connection: Connection) {
        listenerHandler.unregisterDBConnection(connection)
    }

    override fun unregisterDBQueue(queue: DBQueue) {
        listenerHandler.unregisterDBQueue(queue)
    }

    override fun unregisterJedisPool(jedisPool: JedisPool) {
        listenerHandler.unregisterJedisPool(jedisPool)
    }

    override fun unregisterDBPool(dbPool: HikariDataSource) {
        listenerHandler.unregisterDBPool(dbPool)
    }

    override fun loadText(name: String): String {
        // Reads the whole bundled resource, closes the reader and strips leading and trailing
        // whitespace.
        return getTextResource(name).use { it.readText() }.trim()
    }

    fun sync(callable: () -> Unit): BukkitTask {
        return server.scheduler.runTask(this, callable)
    }

    fun syncDelayed(delayTicks: Long, callable: () -> Unit): BukkitTask {
        return server.scheduler.runTaskLater(this, callable, delayTicks)
    }

    fun syncRepeating(delayTicks: Long, periodTicks: Long, callable: () -> Unit): BukkitTask {
        return server.scheduler.runTaskTimer(this, callable, delayTicks, periodTicks)
    }

    fun syncRepeating(periodTicks: Long, callable: () -> Unit): BukkitTask {
        // Uses the period as the initial delay too, so with 20 ticks the task first runs at tick
        // 20, then 40, 60 and so on.
        return syncRepeating(periodTicks, periodTicks, callable)
    }

    override fun <R> async(callable: () -> R, callback: ((R?, Exception?) -> Unit)?) {
        // The callable runs on a Bukkit async worker thread, not the main server thread.
        server.scheduler.runTaskAsynchronously(this) { asyncDo(this, callable, callback) }
    }

    override fun <R> asyncDelayed(
        delay: Duration,
        callable: () -> R,
        callback: ((R?, Exception?) -> Unit)?
    ) {
        // The Duration is converted to server ticks by toTicks before scheduling.
        server.scheduler.runTaskLaterAsynchronously(
            this,
            { asyncDo(this, callable, callback) },
            delay.toTicks()
        )
    }

    override fun <R> asyncRepeating(
        delay: Duration,
        period: Duration,
        callable: () -> R,
        callback: ((R?, Exception?) -> Unit)?
    ) {
        server.scheduler.runTaskTimerAsynchronously(
            this,
            { asyncDo(this, callable, callback) },
            delay.toTicks(),
            period.toTicks()
        )
    }

    override fun <R> invokeAsyncCallback(callback: ((R?, Exception?) -> Unit)?, result: R?, e: Exception?) {
        // With a null callback nothing is scheduled; otherwise it runs on the main thread through
        // sync, so it may use the Bukkit API.
        if (callback != null) sync { callback(result, e) }
    }

    override fun getConfig(): FileConfiguration {
        // saveDefaultConfig does not overwrite an existing config.yml, and the flag skips that
        // file check on later calls.
        if (!defaultConfigSaved) {
            saveDefaultConfig()
            defaultConfigSaved = true
        }
        return super.getConfig()
    }

    /**
     * 加载或创建指定名字和对应模板名字的配置文件，并默认不覆盖
     *
     * @param name 要加载的配置文件名字
     * @param jarName 要创建的模板文件名字
     * @return configuration
     */
    fun loadOrCreateConfig(name: String, jarName: String = name): YamlConfiguration {
        // A file the user already edited is kept; otherwise the template jarName is copied to name.
        val file = dataFolder.resolve(name)
        if (!file.exists()) {
            // The file may sit in a subfolder, so its parent folders are made first.
            file.parentFile.mkdirs()
            // Files.copy without options throws if the target exists, which the check above rules
            // out.
            getResource(jarName).use { Files.copy(it, file.toPath()) }
        }
        // Loads the file from disk each time, so changes on disk are picked up on every call.
        return YamlConfiguration.loadConfiguration(file)
    }
}
