// Stand-in for CraftBukkit 1.8.8's CraftWorld: spawn, blocks (from its generator), game rules, time, weather, difficulty, PvP, sounds.
package org.bukkit.craftbukkit.v1_8_R3;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.weather.*;
import org.bukkit.generator.ChunkGenerator;

/**
 * Keeps a world's settings in plain fields and builds each block by running the generator again
 * for its whole chunk on every getBlockAt. Storm and thunder changes go through cancellable
 * events. Unlike CraftBukkit, setGameRuleValue stores any rule name and returns true, where the
 * real one returns false for unknown rules. getGameRuleValue gives null for a rule never set
 * instead of its default.
 */
public class CraftWorld implements World {
    private final String name;
    private final ChunkGenerator generator;
    private final Location spawn;
    private final Map<String, String> gameRules = new HashMap<>();
    private Difficulty difficulty = Difficulty.EASY;
    private boolean pvp = true, storm, thundering;
    private long time;
    private int weatherDuration, thunderDuration;

    public CraftWorld(String name, ChunkGenerator generator) {
        this.name = name;
        this.generator = generator;
        // The generator's fixed spawn, if it has one
        Location fixed = generator == null ? null : generator.getFixedSpawnLocation(this, new Random());
        spawn = fixed != null ? fixed : new Location(this, 0, 64, 0);
    }

    public String getName() { return name; }
    public ChunkGenerator getGenerator() { return generator; }
    public Location getSpawnLocation() { return spawn.clone(); }
    public boolean getPVP() { return pvp; }
    public void setPVP(boolean pvp) { this.pvp = pvp; }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    public String getGameRuleValue(String rule) { return gameRules.get(rule); }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public boolean hasStorm() { return storm; }
    public int getWeatherDuration() { return weatherDuration; }
    public void setWeatherDuration(int duration) { weatherDuration = duration; }
    public boolean isThundering() { return thundering; }
    public int getThunderDuration() { return thunderDuration; }
    public void setThunderDuration(int duration) { thunderDuration = duration; }

    // What the generator made there (its chunk's bytes, indexed (x * 16 + z) * 128 + y); air without one
    public Block getBlockAt(int x, int y, int z) {
        byte[] chunk = generator == null || y < 0 || y > 127 ? null : generator.generate(this, new Random(), x >> 4, z >> 4);
        Material type = chunk == null ? Material.AIR : Material.getMaterial(chunk[((x & 15) * 16 + (z & 15)) * 128 + y] & 255);
        return new Block() {
            public Material getType() { return type; }
            public World getWorld() { return CraftWorld.this; }
            public int getX() { return x; }
            public int getY() { return y; }
            public int getZ() { return z; }
        };
    }

    public boolean setGameRuleValue(String rule, String value) {
        gameRules.put(rule, value);
        return true;
    }

    // As the server does: a change fires a cancellable event, and the duration starts over.
    public void setStorm(boolean hasStorm) {
        if (storm != hasStorm && !cancelled(new WeatherChangeEvent(this))) storm = hasStorm;
        weatherDuration = 0;
    }

    public void setThundering(boolean thundering) {
        if (this.thundering != thundering && !cancelled(new ThunderChangeEvent(this))) this.thundering = thundering;
        thunderDuration = 0;
    }

    private static boolean cancelled(Event event) {
        Bukkit.getServer().getPluginManager().callEvent(event);
        return ((Cancellable) event).isCancelled();
    }

    // Heard by the players in this world within 16 blocks, or 16 times the volume when louder than 1.
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        for (Player p : Bukkit.getServer().getOnlinePlayers()) {
            Location at = p.getLocation();
            if (at.getWorld() == this && at.distance(location) <= 16 * Math.max(volume, 1)) p.playSound(location, sound, volume, pitch);
        }
    }
}
