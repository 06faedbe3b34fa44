package s724lib.bungee.plugin

import net.md_5.bungee.api.CommandSender
import s724lib.plugin.bungee.S724CommandBungee
import s724lib.plugin.bungee.S724PluginBungee

// The dependent plugin that BungeeHarness packs into a jar beside S724Lib's; it prints what it gets.
class TestPlugin : S724PluginBungee() {
    override fun onEnable0() {
        registerCommand(TestCommand(this))
        val messenger = lib.messenger
        messenger.subscribe("ping") { (server, player), input ->
            log.info("ping ${input.readUTF()} from ${server.info.name} through ${player.name}")
            messenger.send(server, player, "pong") { it.writeUTF("hi") }
        }
    }
}

class TestCommand(private val p: TestPlugin) : S724CommandBungee("t", null) {
    override fun onCommand(sender: CommandSender, vararg args: String) {
        val log = p.log
        when (args[0]) {
            "config" -> log.info("config ${p.config.getString("greeting")} ${p.loadOrCreateConfig("copy.yml", "config.yml").getString("greeting")} ${p.proxy.channels}")
        }
    }
}
