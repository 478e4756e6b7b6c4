/*
 * Registers three parameterless particle types: glow, burst and fume. Passing false to
 * SimpleParticleType means they do not override the client's particle limiter. A
 * SimpleParticleType is itself particle options, so each can be spawned by passing the type
 * directly.
 */
package by.FenriVex.pud.registry;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers this mod's particle types. Their providers are set up on the client by
 * ModParticleFactories, and their textures are listed in assets/pu_dragon/particles/.
 */
public class ModParticles {

    /**
     * Entries stay unbound until the particle-type registry fires.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(Registries.PARTICLE_TYPE, "pu_dragon");

    // 辐射微光
    public static final Supplier<SimpleParticleType> RADIATION_GLOW = PARTICLES.register("radiation_glow", () -> new SimpleParticleType(false));

    // 辐射爆发
    public static final Supplier<SimpleParticleType> RADIATION_BURST = PARTICLES.register("radiation_burst", () -> new SimpleParticleType(false));

    // 辐射烟雾
    public static final Supplier<SimpleParticleType> RADIATION_FUME = PARTICLES.register("radiation_fume", () -> new SimpleParticleType(false));
}
