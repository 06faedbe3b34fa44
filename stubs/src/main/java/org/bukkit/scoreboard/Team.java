// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.scoreboard;

/**
 * Bukkit's Team also declares getName, addEntry and more.
 */
public interface Team {
    void unregister();
}
