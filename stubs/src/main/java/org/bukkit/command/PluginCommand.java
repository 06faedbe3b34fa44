// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
        this.executor = owner;
    }

    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled()) return false;
        if (!testPermission(sender)) return true;
        // Unlike Bukkit, an executor exception passes through unwrapped, and a false result sends
        // no usage message.
        return executor.onCommand(sender, this, commandLabel, args);
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor == null ? owningPlugin : executor;
    }

    public Plugin getPlugin() {
        return owningPlugin;
    }
}
