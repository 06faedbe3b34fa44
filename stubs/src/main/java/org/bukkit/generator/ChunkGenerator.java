// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit.generator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class ChunkGenerator {
    @Deprecated
    public byte[] generate(World world, Random random, int x, int z) {
        throw new UnsupportedOperationException("Custom generator is missing required method generate()");
    }

    /**
     * Always false here; Bukkit checks the highest block at x, z.
     */
    public boolean canSpawn(World world, int x, int z) {
        return false;
    }

    public List<BlockPopulator> getDefaultPopulators(World world) {
        return new ArrayList<>();
    }

    public Location getFixedSpawnLocation(World world, Random random) {
        return null;
    }
}
