// Stand-in for Minecraft 1.21.1: Block, written from what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    /** setBlock flags: 1 tells neighbours, 2 sends the change to clients. */
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private final BlockState defaultState = new BlockState(this);

    public Block(BlockBehaviour.Properties properties) { super(properties); }

    public BlockState defaultBlockState() { return defaultState; }
    public BlockBehaviour.Properties properties() { return properties; }

    /** The block's item (its BlockItem), or null when it has none. */
    @Override public Item asItem() { return BlockItem.byBlock(this); }

    /**
     * Gives the bare id, such as minecraft:stone, where Minecraft's Block gives
     * Block{minecraft:stone}.
     */
    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
