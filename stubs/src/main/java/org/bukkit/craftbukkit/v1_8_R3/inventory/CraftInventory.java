// Stand-in for CraftBukkit 1.8.8's CraftInventory and CraftInventoryPlayer: a slot keeps a copy of what is
// set and hands out the stack it holds.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.*;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

/**
 * Holds slots in an array, storing a clone of each stack that is set and null for air. Unlike
 * CraftBukkit, the constructor only checks the title's length and keeps neither the holder nor the
 * title.
 */
public class CraftInventory implements Inventory {
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public CraftInventory(InventoryHolder holder, int size, String title) {
        if (title.length() > 32) throw new IllegalArgumentException("Title cannot be longer than 32 characters");
        items = new ItemStack[size];
    }

    public int getSize() { return items.length; }
    public ItemStack getItem(int index) { return items[index]; }
    public void setItem(int index, ItemStack item) { items[index] = copy(item); }
    public void clear() { Arrays.fill(items, null); }
    public List<HumanEntity> getViewers() { return viewers; }
    public Iterator<ItemStack> iterator() { return Arrays.asList(items).iterator(); }

    static ItemStack copy(ItemStack item) {
        return item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    public static class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
        private final ItemStack[] armor = new ItemStack[4];
        private int heldItemSlot;

        public CraftInventoryPlayer(HumanEntity player) {
            super(player, 36, "container.inventory");
        }

        public ItemStack[] getArmorContents() { return armor.clone(); }
        public int getHeldItemSlot() { return heldItemSlot; }
        public void setItemInHand(ItemStack stack) { setItem(heldItemSlot, stack); }

        public ItemStack getItemInHand() {
            ItemStack stack = getItem(heldItemSlot);
            return stack == null ? new ItemStack(Material.AIR, 0) : stack;
        }

        public void setArmorContents(ItemStack[] items) {
            if (items.length > 4) throw new IllegalArgumentException("Invalid inventory size; expected 4 or less");
            for (int i = 0; i < 4; i++) armor[i] = i < items.length ? copy(items[i]) : null;
        }

        public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            heldItemSlot = slot;
        }
    }
}
