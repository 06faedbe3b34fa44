/*
 * Server- and world-level helpers for broadcasting, looking up names and UUIDs, and preparing
 * worlds for minigames. prepareForMinigames sets per-world rules, then hands time and weather to
 * setTimeExt and resetWeather. Those fan out to each world loaded at call time, so worlds created
 * afterwards are not touched.
 */
package s724lib.extension.bukkit

import java.util.UUID

import org.bukkit.Difficulty
import org.bukkit.Server
import org.bukkit.Sound
import org.bukkit.World
import org.bukkit.WorldCreator
import org.bukkit.WorldType
import org.bukkit.entity.Player

import s724lib.extension.CONSOLE_UUID
import s724lib.extension.GENERIC_UUID
import s724lib.util.bukkit.minigames.VoidChunkGenerator

fun Server.broadcast(message: String) {
    consoleSender.sendMessage(message)
    for(p in onlinePlayers) p.sendMessage(message)
}

/**
 * Scans online players in order and returns the first case-insensitive match, or null if no online
 * player matches.
 */
fun Server.getPlayerIgnoreCase(username: String): Player? {
    var ret: Player? = null

    for(p in onlinePlayers)
        if(p.name.equals(username, true)) {
            ret = p
            break
        }

    return ret
}

/**
 * The two shared constants map to fixed labels before any offline-player lookup is made.
 */
fun Server.toUsername(uuid: UUID): String = when(uuid) {
    CONSOLE_UUID -> "Console"
    GENERIC_UUID -> "UNKNOWN"
    else -> this.getOfflinePlayer(uuid)?.name ?: "?????"
}

fun Server.toUUID(username: String): UUID? = this.getOfflinePlayer(username)?.uniqueId

fun Server.prepareForMinigames(timeExt: Long = -6000L, resetWeather: Boolean) {
    this.idleTimeout = 0
    this.spawnRadius = 0

    for(w in this.worlds) {
        w.setPVP(true)
        w.difficulty = Difficulty.NORMAL

        w.setGameRuleValue("doMobSpawning", false.toString())
        w.setGameRuleValue("spectatorsGenerateChunks", false.toString())
    }
    this.setTimeExt(timeExt)
    if(resetWeather) this.resetWeather()
}

/**
 * Uses the void generator, no structures and a fixed seed of 0, and returns createWorld's result.
 */
fun Server.createVoidWorld(name: String) = this.createWorld(
        WorldCreator(name)
                .type(WorldType.NORMAL)
                .environment(World.Environment.NORMAL)
                .generator(VoidChunkGenerator)
                .generateStructures(false)
                .seed(0L)
)

fun Server.setTimeExt(time: Long = -6000L) {
    for(w in this.worlds) w.setTimeExt(time)
}

fun World.setTimeExt(time: Long = -6000L) {
    // The sign of time selects whether the daylight cycle runs, and its absolute value is the time
    // set. For example, -6000 freezes the world at 6000, 6000 sets 6000 with the cycle running,
    // and 0 counts as running.
    this.setGameRuleValue("doDaylightCycle", (time >= 0L).toString())
    this.time = Math.abs(time)
}

fun Server.resetWeather() {
    for(w in this.worlds) w.resetWeather()
}

fun World.resetWeather() {
    this.setStorm(false)
    // Durations of Int.MAX_VALUE keep the cleared weather from changing back soon.
    this.weatherDuration = Int.MAX_VALUE

    this.isThundering = false
    this.thunderDuration = Int.MAX_VALUE
}

fun Server.broadcastSound(sound: Sound, volume: Float, pitch: Float) {
    for(p in onlinePlayers)
        // Each player hears the sound at their own location.
        p.playSound(p.location, sound, volume, pitch)
}
