// Stand-in for Minecraft 1.21.1: Enchantment, written from what the mod calls.
package net.minecraft.world.item.enchantment;

/** An enchantment; items carry it at a level (ItemStack.enchant). */
public class Enchantment {
}
