/*
 * Defines the dependent plugin that the harness packs into its own jar. On enable it registers the
 * t command, a disable listener, a ping subscriber that replies pong and a handler for sum
 * requests. It also logs the tag of every plugin message event. TestCommand maps each first
 * argument to one library feature and logs the result in a line that BungeeIT waits for.
 */
package s724lib.bungee.plugin

import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import net.md_5.bungee.api.CommandSender
import net.md_5.bungee.api.event.PluginMessageEvent
import net.md_5.bungee.api.plugin.Listener
import net.md_5.bungee.event.EventHandler
import s724lib.config.bungee.JedisConfigBungee
import s724lib.config.bungee.MySQLPoolConfigBungee
import s724lib.extension.bungee.getPlayerIgnoreCase
import s724lib.plugin.bungee.S724CommandBungee
import s724lib.plugin.bungee.S724PluginBungee

// The dependent plugin that BungeeHarness packs into a jar beside S724Lib's; it prints what it gets.
class TestPlugin : S724PluginBungee(), Listener {
    override fun onEnable0() {
        registerCommand(TestCommand(this))
        registerDisableListener { log.info("disable listener ran") }
        val messenger = lib.messenger
        // The subscriber gets the server and player the message came through, plus a stream
        // positioned just after the subchannel.
        messenger.subscribe("ping") { (server, player), input ->
            log.info("ping ${input.readUTF()} from ${server.info.name} through ${player.name}")
            messenger.send(server, player, "pong") { it.writeUTF("hi") }
        }
        messenger.subscribeRequest("sum") { (server, player), n, input ->
            messenger.sendResponse(server, player, n) { it.writeInt(input.readInt() + input.readInt()) }
        }
    }

    @EventHandler
    fun message(event: PluginMessageEvent) = log.info("event ${event.tag}")
}

class TestCommand(private val p: TestPlugin) : S724CommandBungee("t", null) {
    override fun onCommand(sender: CommandSender, vararg args: String) {
        val log = p.log
        val messenger = p.lib.messenger
        when (args[0]) {
            "config" -> log.info("config ${p.config.getString("greeting")} ${p.loadOrCreateConfig("copy.yml", "config.yml").getString("greeting")} ${p.proxy.channels}")
            "text" -> log.info("text ${p.loadText("hello.txt")} | ${p.loadSQL("one")}")
            "async" -> {
                p.async({ 6 * 7 }) { r, e -> log.info("async $r $e") }
                // error throws, so the callback gets a null result together with that exception.
                p.async({ error("boom") }) { r, e -> log.info("async $r ${e?.message}") }
                p.asyncDelayed(Duration.ofMillis(200), { "late" }) { r, _ -> log.info("delayed $r") }
                val n = AtomicInteger()
                // The repeating task's callback runs after every pass with the new count, and only
                // the third pass logs.
                p.asyncRepeating(Duration.ofMillis(50), { n.incrementAndGet() }) { r, _ -> if (r == 3) log.info("repeated 3") }
            }
            "db" -> {
                // The pool and Redis settings come from the plugin's mysql and redis sections.
                // Pools registered here are closed when the plugin disables.
                val ds = p.registerDBPool(MySQLPoolConfigBungee("test", p.config.getSection("mysql")))
                p.asyncJDBC(ds, { createStatement().executeQuery(p.loadSQL("one")).use { it.next(); it.getInt(1) } }) { r, e -> log.info("jdbc $r $e") }
                // The unknown column makes the query fail, and the callback gets the driver's
                // message.
                p.asyncJDBC(ds, { createStatement().executeQuery("SELECT nope") }) { r, e -> log.info("jdbc $r ${e?.message}") }
                val jedis = p.registerJedisPool(JedisConfigBungee(p.config.getSection("redis")))
                p.asyncJedis(jedis, { set("s724lib:bungee", "v"); get("s724lib:bungee") }) { r, e -> log.info("jedis $r $e") }
            }
            "send" -> log.info("send ${messenger.send(p.proxy.getPlayerIgnoreCase(args[1])!!, "hello") { it.writeUTF("x") }}")
            "any" -> log.info("any ${messenger.sendToAny(p.proxy.getServerInfo(args[1]), "hello")}")
            "ask" -> messenger.request(p.proxy.getPlayerIgnoreCase(args[1])!!, "question", Duration.ofMillis(args[2].toLong())) {
                log.info("answer ${it?.readUTF()}")
            }
        }
    }
}
