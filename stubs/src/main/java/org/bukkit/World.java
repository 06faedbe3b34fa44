// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    void setPVP(boolean pvp);

    Difficulty getDifficulty();

    void setDifficulty(Difficulty difficulty);

    boolean setGameRuleValue(String rule, String value);

    long getTime();

    void setTime(long time);

    boolean hasStorm();

    void setStorm(boolean hasStorm);

    int getWeatherDuration();

    void setWeatherDuration(int duration);

    boolean isThundering();

    void setThundering(boolean thundering);

    int getThunderDuration();

    void setThunderDuration(int duration);

    void playSound(Location location, Sound sound, float volume, float pitch);

    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
