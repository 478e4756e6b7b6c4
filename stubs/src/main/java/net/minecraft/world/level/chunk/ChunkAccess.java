// Stand-in for Minecraft 1.21.1: ChunkAccess, written from what the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** A 16 x 16 column of a level. */
public class ChunkAccess {
    private final Level level;
    private final int chunkX, chunkZ;

    public ChunkAccess(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    public int getMaxBuildHeight() { return level.getMaxBuildHeight(); }

    @Override public String toString() { return "Chunk[" + chunkX + ", " + chunkZ + "]"; }
}
