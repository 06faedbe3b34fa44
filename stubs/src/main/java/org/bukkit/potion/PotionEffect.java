// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;

    /**
     * Takes only the type; Bukkit's constructors also take duration and amplifier.
     */
    public PotionEffect(PotionEffectType type) {
        if (type == null) throw new IllegalArgumentException("effect type cannot be null");
        this.type = type;
    }

    public PotionEffectType getType() {
        return type;
    }
}
