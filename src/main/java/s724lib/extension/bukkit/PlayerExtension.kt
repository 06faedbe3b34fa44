/*
 * Helpers that map a command sender to a UUID and adjust a player's health, effects and held item.
 * Non-player senders map to the shared CONSOLE_UUID and GENERIC_UUID constants.
 */
package s724lib.extension.bukkit

import java.util.UUID

import org.bukkit.GameMode
import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.command.RemoteConsoleCommandSender
import org.bukkit.entity.Player

import s724lib.extension.CONSOLE_UUID
import s724lib.extension.GENERIC_UUID

/**
 * The local and remote consoles share CONSOLE_UUID. Every other non-player sender gets
 * GENERIC_UUID.
 */
inline fun CommandSender.uuid(): UUID = when {
    this is Player -> this.uniqueId
    this is ConsoleCommandSender || this is RemoteConsoleCommandSender -> CONSOLE_UUID
    else -> GENERIC_UUID
}

fun Player.healFull() {
    this.isHealthScaled = false
    // The maximum is reset before health is set, so the player is filled to the reset maximum.
    this.resetMaxHealth()
    this.health = this.maxHealth
    this.fireTicks = 0
    this.foodLevel = 20
    this.saturation = 20f
    this.exhaustion = 0f
}

@Suppress("DEPRECATION")
fun Player.clearPotionEffects() {
    for(p in this.activePotionEffects) this.removePotionEffect(p.type)
}

@Suppress("DEPRECATION")
fun Player.useItemInHand() {
    // Creative players keep the item. Otherwise the decremented stack is written back through the
    // setter.
    if(this.gameMode != GameMode.CREATIVE)
        this.itemInHand = this.itemInHand.apply {
            this.amount = this.amount - 1
        }
}
