// Stand-in for Minecraft 1.21.1: ItemLike, the things an ItemStack can be made of.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** The item, or null when there is none (for example a block with no item form). */
    Item asItem();
}
