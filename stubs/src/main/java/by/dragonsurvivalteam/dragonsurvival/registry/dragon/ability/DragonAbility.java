// Stand-in for Dragon Survival: DragonAbility, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** An ability a dragon casts; its activation says how many ticks the cast takes. */
public class DragonAbility {
    public static final ResourceKey<Registry<DragonAbility>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("dragonsurvival", "dragon_ability"));

    public record Activation(int castTime) {
        public int getCastTime(int level) {
            return castTime;
        }
    }

    private final Activation activation;

    public DragonAbility(int castTime) {
        this.activation = new Activation(Math.max(0, castTime));
    }

    public Activation activation() {
        return activation;
    }
}
