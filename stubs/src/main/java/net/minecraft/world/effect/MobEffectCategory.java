// Stand-in for Minecraft 1.21.1: MobEffectCategory, written from what the mod calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
