// Stand-in for Minecraft 1.21.1: TextureAtlasSprite, written from what the mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** One texture of the particle atlas, known by name (no pixels are loaded). */
public class TextureAtlasSprite {
    private final ResourceLocation name;

    /**
     * Only a name here; a vanilla sprite also has its atlas UVs and pixel contents.
     */
    public TextureAtlasSprite(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    @Override
    public String toString() { return name.toString(); }
}
