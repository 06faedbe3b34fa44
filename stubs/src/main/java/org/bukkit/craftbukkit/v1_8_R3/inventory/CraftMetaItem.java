// Stand-in for CraftBukkit 1.8.8's CraftMetaItem, with the skull and leather armour kinds.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.*;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.*;

/**
 * Keeps item meta as plain fields; equality compares the class name and every field, and clone
 * copies the lore, enchantments, flags and unbreakable setting. Unlike CraftBukkit, addEnchant
 * ignores ignoreLevelRestriction and accepts any level. When that flag is false, the real one
 * refuses levels outside the enchantment's range.
 */
public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Spigot spigot = new Spigot();
    String owner;
    Color color;

    public static ItemMeta of(Material material) {
        if (material == Material.AIR) return null;
        if (material == Material.SKULL_ITEM) return new CraftMetaSkull();
        return material.name().startsWith("LEATHER_") ? new CraftMetaLeatherArmor() : new CraftMetaItem();
    }

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchantments); }
    public Set<ItemFlag> getItemFlags() { return flags.clone(); }
    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(Arrays.asList(itemFlags)); }
    public Spigot spigot() { return spigot; }

    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        Integer old = enchantments.put(ench, level);
        return old == null || old != level;
    }

    public CraftMetaItem clone() {
        try {
            CraftMetaItem meta = (CraftMetaItem) super.clone();
            meta.lore = getLore();
            meta.enchantments = getEnchants();
            meta.flags = flags.clone();
            meta.spigot = new Spigot();
            meta.spigot.setUnbreakable(spigot.isUnbreakable());
            return meta;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    private List<Object> state() {
        return Arrays.asList(getClass().getSimpleName(), displayName, lore, enchantments, flags, spigot.isUnbreakable(), owner, color);
    }

    public boolean equals(Object o) { return o instanceof CraftMetaItem && state().equals(((CraftMetaItem) o).state()); }
    public int hashCode() { return state().hashCode(); }

    static final class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
        public String getOwner() { return owner; }

        public boolean setOwner(String owner) {
            if (owner != null && owner.length() > 16) return false;
            this.owner = owner;
            return true;
        }
    }

    static final class CraftMetaLeatherArmor extends CraftMetaItem implements LeatherArmorMeta {
        public Color getColor() { return color == null ? Color.fromRGB(0xA06540) : color; }
        public void setColor(Color color) { this.color = color; }
    }
}
