// Stand-in for Minecraft 1.21.1: MultiBufferSource, written from what the mod calls.
package net.minecraft.client.renderer;

/** Handed to entity renderers; the mod's renderers draw through Tesselator instead. */
public interface MultiBufferSource {
}
