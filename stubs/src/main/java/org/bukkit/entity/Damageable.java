// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.entity;

public interface Damageable extends Entity {
    double getHealth();

    void setHealth(double health);

    double getMaxHealth();

    void resetMaxHealth();
}
