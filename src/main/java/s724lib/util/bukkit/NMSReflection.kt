/*
 * Reaches server internals by reflection: the version segment of the server implementation's
 * package, the server's command map with its table of known commands, and the plugin-command
 * constructor. Each value is computed by a ulazy delegate; the command table reads COMMAND_MAP,
 * and the class lookups build their names from NMS_VERSION.
 */
package s724lib.util.bukkit

import java.lang.reflect.Constructor
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandMap
import org.bukkit.command.PluginCommand
import org.bukkit.plugin.Plugin
import s724lib.extension.ulazy
import s724lib.util.Reflection

object NMSReflection {
    val NMS_VERSION: String by ulazy {
        // Takes the fourth dot-separated part of the server implementation's package, the same
        // segment that craftClass and nmsClass insert after their fixed prefixes.
        Bukkit.getServer()::class.java.`package`.name.split('.')[3]
    }

    val COMMAND_MAP: CommandMap by ulazy {
        val server = Bukkit.getServer()
        Reflection.field(server::class.java, "commandMap").get(server) as CommandMap
    }

    val COMMAND_MAP_COMMANDS: Map<String, Command> by ulazy {
        @Suppress("UNCHECKED_CAST")
        Reflection.field(COMMAND_MAP::class.java, "knownCommands").get(COMMAND_MAP) as MutableMap<String, Command>
    }

    private val PLUGIN_COMMAND_CONSTRUCTOR: Constructor<PluginCommand> by ulazy {
        Reflection.constructor(PluginCommand::class.java, String::class.java, Plugin::class.java)
    }

    fun newPluginCommand(name: String, owner: Plugin): PluginCommand {
        return PLUGIN_COMMAND_CONSTRUCTOR.newInstance(name, owner)
    }

    fun craftClass(name: String): Class<*> {
        return Reflection.clazz("org.bukkit.craftbukkit.$NMS_VERSION.$name")
    }

    fun nmsClass(name: String): Class<*> {
        return Reflection.clazz("net.minecraft.server.$NMS_VERSION.$name")
    }
}
