// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Carries no damage amount, unlike Bukkit's getDamage and setDamage, and DamageCause lists fewer
 * causes.
 */
public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancel;
    private final DamageCause cause;

    public EntityDamageEvent(Entity damagee, DamageCause cause) {
        super(damagee);
        this.cause = cause;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    public DamageCause getCause() {
        return cause;
    }

    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, FALL, FIRE, VOID, CUSTOM
    }
}
