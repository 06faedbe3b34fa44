// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;

public abstract class WorldEvent extends Event {
    protected World world;

    public WorldEvent(World world) {
        this.world = world;
    }

    public final World getWorld() {
        return world;
    }
}
