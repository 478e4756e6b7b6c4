// Stand-in for Minecraft 1.21.1: BlockItem, written from what the mod calls.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.Block;

/** The item form of a block; byBlock finds it, so new ItemStack(block) has an item. */
public class BlockItem extends Item {
    private static final Map<Block, BlockItem> BY_BLOCK = new ConcurrentHashMap<>();
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        // Recorded as soon as the item is built, whereas the game fills its block-to-item map only
        // when the item is registered.
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    /** The block's item, or null when the block has none. */
    public static BlockItem byBlock(Block block) { return BY_BLOCK.get(block); }
}
