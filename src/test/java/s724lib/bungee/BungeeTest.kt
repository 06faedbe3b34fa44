/*
 * Exercises the library's BungeeCord helpers on the in-JVM proxy. It covers command argument
 * checks whose failures reach the sender as colored text, config readers with defaults and
 * validation, message configs read through delegates, proxy and sender extensions, and locks keyed
 * by sender. The field other is a dynamic proxy CommandSender that answers null to every call: a
 * sender that is neither a player nor the console.
 */
package s724lib.bungee

import java.time.Duration
import net.md_5.bungee.api.ChatColor
import net.md_5.bungee.api.CommandSender
import net.md_5.bungee.api.chat.BaseComponent
import net.md_5.bungee.api.chat.TextComponent
import net.md_5.bungee.config.ConfigurationProvider
import net.md_5.bungee.config.YamlConfiguration
import net.md_5.bungee.UserConnection
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import s724lib.config.bungee.JedisConfigBungee
import s724lib.config.bungee.MessageConfigBungee
import s724lib.config.bungee.MySQLConfigBungee
import s724lib.config.bungee.MySQLPoolConfigBungee
import s724lib.extension.CONSOLE_UUID
import s724lib.extension.GENERIC_UUID
import s724lib.extension.bungee.broadcastString
import s724lib.extension.bungee.getPlayerIgnoreCase
import s724lib.extension.bungee.q
import s724lib.extension.bungee.sendMessageString
import s724lib.extension.bungee.uuid
import s724lib.plugin.bungee.S724CommandBungee
import s724lib.util.bungee.AsyncPlayerLockBungee
import s724lib.util.bungee.CooldownPlayerLockBungee

class BungeeTest {
    private fun conf(yaml: String) = ConfigurationProvider.getProvider(YamlConfiguration::class.java).load(yaml)
    private fun plain(message: Array<out BaseComponent>) = TextComponent.toPlainText(*message)
    private val other = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CommandSender::class.java)) { _, _, _ -> null } as CommandSender

    @Test
    fun commandChecksReachTheSenderAsTextComponents() {
        val steve = proxy.connect("Steve", "lobby")
        val lock = AsyncPlayerLockBungee()
        var got: Any? = null
        val command = object : S724CommandBungee("check", null) {
            override fun onCommand(sender: CommandSender, vararg args: String) {
                // Fewer than two arguments end the command with the usage line as its message.
                cmdVerifyArgs(2, "/check <what> <value>", *args)
                // Each check either returns a value, which is stored in got, or throws, which ends
                // the command with its text sent to the sender.
                got = when (args[0]) {
                    "player" -> cmdVerifyPlayer(sender).name
                    "console" -> cmdVerifyServer(sender).name
                    "perm" -> cmdVerifyPermission(sender, "s724.check")
                    "int" -> cmdVerifyInt(args[1]) { it > 0 }
                    "long" -> cmdVerifyLong(args[1])
                    "double" -> cmdVerifyDouble(args[1])
                    "duration" -> cmdVerifyDuration(args[1])
                    else -> cmdVerifyTryLock(lock, sender)
                }
            }
        }
        proxy.pluginManager.registerCommand(null, command)
        // Messages are cleared first so that only this run counts. The result is a message to the
        // player if there is one, else the console output, else the stored result.
        fun run(line: String, sender: CommandSender = steve): String {
            steve.messages.clear()
            val out = console { proxy.pluginManager.dispatchCommand(sender, line) }
            return steve.messages.singleOrNull()?.let(::plain) ?: out.trim().ifEmpty { "$got" }
        }
        // The int check fails 0 because of its predicate it > 0. Long rejects 1.5 but accepts a
        // value beyond the Int range, and 1m parses to PT1M. The lock case runs twice: the first
        // run locks and returns Unit, and the second finds the sender still locked.
        val runs = listOf(
            "check int" to "/check <what> <value>",
            "check player x" to "Steve",
            "check console x" to "Эту команду можно использовать только из консоли",
            "check perm x" to "У Вас нет прав на использование этой команды",
            "check int 0" to "Числовое значение указано неверно: 0",
            "check int 5" to "5",
            "check long 1.5" to "Числовое значение указано неверно: 1.5",
            "check long 10000000000" to "10000000000",
            "check double x" to "Дробное значение указано неверно: x",
            "check double 1.5" to "1.5",
            "check duration 1q" to "Временное значение указано неверно: 1q",
            "check duration 1m" to "PT1M",
            "check lock x" to "kotlin.Unit",
            "check lock x" to "Запрос уже выполняется. Пожалуйста, подождите")
        assertEquals(runs, runs.map { (line, _) -> line to run(line) })
        // After the last run, the single message is the lock refusal, and its first component is
        // red.
        assertEquals(ChatColor.RED, steve.messages.single()[0].color)
        run("check int 0")
        // The rejected value at the end of the message is gold.
        assertEquals(ChatColor.GOLD, steve.messages.single().last().color)
        // The console gets the same failure as legacy text, ending with the gold code and the
        // value.
        assertTrue(run("check double x", proxy.console).endsWith("§6x"))
        steve.setPermission("s724.check", true)
        assertEquals("kotlin.Unit", run("check perm x"))
        assertEquals("§cЭту команду могут использовать только игроки", run("check player x", proxy.console))
        assertEquals("CONSOLE", run("check console x", proxy.console))
        // Called directly, the check throws S724CommandException carrying the plain text.
        val e = assertThrows(S724CommandBungee.S724CommandException::class.java) { command.cmdVerifyPlayer(proxy.console) }
        assertEquals("Эту команду могут использовать только игроки", e.message)
    }

    @Test
    fun configReadersTakeDefaultsAndVerify() {
        val redis = JedisConfigBungee(conf("address: 127.0.0.1\nport: 6379"))
        // When left out, the password, db and pool size default to an empty string, 0 and 2.
        assertEquals(listOf("", 0, 2), listOf(redis.password, redis.db, redis.maxPoolSize))
        val pool = MySQLPoolConfigBungee("pool", conf("address: 127.0.0.1\nusername: s724lib\nmaxPoolSize: 3"))
        // The MySQL port defaults to 3306 and the idle timeout to 60000 ms.
        assertEquals(listOf<Any>(3306, "", "", 3, 60000L), pool.run { listOf(mysqlConfig.port, mysqlConfig.password, mysqlConfig.database, maxPoolSize, idleTimeout) })
        // Each bad setting makes the constructor throw IllegalArgumentException with that message.
        // A missing maxPoolSize fails the same way as a bad one.
        val bad = mapOf(
            "Redis port should be in range 0..65535" to { JedisConfigBungee(conf("address: a\nport: 70000")) },
            "MySQL username can't be empty" to { MySQLConfigBungee(conf("address: a")) },
            "Max pool size can't be negative" to { MySQLPoolConfigBungee("pool", conf("address: a\nusername: u")) },
            "Pool idle timeout should be >= 10000" to { MySQLPoolConfigBungee("pool", conf("address: a\nusername: u\nmaxPoolSize: 1\nidleTimeout: 9999")) })
        bad.forEach { (message, make) -> assertEquals(message, assertThrows(IllegalArgumentException::class.java) { make() }.message) }

        // &a becomes green, and a list becomes one component array per entry.
        val messages = object : MessageConfigBungee(conf("hello: '&aHi'\nlines: [A, B]\nempty: []")) {
            val hello by asTextComponent
            val lines by asTextComponentList
            val empty by asTextComponentList
            val missing by asTextComponent
        }
        assertEquals(ChatColor.GREEN, messages.hello[0].color)
        assertEquals("Hi", plain(messages.hello))
        assertEquals(listOf("A", "B"), messages.lines.map(::plain))
        // An empty list fails on read the same way a missing key does.
        assertEquals("Unknown message: empty", assertThrows(IllegalArgumentException::class.java) { messages.empty }.message)
        assertEquals("Unknown message: missing", assertThrows(IllegalArgumentException::class.java) { messages.missing }.message)
    }

    @Test
    fun proxyAndSenderExtensions() {
        val alex = proxy.connect("Alex", "lobby")
        // A broadcast goes to the console as section-sign text and to every player.
        assertEquals("§aHi", console { proxy.broadcastString("&aHi".q()) }.trim())
        assertEquals(ChatColor.GREEN, alex.messages.last()[0].color)
        assertTrue(proxy.players.all { plain((it as UserConnection).messages.last()) == "Hi" })
        assertSame(alex, proxy.getPlayerIgnoreCase("aLEX"))
        assertNull(proxy.getPlayerIgnoreCase("Nobody"))
        // uuid gives a player's own id, a fixed id for the console and another fixed id for any
        // other sender.
        assertEquals(listOf(alex.uniqueId, CONSOLE_UUID, GENERIC_UUID), listOf(alex.uuid(), proxy.console.uuid(), other.uuid()))
        alex.sendMessageString("§cNo")
        assertEquals(listOf(ChatColor.RED, "No"), alex.messages.last().let { listOf(it[0].color, plain(it)) })
    }

    @Test
    fun locksAreKeyedBySender() {
        val alex = proxy.connect("Alex", "lobby")
        val lock = AsyncPlayerLockBungee()
        // tryLock succeeds once per sender. The console and the other sender each hold separate
        // keys.
        assertTrue(lock.tryLock(alex))
        assertFalse(lock.tryLock(alex))
        assertTrue(alex in lock)
        assertFalse(proxy.console in lock)
        assertTrue(lock.tryLock(proxy.console) && lock.tryLock(other))
        assertTrue(lock.unlock(alex))
        val cooldown = CooldownPlayerLockBungee(Duration.ofMinutes(1))
        assertTrue(cooldown.setUnderCooldown(alex))
        // A second cooldown on a sender already under cooldown returns false.
        assertFalse(cooldown.setUnderCooldown(alex, Duration.ofHours(1)))
        assertTrue(cooldown.isUnderCooldown(alex))
        assertFalse(cooldown.isUnderCooldown(proxy.console))
        cooldown.reset(alex)
        // After reset nothing is left, so remaining is null.
        assertNull(cooldown.remaining(alex))
    }
}
