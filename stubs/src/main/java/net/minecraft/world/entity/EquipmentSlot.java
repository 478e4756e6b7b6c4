// Stand-in for Minecraft 1.21.1: EquipmentSlot, written from what the mod calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    /**
     * Vanilla also has a BODY slot.
     */
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
