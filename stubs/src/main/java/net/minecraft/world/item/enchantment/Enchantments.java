// Stand-in for Minecraft 1.21.1: Enchantments, written from what the mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the enchantments the mod reads; each is registered (minecraft:<name>) when this class loads. */
public class Enchantments {
    public static final ResourceKey<Enchantment> SILK_TOUCH = register("silk_touch");
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune");

    private static ResourceKey<Enchantment> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", name);
        // This registers an entry too. The game's Enchantments only creates the key, and
        // enchantments load from data packs.
        Registry.register(BuiltInRegistries.ENCHANTMENT, id, new Enchantment());
        return ResourceKey.create(Registries.ENCHANTMENT, id);
    }
}
