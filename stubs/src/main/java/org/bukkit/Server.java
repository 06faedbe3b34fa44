// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    int getSpawnRadius();

    void setSpawnRadius(int value);

    int getIdleTimeout();

    void setIdleTimeout(int threshold);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Messenger getMessenger();

    ScoreboardManager getScoreboardManager();

    ItemFactory getItemFactory();

    List<World> getWorlds();

    World getWorld(String name);

    World createWorld(WorldCreator creator);

    PluginCommand getPluginCommand(String name);

    ConsoleCommandSender getConsoleSender();

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    Inventory createInventory(InventoryHolder owner, int size, String title);
}
