// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.potion;

public abstract class PotionEffectType {
    public abstract String getName();
}
