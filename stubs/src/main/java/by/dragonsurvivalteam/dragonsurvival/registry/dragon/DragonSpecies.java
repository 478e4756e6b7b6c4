// Stand-in for Dragon Survival: DragonSpecies, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.registry.dragon;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A dragon species. Species are data in Dragon Survival; here an id becomes a species the first
 * time a player is given it, so any mod's species id can be chosen.
 */
public class DragonSpecies {
    public static final ResourceKey<Registry<DragonSpecies>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("dragonsurvival", "dragon_species"));
    public static final Registry<DragonSpecies> REGISTRY = new Registry<>(REGISTRY_KEY);

    public static synchronized Holder<DragonSpecies> holder(ResourceLocation id) {
        return REGISTRY.getHolder(id).<Holder<DragonSpecies>>map(h -> h).orElseGet(() -> REGISTRY.registerForHolder(id, new DragonSpecies()));
    }

    @Override
    public String toString() {
        return "DragonSpecies[" + REGISTRY.getKey(this) + "]";
    }
}
