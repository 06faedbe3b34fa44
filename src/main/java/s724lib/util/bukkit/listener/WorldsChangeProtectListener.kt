/*
 * Cancels or trims world-changing events, namely explosions, block burning, fading, forming,
 * growth, leaf decay, spread, mob spawns and weather, with one boolean flag per category. Every
 * flag defaults to true, so only the flags set to false block anything. Each handler runs at
 * LOWEST priority, deciding before higher-priority listeners, and skips events that are already
 * cancelled. All handlers go through cancelIfFalse, and the weather handlers also push the world's
 * timer out when they cancel.
 */
package s724lib.util.bukkit.listener

import org.bukkit.event.Cancellable
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBurnEvent
import org.bukkit.event.block.BlockExplodeEvent
import org.bukkit.event.block.BlockFadeEvent
import org.bukkit.event.block.BlockFormEvent
import org.bukkit.event.block.BlockGrowEvent
import org.bukkit.event.block.BlockSpreadEvent
import org.bukkit.event.block.LeavesDecayEvent
import org.bukkit.event.entity.CreatureSpawnEvent
import org.bukkit.event.entity.EntityExplodeEvent
import org.bukkit.event.entity.ExplosionPrimeEvent
import org.bukkit.event.weather.LightningStrikeEvent
import org.bukkit.event.weather.ThunderChangeEvent
import org.bukkit.event.weather.WeatherChangeEvent
import org.bukkit.event.world.StructureGrowEvent

class WorldsChangeProtectListener(
        val allowExplosions: Boolean = true,
        val allowExplosionsBlocks: Boolean = true,
        val allowBurn: Boolean = true,
        val allowFade: Boolean = true,
        val allowForm: Boolean = true,
        val allowGrow: Boolean = true,
        val allowLeavesDecay: Boolean = true,
        val allowSpread: Boolean = true,
        val allowMobs: Boolean = true,
        val allowWeather: Boolean = true
) : Listener {
    companion object {
        /**
         * Builds a listener that blocks every category by passing false positionally to all ten
         * flags in declaration order.
         */
        fun allFalse(): WorldsChangeProtectListener {
            return WorldsChangeProtectListener(
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    false)
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun explosion(event: ExplosionPrimeEvent) {
        event.cancelIfFalse(allowExplosions)
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun explosion(event: EntityExplodeEvent) {
        event.cancelIfFalse(allowExplosions)
        // This applies only after the explosion survives. With allowExplosions true and
        // allowExplosionsBlocks false, the explosion still happens, but the emptied block list
        // means no blocks are destroyed. Prime events have no block list, so only allowExplosions
        // governs them.
        if (!event.isCancelled && !allowExplosionsBlocks) {
            event.blockList().clear()
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun explosion(event: BlockExplodeEvent) {
        event.cancelIfFalse(allowExplosions)
        if (!event.isCancelled && !allowExplosionsBlocks) {
            event.blockList().clear()
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun burn(event: BlockBurnEvent) {
        event.cancelIfFalse(allowBurn)
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun fade(event: BlockFadeEvent) {
        event.cancelIfFalse(allowFade)
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun form(event: BlockFormEvent) {
        event.cancelIfFalse(allowForm)
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun grow(event: BlockGrowEvent) {
        event.cancelIfFalse(allowGrow)
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun grow(event: StructureGrowEvent) {
        event.cancelIfFalse(allowGrow)
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun leavesDecay(event: LeavesDecayEvent) {
        event.cancelIfFalse(allowLeavesDecay)
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun spread(event: BlockSpreadEvent) {
        event.cancelIfFalse(allowSpread)
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun mobSpawn(event: CreatureSpawnEvent) {
        // Spawns with reason CUSTOM are let through whatever allowMobs says: with allowMobs false,
        // a NATURAL spawn is cancelled while a CUSTOM one passes.
        event.cancelIfFalse(allowMobs || event.spawnReason == CreatureSpawnEvent.SpawnReason.CUSTOM)
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun thunder(event: ThunderChangeEvent) {
        event.cancelIfFalse(allowWeather)
        // Setting the thunder duration to Int.MAX_VALUE ticks keeps the current thunder state from
        // timing out, so the cancelled change is not attempted again right away.
        if (event.isCancelled) {
            event.world.thunderDuration = Int.MAX_VALUE
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun lightning(event: LightningStrikeEvent) {
        event.cancelIfFalse(allowWeather)
        // A cancelled strike resets the world's weather duration rather than its thunder duration,
        // which defers the next weather change as far as an Int allows.
        if (event.isCancelled) {
            event.world.weatherDuration = Int.MAX_VALUE
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun weather(event: WeatherChangeEvent) {
        event.cancelIfFalse(allowWeather)
        if (event.isCancelled) {
            event.world.weatherDuration = Int.MAX_VALUE
        }
    }

    // extension
    private fun Cancellable.cancelIfFalse(predicate: Boolean) {
        // A true predicate leaves the flag untouched instead of setting it to false, so this never
        // un-cancels an event.
        if (!predicate) {
            this.isCancelled = true
        }
    }
}
