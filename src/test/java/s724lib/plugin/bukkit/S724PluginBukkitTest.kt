/*
 * Exercises the plugin base class through the harness: command registration, config and resource
 * loading, and scheduled and async work. It also covers the pools the plugin registers and how
 * they are released when the server stops. Async callbacks report their result, their error
 * message and whether they ran on the main thread, and the assertions expect them all on the main
 * thread. On stop, disable listeners run before the DB pools, DB connections and jedis pools are
 * closed, in that order.
 */
package s724lib.plugin.bukkit

import java.io.File
import java.time.Duration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness
import s724lib.config.bukkit.JedisConfigBukkit
import s724lib.config.bukkit.MySQLPoolConfigBukkit

class S724PluginBukkitTest {
    @Test
    fun commandsConfigsAndTexts() {
        val server = BukkitHarness.restart()
        val p = BukkitHarness.plugin
        val bob = BukkitHarness.join("Bob")
        assertSame(BukkitHarness.lib, p.lib)
        // The test plugin records its lifecycle and join events in p.events, which is why
        // "onEnable0" precedes the join.
        assertEquals(listOf("onEnable0", "join Bob"), p.events)
        val ran = mutableListOf<String>()
        p.registerCommand("t") { s, _, label, args -> ran += "${s.name} $label ${args.joinToString()}"; true }
        // The dynamic command is reached through its alias "d", and the label it receives is the
        // alias.
        p.registerCommandDynamic("dyn", { s, _, label, _ -> ran += "${s.name} $label"; true }, listOf("d"))
        server.dispatchCommand(bob, "t a b")
        server.dispatchCommand(bob, "d")
        assertEquals(listOf("Bob t a, b", "Bob d"), ran)

        val config = File(p.dataFolder, "config.yml")
        assertEquals("hello", p.config.getString("greeting"))
        // After the file is deleted, reading p.config again does not write it back, so the loaded
        // config is kept in memory.
        assertTrue(config.delete())
        p.config
        assertFalse(config.exists())
        // The bundled config.yml only seeds a missing copy.yml; once the file exists, its edited
        // content wins.
        assertEquals("hello", p.loadOrCreateConfig("copy.yml", "config.yml").getString("greeting"))
        File(p.dataFolder, "copy.yml").writeText("greeting: edited")
        assertEquals("edited", p.loadOrCreateConfig("copy.yml", "config.yml").getString("greeting"))
        // With one argument the resource path equals the file path.
        assertEquals("hi", p.loadOrCreateConfig("lang/en.yml").getString("greeting"))
        assertEquals("hi there", p.loadText("hello.txt"))
        // loadSQL resolves a bare name, here "one", to the SQL text it holds.
        assertEquals("SELECT 1", p.loadSQL("one"))
    }

    @Test
    fun tasksAndDatabasesThenReleased() {
        BukkitHarness.restart()
        val p = BukkitHarness.plugin
        val main = Thread.currentThread()
        val ran = mutableListOf<String>()
        p.sync { ran += "sync" }
        p.syncDelayed(2) { ran += "delayed" }
        p.syncRepeating(2) { ran += "repeat" }
        BukkitHarness.tick(4)
        // Over four ticks the one-off task runs first, the two-tick delayed task runs once and the
        // two-tick repeating task runs twice.
        assertEquals(listOf("sync", "delayed", "repeat", "repeat"), ran)

        val got = mutableListOf<String>()
        // Each entry is "result message onMainThread", so a failure shows as "null boom true".
        val cb = { r: Any?, e: Exception? -> got += "$r ${e?.message} ${Thread.currentThread() == main}" }
        p.async({ 6 * 7 }, cb)
        p.async({ error("boom") }, cb)
        p.asyncDelayed(Duration.ofMillis(100), { "late" }, cb)
        var n = 0
        // The repeating job counts up, and its callback adds "repeated" only when the count
        // reaches 3.
        p.asyncRepeating(Duration.ofMillis(50), { ++n }) { r, _ -> if (r == 3) got += "repeated" }
        val ds = p.registerDBPool(MySQLPoolConfigBukkit("test", p.config.getConfigurationSection("mysql")))
        p.asyncJDBC(ds, { createStatement().executeQuery(p.loadSQL("one")).use { it.next(); it.getInt(1) } }, cb)
        // A failing query hands the callback a null result and a non-null exception.
        p.asyncJDBC(ds, { createStatement().executeQuery("SELECT nope") }) { r, e -> got += "$r ${e != null}" }
        val jedis = p.registerJedisPool(JedisConfigBukkit(p.config.getConfigurationSection("redis")))
        p.asyncJedis(jedis, { set("s724lib:bukkit", "v"); get("s724lib:bukkit") }, cb)
        // Seven entries are expected: 42, boom, late, the JDBC 1, the jedis v, repeated, and the
        // failed query. The order varies, so they are compared as a set.
        BukkitHarness.tickUntil { got.size == 7 }
        val ok = listOf("42", "late", "1", "v").map { "$it null true" }
        assertEquals((ok + listOf("null boom true", "repeated", "null true")).toSet(), got.toSet())

        val sqlite = p.registerSQLiteConnection("data")
        // The listener sees ds still open, which shows disable listeners run before the pools are
        // closed.
        p.registerDisableListener { p.events += "released ${ds.isClosed}" }
        val pool = p.registerThreadPool("test", 1)
        BukkitHarness.stop()
        assertEquals(listOf("onEnable0", "onDisable0", "released false"), p.events)
        assertTrue(pool.isTerminated && ds.isClosed && sqlite.isClosed && jedis.isClosed)
        // substring(22) cuts the "[S724LibTest] Closing " prefix, leaving what was closed, in log
        // order.
        val closing = BukkitHarness.logs.filter { it.startsWith("[S724LibTest] Closing") }.map { it.substring(22) }
        assertEquals(listOf("DB pools", "DB connections", "jedis pools"), closing)
    }
}
