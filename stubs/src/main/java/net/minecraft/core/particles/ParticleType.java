// Stand-in for Minecraft 1.21.1: ParticleType, written from what the mod calls.
package net.minecraft.core.particles;

/** A kind of particle, registered in BuiltInRegistries.PARTICLE_TYPE. */
public class ParticleType<T extends ParticleOptions> {
}
