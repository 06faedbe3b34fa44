package s724lib.extension.bukkit

import org.bukkit.entity.LivingEntity

fun LivingEntity.heal(amount: Double) {
    // Capped at maxHealth; a negative amount can still lower health.
    health = (health + amount).coerceAtMost(maxHealth)
}

fun LivingEntity.kill() {
    if (health > 0) { // kill can be used on dead entities
        health = 0.0
    }
}
