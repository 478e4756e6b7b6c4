// Stand-in for Minecraft 1.21.1: BlockEntity, written from what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data kept at one block position (made by an EntityBlock when it is placed). */
public class BlockEntity {
    private final BlockPos worldPosition;
    private final BlockState blockState;

    /**
     * Minecraft's constructor also takes the BlockEntityType first.
     */
    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
}
