// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.messaging.PluginMessageRecipient;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer, PluginMessageRecipient {
    void setPlayerListName(String name);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Scoreboard getScoreboard();

    void setScoreboard(Scoreboard scoreboard);

    boolean isHealthScaled();

    void setHealthScaled(boolean scale);

    int getFoodLevel();

    void setFoodLevel(int value);

    float getSaturation();

    void setSaturation(float value);

    float getExhaustion();

    void setExhaustion(float value);
}
