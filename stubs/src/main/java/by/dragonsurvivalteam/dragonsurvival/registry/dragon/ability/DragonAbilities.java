// Stand-in for Dragon Survival: DragonAbilities, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DragonAbilities {
    public static ResourceKey<DragonAbility> key(ResourceLocation id) {
        return ResourceKey.create(DragonAbility.REGISTRY_KEY, id);
    }
}
