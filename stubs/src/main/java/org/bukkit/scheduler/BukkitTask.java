// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.scheduler;

/**
 * Bukkit's BukkitTask also declares getTaskId, getOwner and isSync.
 */
public interface BukkitTask {
    void cancel();
}
