// Stand-in for Dragon Survival: DragonAbilityInstance, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability;

import java.util.function.IntSupplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A player's copy of an ability: which one, its level, and how far the current cast has run. */
public class DragonAbilityInstance {
    private final ResourceKey<DragonAbility> key;
    private final DragonAbility ability;
    private final int level;
    private final IntSupplier currentTick;

    public DragonAbilityInstance(ResourceKey<DragonAbility> key, DragonAbility ability, int level, IntSupplier currentTick) {
        this.key = key;
        this.ability = ability;
        this.level = level;
        this.currentTick = currentTick;
    }

    public DragonAbility value() {
        return ability;
    }

    public ResourceKey<DragonAbility> key() {
        return key;
    }

    public ResourceLocation location() {
        return key.location();
    }

    public int level() {
        return level;
    }

    /** Ticks since the current cast began; 0 when not casting. */
    public int getCurrentTick() {
        return currentTick.getAsInt();
    }
}
