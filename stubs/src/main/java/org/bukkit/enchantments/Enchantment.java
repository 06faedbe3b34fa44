// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration never closes here, unlike Bukkit after stopAcceptingRegistrations.
 */
public abstract class Enchantment {
    private static final Map<String, Enchantment> byName = new HashMap<>();

    public abstract String getName();

    public static void registerEnchantment(Enchantment enchantment) {
        if (byName.containsKey(enchantment.getName())) throw new IllegalArgumentException("Cannot set already-set enchantment");
        byName.put(enchantment.getName(), enchantment);
    }

    public static Enchantment getByName(String name) {
        return name == null ? null : byName.get(name);
    }
}
