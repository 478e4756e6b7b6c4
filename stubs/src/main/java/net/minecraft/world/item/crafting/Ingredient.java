// Stand-in for Minecraft 1.21.1: Ingredient, written from what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A set of items a recipe or repair slot accepts. */
public class Ingredient {
    private final List<Item> items;

    private Ingredient(List<Item> items) { this.items = items; }

    public static Ingredient of(Item... items) { return new Ingredient(List.of(items)); }

    /**
     * With no items nothing matches here, whereas the game's empty Ingredient matches empty
     * stacks.
     */
    public boolean test(ItemStack stack) { return stack != null && items.contains(stack.getItem()); }
}
