// Stand-in for Minecraft 1.21.1: EntityBlock, a block that keeps a BlockEntity where it is placed.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /**
     * Minecraft's EntityBlock also has default ticker and listener methods.
     */
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
