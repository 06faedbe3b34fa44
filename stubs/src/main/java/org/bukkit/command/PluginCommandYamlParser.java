// Stand-in for Bukkit 1.8.8's PluginCommandYamlParser: the commands a plugin.yml declares.
package org.bukkit.command;

import java.util.*;

import org.bukkit.plugin.Plugin;

public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            Object aliases = e.getValue().get("aliases"), permission = e.getValue().get("permission");
            List<String> list = new ArrayList<>();
            // Aliases containing a colon are kept here, whereas Bukkit logs them and skips them.
            for (Object a : aliases instanceof List ? (List<?>) aliases : aliases == null ? list : Collections.singleton(aliases)) list.add(a.toString());
            command.setAliases(list);
            if (permission != null) command.setPermission(permission.toString());
            commands.add(command);
        }
        return commands;
    }
}
