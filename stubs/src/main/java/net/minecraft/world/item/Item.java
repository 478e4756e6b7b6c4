// Stand-in for Minecraft 1.21.1: Item, written from what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final FoodProperties food;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
    }

    @Override public Item asItem() { return this; }

    public int getMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    /** What eating it gives, or null when it is not food. */
    public FoodProperties getFoodProperties() { return food; }

    /** "item.<namespace>.<path>" (for the block's item: "block.<namespace>.<path>"). */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        String kind = this instanceof BlockItem ? "block" : "item";
        return id == null ? kind + ".unregistered" : kind + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** Whether the stack glints as if enchanted. */
    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }

    /**
     * The end of using the item (eating food): each food effect is given with its chance and one item
     * is used up (not in creative). Returns what is left in the hand.
     */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The game eats through LivingEntity.eat. Here no nutrition or saturation reaches the
        // eater and no eating sound plays; only the effects and the count change.
        if (food == null) return stack;
        if (!level.isClientSide()) {
            for (FoodProperties.PossibleEffect e : food.effects()) {
                if (level.random.nextFloat() < e.probability()) entity.addEffect(e.effect());
            }
        }
        if (!(entity instanceof Player p && p.isCreative())) stack.shrink(1);
        return stack;
    }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        FoodProperties food;

        public Properties stacksTo(int size) {
            if (maxDamage > 0) throw new IllegalStateException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }
        /** Damageable: this many uses, and it stacks to 1. */
        public Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }
        public Properties food(FoodProperties food) {
            this.food = food;
            return this;
        }
    }
}
