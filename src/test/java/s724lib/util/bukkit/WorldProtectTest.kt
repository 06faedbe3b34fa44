/*
 * Fires Bukkit events at the protection listeners and reads back whether each was cancelled. The
 * change listener governs explosions, block changes, growth, natural spawns and weather. The
 * interact listener governs player actions and inventory clicks, and its flag decides whether ops
 * are let through. Listeners registered earlier stay active, so later checks run with all of them
 * in place.
 */
package s724lib.util.bukkit

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.block.*
import org.bukkit.event.entity.*
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason
import org.bukkit.event.entity.EntityDamageEvent.DamageCause
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.player.*
import org.bukkit.event.weather.*
import org.bukkit.event.world.StructureGrowEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness
import s724lib.util.bukkit.listener.WorldsChangeProtectListener
import s724lib.util.bukkit.listener.WorldsInteractProtectListener

class WorldProtectTest {
    /**
     * Every event given here must be Cancellable, or the cast fails.
     */
    private fun cancelled(vararg events: Event) = events.map {
        BukkitHarness.server.pluginManager.callEvent(it)
        (it as Cancellable).isCancelled
    }

    /**
     * Ten events plus one inventory click give 11 results per player.
     */
    private fun interactions(p: CraftPlayer) = with(BukkitHarness.server.worlds[0].getBlockAt(0, 64, 0)) {
        cancelled(BlockBreakEvent(this, p), BlockPlaceEvent(this, p), PlayerDropItemEvent(p), PlayerPickupItemEvent(p),
            EntityDamageEvent(p, DamageCause.FALL), PlayerFishEvent(p), FoodLevelChangeEvent(p),
            PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR), PlayerInteractEntityEvent(p), PlayerPortalEvent(p)) +
            p.click(0, ClickType.LEFT).isCancelled
    }

    @Test
    fun cancelsWhatFlagsForbid() {
        val plugin = BukkitHarness.restart().let { BukkitHarness.plugin }
        val world = BukkitHarness.server.worlds[0]
        val block = world.getBlockAt(0, 64, 0)
        // Explosions go ahead but break no blocks
        plugin.registerListener(WorldsChangeProtectListener(allowExplosionsBlocks = false))
        val entityExplode = EntityExplodeEvent(null, mutableListOf(block))
        val blockExplode = BlockExplodeEvent(block, mutableListOf(block))
        assertEquals(listOf(false, false, false), cancelled(entityExplode, blockExplode, BlockBurnEvent(block)))
        // Both explosions went ahead, but their block lists were emptied.
        assertEquals(0, entityExplode.blockList().size + blockExplode.blockList().size)

        plugin.registerListener(WorldsChangeProtectListener.allFalse())
        val changes = cancelled(ExplosionPrimeEvent(null), EntityExplodeEvent(null, mutableListOf(block)),
            BlockExplodeEvent(block, mutableListOf()), BlockBurnEvent(block), BlockFadeEvent(block), BlockFormEvent(block),
            BlockGrowEvent(block), StructureGrowEvent(world), LeavesDecayEvent(block), BlockSpreadEvent(block),
            CreatureSpawnEvent(null, SpawnReason.NATURAL), ThunderChangeEvent(world), LightningStrikeEvent(world),
            WeatherChangeEvent(world), CreatureSpawnEvent(null, SpawnReason.CUSTOM))
        // All fourteen world changes are cancelled, but the custom-reason spawn is allowed.
        assertEquals(List(14) { true } + false, changes)
        // Weather and thunder durations are pushed to Int.MAX_VALUE.
        assertEquals(listOf(Int.MAX_VALUE, Int.MAX_VALUE), listOf(world.weatherDuration, world.thunderDuration))

        // With true, ops are exempt, so everything Alice does is cancelled and nothing the op does
        // is.
        plugin.registerListener(WorldsInteractProtectListener(true))
        val op = BukkitHarness.join("Op").apply { op = true }
        assertEquals(List(11) { true }, interactions(BukkitHarness.join("Alice")))
        assertEquals(List(11) { false }, interactions(op))
        // Void damage passes; a mob's damage is cancelled
        assertEquals(listOf(false, true), cancelled(EntityDamageEvent(BukkitHarness.join("Bob"), DamageCause.VOID),
            EntityDamageEvent(null, DamageCause.FALL)))
        // With false, even the op is blocked.
        plugin.registerListener(WorldsInteractProtectListener(false))
        assertEquals(List(11) { true }, interactions(op))
    }
}
