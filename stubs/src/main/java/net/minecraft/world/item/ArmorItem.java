// Stand-in for Minecraft 1.21.1: ArmorItem, written from what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

/** A piece of armor of some material, worn in the slot its type names. */
public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() { return type; }

    public enum Type {
        HELMET, CHESTPLATE, LEGGINGS, BOOTS
    }
}
