// Stand-in for Minecraft 1.21.1: MobCategory, written from what the mod calls.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Vanilla has more categories (ambient, water and axolotl ones).
     */
    MONSTER, CREATURE, MISC
}
