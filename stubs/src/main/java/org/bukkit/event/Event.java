// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
