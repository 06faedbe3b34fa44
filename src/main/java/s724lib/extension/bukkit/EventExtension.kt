/*
 * Helpers for Bukkit events: finding who really dealt damage, classifying interact clicks, and
 * firing a cancellable event to learn whether listeners allowed it.
 */
package s724lib.extension.bukkit

import org.bukkit.entity.Entity
import org.bukkit.entity.Projectile
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.block.Action
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.plugin.PluginManager

/**
 * A projectile yields its shooter if that is an entity, otherwise null.
 */
val EntityDamageByEntityEvent.actualDamager: Entity?
    get() = when (damager) {
        is Projectile -> (damager as Projectile).shooter as? Entity
        else -> damager
    }

val PlayerInteractEvent.isLeftClick: Boolean
    get() = action == Action.LEFT_CLICK_BLOCK || action == Action.LEFT_CLICK_AIR

val PlayerInteractEvent.isRightClick: Boolean
    get() = action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR

/**
 * Returns true when the cancellable is not cancelled after listeners have run; pass the event
 * itself as both arguments to check it.
 */
fun PluginManager.callCancellableEvent(event: Event, cancellable: Cancellable): Boolean {
    callEvent(event)
    return !cancellable.isCancelled
}
