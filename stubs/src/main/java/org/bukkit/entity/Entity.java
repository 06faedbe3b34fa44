// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public interface Entity {
    Location getLocation();

    UUID getUniqueId();

    boolean isDead();

    int getFireTicks();

    void setFireTicks(int ticks);
}
