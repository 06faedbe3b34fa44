/*
 * Checks the Bukkit extension functions against the test harness server and its first world. fails
 * is shared by the Bukkit tests to expect an IllegalArgumentException with an exact message. fake
 * builds a proxy of any interface whose every method returns one given value, used as a plain
 * command sender or as a projectile with a chosen shooter. The tests cover location and block
 * strings, player and entity helpers, event helpers, colour codes and the sender-keyed locks.
 */
package s724lib.extension.bukkit

import java.lang.reflect.Proxy
import java.time.Duration
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld
import org.bukkit.entity.Projectile
import org.bukkit.event.*
import org.bukkit.event.block.Action
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent.DamageCause.PROJECTILE
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import org.bukkit.projectiles.ProjectileSource
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import s724lib.BukkitHarness
import s724lib.extension.CONSOLE_UUID
import s724lib.extension.GENERIC_UUID
import s724lib.util.bukkit.AsyncPlayerLockBukkit
import s724lib.util.bukkit.CooldownPlayerLockBukkit

/**
 * block must throw IllegalArgumentException, and its message must match exactly.
 */
fun fails(message: String, block: () -> Unit) =
    assertEquals(message, assertThrows(IllegalArgumentException::class.java, block).message)

class BukkitExtensionsTest {
    private val server = BukkitHarness.start()
    private val world = server.worlds[0]

    // Every method of the proxy, whatever it is called with, returns shooter (null by default), so
    // a projectile proxy reports shooter as its shooter.
    @Suppress("UNCHECKED_CAST")
    private fun <T> fake(type: Class<T>, shooter: Any? = null) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { _, _, _ -> shooter } as T

    @Test
    fun locationsAndBlocks() {
        val at = Location(world, 1.5, 64.0, -2.25, -90f, 10f)
        // The fields are world name, x, y, z, yaw and pitch joined by colons.
        assertEquals("world:1.5:64.0:-2.25:-90.0:10.0", at.serializeToString())
        assertEquals(at, deserializeLocation(server, at.serializeToString()))
        // The world name is matched ignoring case; the block form has integer coordinates and no
        // angles.
        val block = deserializeBlock(server, "WORLD:1:64:-3")
        assertEquals("world:1:64:-3", block.serializeToString())
        // center moves to the middle of the block: block 1:64:-3 gives 1.5, 64.5, -2.5.
        assertEquals(Location(world, 1.5, 64.5, -2.5), deserializeBlockW(world, block.serializeToStringW()).center())
        fails("Invalid location def (error #1): world") { deserializeLocation(server, "world") }
        fails("Invalid location def (w, error #1): 1:2:3:4:5:6") { deserializeLocation(server, "world:1:2:3:4:5:6") }
        fails("Invalid block def (w, error #1): 1:2") { deserializeBlock(server, "world:1:2") }
        // An unknown world fails through a null check, hence the generic message.
        fails("Required value was null.") { deserializeBlock(server, "nether:1:2:3") }

        val other = CraftWorld("other", null)
        // canReach allows exactly the given distance: 3 apart in x and 4 in y is 5, while 4.1 in y
        // is too far, and another world is never reachable; -2.25 lies in block -3, so z -2.0 is
        // another block.
        assertTrue(at.canReach(Location(world, 4.5, 68.0, -2.25), 5.0) && at.blockEquals(block.center()))
        assertFalse(at.canReach(Location(world, 4.5, 68.1, -2.25), 5.0) || at.canReach(Location(other, 1.5, 64.0, -2.25), 5.0)
            || at.blockEquals(Location(world, 1.5, 64.0, -2.0)))
        // Yaw is wrapped into 0 up to but not including 360: -90 gives 270, 450 gives 90, 360
        // gives 0.
        assertEquals(listOf(270f, 90f, 0f), listOf(-90f, 450f, 360f).map { at.withYaw(it).yawNormalized() })
    }

    @Test
    fun playersEntitiesAndEvents() {
        val pat = BukkitHarness.join("Pat")
        pat.fireTicks = 80
        pat.foodLevel = 3
        pat.addPotionEffect(PotionEffect(object : PotionEffectType() { override fun getName() = "SPEED" }))
        pat.healFull()
        pat.clearPotionEffects()
        assertEquals(listOf(20.0, 0, 20, 20f, 0), pat.run { listOf(health, fireTicks, foodLevel, saturation, activePotionEffects.size) })
        pat.itemInHand = ItemStack(Material.ARROW, 2)
        // In survival the arrow stack drops from 2 to 1; in creative useItemInHand leaves it.
        pat.useItemInHand()
        pat.gameMode = GameMode.CREATIVE
        pat.useItemInHand()
        assertEquals(1, pat.itemInHand.amount)
        // heal adds the amount and caps at full health: 20-15 is 5, 5+4 is 9, 9+40 is capped at
        // 20.
        assertEquals(listOf(5.0, 9.0, 20.0), listOf(-15.0, 4.0, 40.0).map { pat.heal(it); pat.health })
        // Killing twice is accepted and the player stays dead.
        repeat(2) { pat.kill() }
        assertTrue(pat.isDead)
        // uuid gives the player's own id, a fixed id for the console, and a generic id for any
        // other sender.
        assertEquals(listOf(pat.uniqueId, CONSOLE_UUID, GENERIC_UUID), listOf(pat, server.console, fake(CommandSender::class.java)).map { it.uuid() })

        // actualDamager is the projectile's shooter when that is an entity, and null for other
        // projectile sources.
        assertSame(pat, EntityDamageByEntityEvent(fake(Projectile::class.java, pat), pat, PROJECTILE).actualDamager)
        assertNull(EntityDamageByEntityEvent(fake(Projectile::class.java, object : ProjectileSource {}), pat, PROJECTILE).actualDamager)
        // Each Action maps to a left or right click, with PHYSICAL as neither.
        assertEquals(listOf("L", "R", "L", "R", ""), Action.values().map {
            PlayerInteractEvent(pat, it).run { (if (isLeftClick) "L" else "") + (if (isRightClick) "R" else "") }
        })

        val canceller = object : Listener {
            @EventHandler
            fun on(event: PlayerInteractEvent) { event.isCancelled = true }
        }
        server.pluginManager.registerEvents(canceller, BukkitHarness.plugin)
        // callCancellableEvent returns true only when no handler cancelled the event.
        fun call() = PlayerInteractEvent(pat, Action.PHYSICAL).let { server.pluginManager.callCancellableEvent(it, it) }
        assertFalse(call())
        canceller.unregister()
        assertTrue(call())
        // q translates only valid colour codes, ignoring case: "&z" and the trailing "&" stay,
        // "&L" becomes bold.
        assertEquals("§cHi &zx §l&", "&cHi &zx &L&".q())
    }

    @Test
    fun locksKeyedBySender() {
        val lou = BukkitHarness.join("Lou")
        val lock = AsyncPlayerLockBukkit()
        // The lock is keyed by the player's unique id, so membership can be checked by player or
        // by UUID.
        assertTrue(lock.tryLock(lou) && lou in lock && lock.isLocked(lou.uniqueId))
        assertFalse(lock.tryLock(lou) || server.console in lock)
        // Other senders share one key
        assertTrue(lock.tryLock(server.console) && lock.tryLock(fake(CommandSender::class.java)) && !lock.tryLock(fake(CommandSender::class.java)))

        val cooldown = CooldownPlayerLockBukkit(Duration.ofMinutes(1))
        // setUnderCooldown returns true when it starts a cooldown; the console is never under it
        // here.
        assertTrue(cooldown.setUnderCooldown(lou) && cooldown.isUnderCooldown(lou.uniqueId))
        assertFalse(cooldown.isUnderCooldown(server.console))
        cooldown.reset(lou)
        // After reset no time remains, which is reported as null.
        assertNull(cooldown.remaining(lou))
    }
}
