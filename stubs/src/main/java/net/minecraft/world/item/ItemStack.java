// Stand-in for Minecraft 1.21.1: ItemStack, written from what the mod calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

/** A count of one item, with its wear (damage) and enchantments. Empty when it has no item or count. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    /** What an empty stack holds (the game's minecraft:air item), so getItem() is never null. */
    private static final Item AIR = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", "air"), new Item(new Item.Properties()));

    private final Item item;
    private int count;
    private int damage;
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || count <= 0; }
    /** The item, or null for an empty stack. */
    public Item getItem() { return isEmpty() ? AIR : item; }
    public boolean is(Item other) { return !isEmpty() && item == other; }

    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void shrink(int n) { setCount(count - n); }
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getMaxStackSize(); }

    // ---- wear ----
    public int getMaxDamage() { return isEmpty() ? 0 : item.getMaxDamage(); }
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public int getDamageValue() { return damage; }

    /** Wears the stack by amount (not for creative players); at full wear one item breaks. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0) return;
        if (entity instanceof Player p && p.isCreative()) return;
        // The full amount is added here. The game first lets Unbreaking reduce it, and plays break
        // effects when the item breaks.
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    // ---- enchantments ----
    public void enchant(Holder<Enchantment> enchantment, int level) {
        // The level is replaced, and the enchantment is dropped at 0 or below. The game keeps the
        // higher of the old and new level and ignores levels under 1.
        if (level <= 0) enchantments.remove(enchantment);
        else enchantments.put(enchantment, level);
    }
    public int getEnchantmentLevel(Holder<Enchantment> enchantment) { return enchantments.getOrDefault(enchantment, 0); }
    public boolean isEnchanted() { return !enchantments.isEmpty(); }

    public Component getHoverName() {
        return isEmpty() ? Component.translatable("block.minecraft.air") : Component.translatable(item.getDescriptionId());
    }

    @Override public String toString() { return getCount() + " " + (isEmpty() ? "air" : item); }
}
