// Stand-in for Minecraft 1.21.1: SoundEvent, a sound that can be played, named by its id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) { this.location = location; }

    public ResourceLocation getLocation() { return location; }

    @Override public String toString() { return "SoundEvent{" + location + "}"; }
}
