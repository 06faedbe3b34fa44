// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material {
    AIR(0, 0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), SAND(12), GLASS(20), WOOL(35), TNT(46), CHEST(54),
    STAINED_GLASS(95), STAINED_CLAY(159), STAINED_GLASS_PANE(160), BARRIER(166), BOW(261, 1), ARROW(262), DIAMOND(264),
    IRON_SWORD(267, 1), DIAMOND_SWORD(276, 1), LEATHER_HELMET(298, 1), LEATHER_CHESTPLATE(299, 1), LEATHER_LEGGINGS(300, 1),
    LEATHER_BOOTS(301, 1), GOLDEN_APPLE(322), PAPER(339), COMPASS(345), BED(355, 1), ENDER_PEARL(368, 16), SKULL_ITEM(397),
    NETHER_STAR(399);

    private static final Map<Integer, Material> BY_ID = new HashMap<>();
    private final int id;
    private final int maxStack;

    static {
        for (Material m : values()) BY_ID.put(m.id, m);
    }

    Material(int id) {
        this(id, 64);
    }

    Material(int id, int maxStack) {
        this.id = id;
        this.maxStack = maxStack;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    @Deprecated
    public static Material getMaterial(int id) {
        return BY_ID.get(id);
    }

    /**
     * Only the constants listed above exist, so a name or id that Bukkit 1.8.8 knows but this enum
     * lacks gives null here.
     */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Material matchMaterial(String name) {
        if (name == null) throw new IllegalArgumentException("Name cannot be null");
        try {
            Material m = getMaterial(Integer.parseInt(name));
            if (m != null) return m;
        } catch (NumberFormatException ignored) {
        }
        return getMaterial(name.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_").replaceAll("\\W", ""));
    }
}
