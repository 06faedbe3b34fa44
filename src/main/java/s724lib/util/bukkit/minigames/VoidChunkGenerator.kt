/*
 * Produces an empty world. Every chunk is given the same all-zero block array, no populators run,
 * and the spawn is fixed at height 128 above the origin.
 */
package s724lib.util.bukkit.minigames

import java.util.Random

import org.bukkit.Location
import org.bukkit.World
import org.bukkit.generator.BlockPopulator
import org.bukkit.generator.ChunkGenerator

/**
 * Void  world.
 */
object VoidChunkGenerator : ChunkGenerator()
{
    /**
     * Shared by every chunk and never written by this code.
     */
    private val VOID = ByteArray(32768)

    override fun generate(world: World, random: Random, chunkx: Int, chunkz: Int) = VOID
    override fun getDefaultPopulators(world: World) = listOf<BlockPopulator>()
    override fun canSpawn(world: World, x: Int, z: Int) = true
    override fun getFixedSpawnLocation(world: World, random: Random) = Location(world, 0.0, 128.0, 0.0)
}
