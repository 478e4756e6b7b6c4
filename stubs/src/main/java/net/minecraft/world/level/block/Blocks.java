// Stand-in for Minecraft 1.21.1: Blocks, written from what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** The vanilla blocks the mod names, registered as minecraft:<name> when this class loads. */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6f)));
    public static final Block GRANITE = register("granite", new Block(Properties.of().strength(1.5f, 6f)));
    public static final Block DIORITE = register("diorite", new Block(Properties.of().strength(1.5f, 6f)));
    public static final Block ANDESITE = register("andesite", new Block(Properties.of().strength(1.5f, 6f)));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().strength(3f, 6f)));
    public static final Block TUFF = register("tuff", new Block(Properties.of().strength(1.5f, 6f)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2f, 6f)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6f)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1f, 3600000f)));
    /**
     * Water, fire and soul fire are plain Blocks here, while Minecraft makes them LiquidBlock,
     * FireBlock and SoulFireBlock.
     */
    public static final Block WATER = register("water", new Block(Properties.of().strength(100f).noCollission()));
    public static final Block FIRE = register("fire", new Block(Properties.of().strength(0f).noCollission()));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(Properties.of().strength(0f).noCollission()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5f)));

    public static final Block COAL_ORE = ore("coal_ore", 3f);
    public static final Block IRON_ORE = ore("iron_ore", 3f);
    public static final Block COPPER_ORE = ore("copper_ore", 3f);
    public static final Block GOLD_ORE = ore("gold_ore", 3f);
    public static final Block REDSTONE_ORE = ore("redstone_ore", 3f);
    public static final Block LAPIS_ORE = ore("lapis_ore", 3f);
    public static final Block DIAMOND_ORE = ore("diamond_ore", 3f);
    public static final Block EMERALD_ORE = ore("emerald_ore", 3f);
    public static final Block DEEPSLATE_COAL_ORE = ore("deepslate_coal_ore", 4.5f);
    public static final Block DEEPSLATE_IRON_ORE = ore("deepslate_iron_ore", 4.5f);
    public static final Block DEEPSLATE_GOLD_ORE = ore("deepslate_gold_ore", 4.5f);
    public static final Block DEEPSLATE_REDSTONE_ORE = ore("deepslate_redstone_ore", 4.5f);
    public static final Block DEEPSLATE_LAPIS_ORE = ore("deepslate_lapis_ore", 4.5f);
    public static final Block DEEPSLATE_DIAMOND_ORE = ore("deepslate_diamond_ore", 4.5f);
    public static final Block DEEPSLATE_EMERALD_ORE = ore("deepslate_emerald_ore", 4.5f);
    public static final Block NETHER_GOLD_ORE = ore("nether_gold_ore", 3f);
    public static final Block NETHER_QUARTZ_ORE = ore("nether_quartz_ore", 3f);
    public static final Block ANCIENT_DEBRIS = ore("ancient_debris", 30f);

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
    }

    /** An ore block, also put in the common tag c:ores. */
    private static Block ore(String name, float hardness) {
        // Ores here never call requiresCorrectToolForDrops, unlike Minecraft's. Ancient debris
        // gets resistance 3 here, where Minecraft gives it 1200.
        Block block = register(name, new Block(Properties.of().strength(hardness, 3f)));
        // The tag is filled in code when this class loads. In Minecraft, block tags such as c:ores
        // come from data packs.
        BuiltInRegistries.BLOCK.addToTag(TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores")), block);
        return block;
    }
}
