/*
 * Declares five blocks through a deferred register: two uranium ores, a radiation ore, radiation
 * dirt and a portal frame. Each goes through register, which also queues a BlockItem of the same
 * name. The suppliers passed in are not run here; blocks and items are created only when their
 * registers fire. Because every block adds an entry to ModItems.ITEMS, both registers must be
 * attached for the block items to exist.
 */
package by.FenriVex.pud.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers this mod's blocks under the "pu_dragon" namespace, each with a block item of the same
 * name in ModItems.ITEMS so that new ItemStack(block) has an item.
 */
public class ModBlocks {

    /**
     * Each holder this register returns has no value until the block registry fires, so get() must
     * not be called on it during class loading.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "pu_dragon");

    // 铀矿石
    public static final Supplier<Block> URANIUM_ORE = register("uranium_ore",
            () -> new Block(BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops()));

    // 深层铀矿石 — 比普通铀矿石更硬
    public static final Supplier<Block> DEEPSLATE_URANIUM_ORE = register("deepslate_uranium_ore",
            () -> new Block(BlockBehaviour.Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops()));

    // 辐射矿石
    public static final Supplier<Block> RADIATION_ORE = register("radiation_ore",
            () -> new Block(BlockBehaviour.Properties.of().strength(4.0F, 4.0F).requiresCorrectToolForDrops()));

    // 辐射泥土
    public static final Supplier<Block> RADIATION_DIRT = register("radiation_dirt",
            () -> new Block(BlockBehaviour.Properties.of().strength(0.5F, 0.5F)));

    // 辐射门户框架
    public static final Supplier<Block> RADIATION_PORTAL_FRAME = register("radiation_portal_frame",
            () -> new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops()));

    /**
     * The item's supplier reads the block's holder, so it must run after the blocks are registered.
     */
    private static Supplier<Block> register(String name, Supplier<Block> block) {
        // The block supplier is kept, not called: the block is built only when the block registry
        // fires.
        Supplier<Block> holder = BLOCKS.register(name, block);
        // The item registers under the same name, so both ids match, e.g. pu_dragon:uranium_ore.
        // The lambda captures the holder, not the block.
        ModItems.ITEMS.register(name, () -> new BlockItem(holder.get(), new Item.Properties()));
        // Returning the holder lets callers read the block later, once it is registered.
        return holder;
    }
}
