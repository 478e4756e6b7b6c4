// Stand-in for Minecraft 1.21.1: ParticleOptions, written from what the mod calls.
package net.minecraft.core.particles;

/** What a particle is spawned with: at least its type. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
