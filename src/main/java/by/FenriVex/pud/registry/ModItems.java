/*
 * Holds the suppliers for raw materials, radioactive foods and the radiation suit, all built when
 * ITEMS fires. Each food is a RadiationFoodItem whose FoodProperties carry nutrition, saturation
 * and a list of effects, each paired with a chance from 0 to 1. The suit pieces share one
 * ArmorMaterial that sets defence per slot, and each piece sets its own durability. The material's
 * repair ingredient reads RADIATION_INGOT only when asked, by which time items are registered.
 */
package by.FenriVex.pud.registry;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.item.RadiationFoodItem;
import by.FenriVex.pud.item.RadiationSuitItem;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers this mod's items under the "pu_dragon" namespace. The blocks' items are added to this
 * same register by ModBlocks.
 */
public class ModItems {

    /**
     * ModBlocks also adds its block items here when that class is first loaded. Where those items
     * fall among these entries, and so their place in the creative tab, depends on that moment.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "pu_dragon");

    // ==================== 材料 ====================
    public static final Supplier<Item> RAW_URANIUM = ITEMS.register("raw_uranium", () -> new Item(new Item.Properties()));
    public static final Supplier<Item> URANIUM_INGOT = ITEMS.register("uranium_ingot", () -> new Item(new Item.Properties()));
    public static final Supplier<Item> RADIATION_SHARD = ITEMS.register("radiation_shard", () -> new Item(new Item.Properties()));
    /**
     * Also the suit material's repair ingredient.
     */
    public static final Supplier<Item> RADIATION_INGOT = ITEMS.register("radiation_ingot", () -> new Item(new Item.Properties()));
    /**
     * stacksTo(1) limits the activator to one per slot. The other materials keep the default stack
     * size.
     */
    public static final Supplier<Item> RADIATION_ACTIVATOR = ITEMS.register("radiation_activator", () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * Also the creative tab's icon.
     */
    public static final Supplier<Item> PLUTONIUM_CRYSTAL = ITEMS.register("plutonium_crystal", () -> new Item(new Item.Properties()));

    // ==================== 放射性食物 ====================
    // The effects and durations are the ones the JEI pages list (20 ticks a second). All are always
    // edible. For a non-dragon, RadiationFoodItem clears these effects again and adds radiation.
    public static final Supplier<Item> URANIUM_COOKIE = ITEMS.register("uranium_cookie", () -> new RadiationFoodItem(
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).alwaysEdible()
                    .effect(() -> new MobEffectInstance(MobEffects.DIG_SPEED, 600, 0), 1.0F).build())));

    // 50% 概率发光
    public static final Supplier<Item> RADIATION_BERRY = ITEMS.register("radiation_berry", () -> new RadiationFoodItem(
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).alwaysEdible()
                    .effect(() -> new MobEffectInstance(MobEffects.GLOWING, 200, 0), 0.5F).build())));

    /**
     * Night vision lasts 600 ticks (30 s) at amplifier 0, which is level I, with chance 1.0 so it
     * is always applied.
     */
    public static final Supplier<Item> RADIATION_MUSHROOM = ITEMS.register("radiation_mushroom", () -> new RadiationFoodItem(
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2F).alwaysEdible()
                    .effect(() -> new MobEffectInstance(MobEffects.NIGHT_VISION, 600, 0), 1.0F).build())));

    /**
     * Gives the same glowing effect as the berry but always, not half the time, and more food: 3
     * nutrition, 0.6 saturation.
     */
    public static final Supplier<Item> GLOWING_CARROT = ITEMS.register("glowing_carrot", () -> new RadiationFoodItem(
            new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.6F).alwaysEdible()
                    .effect(() -> new MobEffectInstance(MobEffects.GLOWING, 200, 0), 1.0F).build())));

    public static final Supplier<Item> RADIATION_ESSENCE = ITEMS.register("radiation_essence", () -> new RadiationFoodItem(
            new Item.Properties().food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.1F).alwaysEdible()
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 0), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 0), 1.0F).build())));

    public static final Supplier<Item> RADIATION_APPLE = ITEMS.register("radiation_apple", () -> new RadiationFoodItem(
            new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.6F).alwaysEdible()
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 0), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 200, 1), 1.0F).build())));

    /**
     * The strongest food: 8 nutrition, resistance II and night vision for 60 s, regeneration III
     * (amplifier 2) for 20 s. Stacks to 1.
     */
    public static final Supplier<Item> PLUTONIUM_STEW = ITEMS.register("plutonium_stew", () -> new RadiationFoodItem(
            new Item.Properties().stacksTo(1).food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8F).alwaysEdible()
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1200, 1), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 400, 2), 1.0F)
                    .effect(() -> new MobEffectInstance(MobEffects.NIGHT_VISION, 1200, 0), 1.0F).build())));

    // ==================== 辐射防护服 ====================
    /**
     * RadiationSuitItem wraps this with Holder.direct, so it is not registered. Iron-like values.
     */
    public static final ArmorMaterial RADIATION_SUIT_MATERIAL = new ArmorMaterial(
            Map.of(ArmorItem.Type.BOOTS, 2, ArmorItem.Type.LEGGINGS, 5,
                    ArmorItem.Type.CHESTPLATE, 6, ArmorItem.Type.HELMET, 2),
            15, SoundEvents.ARMOR_EQUIP_IRON, () -> Ingredient.of(RADIATION_INGOT.get()),
            List.of(new ArmorMaterial.Layer(Pu_Dragon.res("radiation_suit"))), 1.0F, 0.0F);

    // Durability is 15 x the per-slot base 11/16/15/13; the chestplate's 240 is the figure
    // RadiationManager's wear comment uses.
    public static final Supplier<Item> RADIATION_HELMET = ITEMS.register("radiation_helmet",
            () -> new RadiationSuitItem(ArmorItem.Type.HELMET, new Item.Properties().durability(165)));
    /**
     * 240 = 15 x 16. Its defence of 6 comes from the material's CHESTPLATE entry.
     */
    public static final Supplier<Item> RADIATION_CHESTPLATE = ITEMS.register("radiation_chestplate",
            () -> new RadiationSuitItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(240)));
    /**
     * 225 = 15 x 15, defence 5.
     */
    public static final Supplier<Item> RADIATION_LEGGINGS = ITEMS.register("radiation_leggings",
            () -> new RadiationSuitItem(ArmorItem.Type.LEGGINGS, new Item.Properties().durability(225)));
    /**
     * 195 = 15 x 13, defence 2.
     */
    public static final Supplier<Item> RADIATION_BOOTS = ITEMS.register("radiation_boots",
            () -> new RadiationSuitItem(ArmorItem.Type.BOOTS, new Item.Properties().durability(195)));
}
