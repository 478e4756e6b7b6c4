// Stand-in for Minecraft 1.21.1: SoundSource, written from what the mod calls.
package net.minecraft.sounds;

/** The volume category a sound plays in. */
public enum SoundSource {
    /**
     * The game's enum has more categories.
     */
    PLAYERS
}
