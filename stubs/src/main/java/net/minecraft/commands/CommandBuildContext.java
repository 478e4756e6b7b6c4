// Stand-in for Minecraft 1.21.1: CommandBuildContext, written from what the mod calls.
package net.minecraft.commands;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** What argument types may look up while commands are built: here, the item registry. */
public class CommandBuildContext {
    /**
     * Ignores feature flags, which Minecraft uses to filter items.
     */
    public Optional<Item> lookupItem(ResourceLocation id) {
        return BuiltInRegistries.ITEM.getOptional(id);
    }
}
