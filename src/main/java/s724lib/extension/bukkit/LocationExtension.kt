/*
 * Extension functions on Bukkit Location and Block for reach and block-equality checks, in-place
 * rotation setters, and a colon-separated text form. The serializeToString functions prefix the
 * world name to their W variant, and the deserialize functions split off that name, look the world
 * up on the server and pass the rest to the matching W function. Each serializer must therefore be
 * read back by its paired deserializer.
 */
package s724lib.extension.bukkit

import org.bukkit.Location
import org.bukkit.Server
import org.bukkit.World
import org.bukkit.block.Block

/**
 * Compares squared distance with radius squared, so no square root is taken. Locations in
 * different worlds never reach. For example, points 3 and 4 apart on two axes are at distance 5,
 * so with radius 5 the check is 25 <= 25, which is true.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Location.canReach(l2: Location, radius: Double): Boolean =
        this.world == l2.world && this.distanceSquared(l2) <= radius*radius

inline fun Location.blockEquals(other: Location): Boolean =
        this.world == other.world && this.blockX == other.blockX &&
                this.blockY == other.blockY && this.blockZ == other.blockZ

/**
 * Mutates the receiver and returns that same object, so chaining also changes the caller's
 * location.
 */
inline fun Location.withYaw(yaw: Float): Location {
    this.yaw = yaw
    return this
}

inline fun Location.withPitch(pitch: Float): Location {
    this.pitch = pitch
    return this
}

/**
 * Kotlin's % keeps the sign of the dividend, so a negative remainder is shifted up once. For
 * example, -90 gives 270 and 450 gives 90.
 */
fun Location.yawNormalized(): Float {
    var yw = this.yaw

    yw %= 360f
    if(yw < 0f) yw += 360f

    return yw
}

fun Location.serializeToString(): String =
        this.world.name + ":" + this.serializeToStringW()

fun Location.serializeToStringW(): String =
        this.x.toString() + ":" + this.y + ":" + this.z + ":" + this.yaw + ":" + this.pitch

fun deserializeLocation(server: Server, def: String): Location {
    // limit = 2 splits only at the first colon, so the coordinates stay together for
    // deserializeLocationW.
    val splitted = def.split(':', limit = 2)
    if(splitted.size != 2) throw IllegalArgumentException("Invalid location def (error #1): $def")

    // An unknown world name makes requireNotNull throw IllegalArgumentException.
    val world = requireNotNull(server.getWorld(splitted[0]))

    return deserializeLocationW(world, splitted[1])
}

fun deserializeLocationW(world: World, def: String): Location {
    // limit = 6 puts any extra field into a sixth element, so the size check rejects it. For
    // example, "1:2:3:4:5:6" throws. Non-numeric fields throw NumberFormatException.
    val splitted = def.split(':', limit = 6)
    if(splitted.size != 5) throw IllegalArgumentException("Invalid location def (w, error #1): $def")

    val x = splitted[0].toDouble()
    val y = splitted[1].toDouble()
    val z = splitted[2].toDouble()
    val yaw = splitted[3].toFloat()
    val pitch = splitted[4].toFloat()

    return Location(world, x, y, z, yaw, pitch)
}

/**
 * Adds 0.5 on each axis, so block (10, 64, -3) gives (10.5, 64.5, -2.5). Yaw and pitch are left at
 * zero.
 */
inline fun Block.center(): Location =
        Location(this.world, x +0.5, y +0.5, z +0.5)

fun Block.serializeToString(): String =
        this.world.name + ":" + this.serializeToStringW()

fun Block.serializeToStringW(): String =
        this.x.toString() + ":" + this.y + ":" + this.z

fun deserializeBlock(server: Server, def: String): Block {
    val splitted = def.split(':', limit = 2)
    if(splitted.size != 2) throw IllegalArgumentException("Invalid block def (error #1): $def")

    val world = requireNotNull(server.getWorld(splitted[0]))

    return deserializeBlockW(world, splitted[1])
}

fun deserializeBlockW(world: World, def: String): Block {
    // limit = 4 lets the size check reject a fourth field, just as in deserializeLocationW.
    val splitted = def.split(':', limit = 4)
    if(splitted.size != 3) throw IllegalArgumentException("Invalid block def (w, error #1): $def")

    val x = splitted[0].toInt()
    val y = splitted[1].toInt()
    val z = splitted[2].toInt()

    return world.getBlockAt(x, y, z)
}
