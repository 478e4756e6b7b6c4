// Stand-in for Minecraft 1.21.1: CameraType, written from what the mod calls.
package net.minecraft.client;

/** Where the camera sits: in the player's eyes, or behind / in front of the player. */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean isFirstPerson() { return this == FIRST_PERSON; }

    public CameraType cycle() { return values()[(ordinal() + 1) % values().length]; }
}
