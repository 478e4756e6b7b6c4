// Stand-in for Minecraft 1.21.1: SimpleParticleType, written from what the mod calls.
package net.minecraft.core.particles;

/** A particle type with no options: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    /**
     * The flag is kept on this subclass, whereas the real game stores it on ParticleType itself.
     */
    private final boolean overrideLimiter;

    public SimpleParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }

    /** Whether it is shown even when the client's particle setting would drop it. */
    public boolean getOverrideLimiter() { return overrideLimiter; }

    @Override
    public SimpleParticleType getType() { return this; }
}
