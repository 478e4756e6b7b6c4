// Stand-in for NeoForge 21.1: KeyConflictContext, written from what the mod calls.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

/** When a key mapping counts as held: always, or only in the world with no screen open. */
public enum KeyConflictContext {
    /**
     * NeoForge also has a GUI context, which is absent from this stub.
     */
    UNIVERSAL, IN_GAME;

    public boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        return this == UNIVERSAL || mc == null || mc.screen == null;
    }
}
