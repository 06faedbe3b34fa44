// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;

public interface Plugin extends CommandExecutor {
    File getDataFolder();

    PluginDescriptionFile getDescription();

    Server getServer();

    Logger getLogger();

    String getName();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    void onDisable();
}
