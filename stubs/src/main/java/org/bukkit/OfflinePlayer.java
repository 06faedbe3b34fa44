// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean isOp();
}
