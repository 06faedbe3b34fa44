// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    void setArmorContents(ItemStack[] items);

    void setHeldItemSlot(int slot);
}
