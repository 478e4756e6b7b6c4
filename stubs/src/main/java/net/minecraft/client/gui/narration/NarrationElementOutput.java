// Stand-in for Minecraft 1.21.1: NarrationElementOutput, written from what the mod calls.
package net.minecraft.client.gui.narration;

/** Where a widget puts what a screen reader says about it; the mod's widgets put nothing. */
public interface NarrationElementOutput {
}
