// Stand-in for Minecraft 1.21.1: AttributeModifier, written from what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

/** A change to an attribute's value, known by its id; one modifier per id on each attribute. */
public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        /** amount is added to the base value */
        ADD_VALUE,
        /** amount times the base value is added */
        ADD_MULTIPLIED_BASE,
        /** the total is multiplied by (1 + amount) */
        ADD_MULTIPLIED_TOTAL
    }
}
