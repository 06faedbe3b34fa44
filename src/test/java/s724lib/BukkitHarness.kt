/*
 * Keeps one CraftServer for the whole test JVM and starts it lazily: lib, plugin, join and console
 * all call start first, so any of them boots the server in a fresh temporary folder. A handler on
 * the root logger copies every record into logs, and start clears that list, so tests read only
 * what the current run logged. Ticks advance only through tick and tickUntil. Calling stop and
 * then start, or calling restart, reloads both plugins.
 */
package s724lib

import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import java.util.logging.SimpleFormatter
import org.bukkit.craftbukkit.v1_8_R3.CraftServer
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import s724lib.plugin.bukkit.S724PluginBukkit

/**
 * The stand-in Bukkit server, one per test JVM, running S724Lib (from its plugin.yml) and [TestPlugin]
 * (from testplugin/plugin.yml) in a temporary folder. Ticks run only when a test steps them.
 */
object BukkitHarness {
    val server = CraftServer()
    /** What was logged since the last start, as "[logger] message". */
    val logs: MutableList<String> = CopyOnWriteArrayList()
    val lib get() = start().pluginManager.getPlugin("S724Lib") as S724LibBukkit
    val plugin get() = start().pluginManager.getPlugin("S724LibTest") as TestPlugin

    init {
        Logger.getLogger("").addHandler(object : Handler() {
            override fun publish(record: LogRecord) {
                logs += "[${record.loggerName}] ${SimpleFormatter().formatMessage(record)}"
            }

            override fun flush() {}
            override fun close() {}
        })
    }

    /** Starts the server in [folder] unless it is running. */
    fun start(folder: File = Files.createTempDirectory("bukkit").toFile()): CraftServer {
        if (!server.isRunning) {
            logs.clear()
            // The location of the library's own classes, whether a jar or a class directory, is
            // handed to the server as a plugin source.
            val lib = File(S724LibBukkit::class.java.protectionDomain.codeSource.location.toURI())
            // The test plugin is loaded from the folder that holds testplugin/plugin.yml, so that
            // descriptor must be on the test class path.
            val test = File(javaClass.getResource("/testplugin/plugin.yml")!!.toURI()).parentFile
            server.start(folder, javaClass.classLoader, listOf(lib, test))
        }
        return server
    }

    /** Disables the plugins; the next start loads them anew. */
    fun stop() {
        if (server.isRunning) server.stop()
    }

    fun restart(folder: File = Files.createTempDirectory("bukkit").toFile()): CraftServer {
        stop()
        return start(folder)
    }

    fun join(name: String): CraftPlayer = start().join(name)

    /** Runs a console command and returns what the console was sent. */
    fun console(line: String): List<String> {
        val messages = start().console.messages
        // The console messages are counted before the dispatch, so only what this command added is
        // returned. For example, 3 earlier messages and 2 new ones give drop(3), which is the last
        // 2.
        val before = messages.size
        server.dispatchCommand(server.console, line)
        return messages.drop(before)
    }

    fun tick(count: Int = 1) = repeat(count) { server.tick() }

    /** Steps ticks until [done] holds, for at most [timeoutMillis]. */
    fun tickUntil(timeoutMillis: Long = 5000, done: () -> Boolean) {
        // The deadline is checked before each tick, so done is tested first and a condition
        // already true returns without ticking. The 1 ms sleep gives asynchronous work time to
        // finish between ticks.
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            server.tick()
            Thread.sleep(1)
        }
    }
}

/** A plugin that depends on S724Lib; [events] records what happened to it. */
class TestPlugin : S724PluginBukkit(), Listener {
    val events: MutableList<String> = CopyOnWriteArrayList()

    override fun onEnable0() {
        events += "onEnable0"
    }

    override fun onDisable0() {
        events += "onDisable0"
    }

    @EventHandler
    fun join(event: PlayerJoinEvent) {
        events += "join ${event.player.name}"
    }
}
