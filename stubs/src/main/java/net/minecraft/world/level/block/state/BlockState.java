// Stand-in for Minecraft 1.21.1: BlockState, written from what the mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** A block as placed in a level. This stand-in's blocks have no properties, so each block has one state. */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block.properties().isAir; }
    /** Whether entities and rays collide with it. */
    public boolean isSolid() { return block.properties().hasCollision; }
    /** Seconds-ish hardness; negative for unbreakable blocks such as bedrock. */
    public float getDestroySpeed(Level level, BlockPos pos) { return block.properties().destroyTime; }

    @Override public String toString() { return "Block{" + block + "}"; }
}
