/*
 * Stops players from altering worlds by cancelling block, item, damage, hunger, fishing,
 * interaction, inventory-click and portal events through one shared check. Every handler runs at
 * LOWEST priority and skips events that are already cancelled, so this listener acts before the
 * others.
 */
package s724lib.util.bukkit.listener

import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority.LOWEST
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityDamageEvent.DamageCause.VOID
import org.bukkit.event.entity.FoodLevelChangeEvent
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.player.PlayerDropItemEvent
import org.bukkit.event.player.PlayerFishEvent
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerPickupItemEvent
import org.bukkit.event.player.PlayerPortalEvent

/**
 * opsOnly is fixed at construction and read on every event.
 */
class WorldsInteractProtectListener(val opsOnly: Boolean) : Listener {
	@EventHandler(priority = LOWEST, ignoreCancelled = true)
	fun blockBreak(event: BlockBreakEvent) = cancelIfNotOp(event, event.player)

	@EventHandler(priority = LOWEST, ignoreCancelled = true)
	fun blockPlace(event: BlockPlaceEvent) = cancelIfNotOp(event, event.player)

	@EventHandler(priority = LOWEST, ignoreCancelled = true)
	fun drop(event: PlayerDropItemEvent) = cancelIfNotOp(event, event.player)

	@EventHandler(priority = LOWEST, ignoreCancelled = true)
	fun pickup(event: PlayerPickupItemEvent) = cancelIfNotOp(event, event.player)

	@EventHandler(priority = LOWEST, ignoreCancelled = true)
	fun damage(event: EntityDamageEvent) {
		// Void damage is never cancelled, so entities in the void can still die; for other causes
		// a non-player entity casts to null, so its damage is cancelled too.
		if (event.cause != VOID) cancelIfNotOp(event, event.entity as? Player)
	}

	@EventHandler(priority = LOWEST, ignoreCancelled = true)
	fun fish(event: PlayerFishEvent) = cancelIfNotOp(event, event.player)

	@EventHandler(priority = LOWEST, ignoreCancelled = true)
	fun foodChange(event: FoodLevelChangeEvent) = cancelIfNotOp(event, event.entity as? Player)

	@EventHandler(priority = LOWEST, ignoreCancelled = true)
	fun interact(event: PlayerInteractEvent) = cancelIfNotOp(event, event.player)

	@EventHandler(priority = LOWEST, ignoreCancelled = true)
	fun interactEntity(event: PlayerInteractEntityEvent) = cancelIfNotOp(event, event.player)

	/**
	 * A clicker that is not a Player casts to null, which makes the shared check cancel the click.
	 */
	@EventHandler(priority = LOWEST, ignoreCancelled = true)
	fun inventory(event: InventoryClickEvent) = cancelIfNotOp(event, event.whoClicked as? Player)

	@EventHandler(priority = LOWEST, ignoreCancelled = true)
	fun portal(event: PlayerPortalEvent) = cancelIfNotOp(event, event.player)

	// With opsOnly, ops are exempt; without it, everyone is blocked.
	private fun cancelIfNotOp(event: Cancellable, player: Player?) {
		// For example, with opsOnly true an op's event is left untouched, but with opsOnly false
		// even an op is blocked; a null player is always cancelled.
		if (!opsOnly || player == null || !player.isOp) event.isCancelled = true
	}
}
