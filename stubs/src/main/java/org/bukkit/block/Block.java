// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    World getWorld();

    int getX();

    int getY();

    int getZ();

    Material getType();
}
