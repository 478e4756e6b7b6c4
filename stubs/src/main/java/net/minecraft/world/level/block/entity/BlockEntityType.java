// Stand-in for Minecraft 1.21.1: BlockEntityType, written from what the mod calls.
package net.minecraft.world.level.block.entity;

/** A kind of block entity, registered in BuiltInRegistries.BLOCK_ENTITY_TYPE. */
public class BlockEntityType<T extends BlockEntity> {
}
