// Stand-in for Minecraft 1.21.1: SpriteSet, written from what the mod calls.
package net.minecraft.client.particle;

import java.util.Random;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The textures listed in a particle type's definition (assets/<ns>/particles/<name>.json). */
public interface SpriteSet {
    /** The sprite for this point of a particle's life: the first at age 0, the last at the end. */
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(Random random);
}
