/*
 * Defines a slow, long-lived smoke particle and its provider. Spawn motion decays gently through
 * friction. Each tick grows the quad by 1%, fades alpha linearly from 0.6 to zero across the
 * lifetime and picks the sprite frame by age.
 */
package by.FenriVex.pud.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * 辐射烟雾粒子：暗绿色烟雾，缓慢扩散变大并淡出。
 * Rises from radioactive blocks and sinks after an overload ends, following the spawn motion.
 */
public class RadiationFumeParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected RadiationFumeParticle(ClientLevel level, double x, double y, double z,
                                    double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        // Lives 40 to 69 ticks, the longest of the three radiation particles.
        this.lifetime = 40 + this.random.nextInt(30);
        this.gravity = 0.0f;
        // At 0.96 per tick, about 13% of the spawn speed is left after 50 ticks, so the fume keeps
        // drifting for most of its life.
        this.friction = 0.96f;
        this.hasPhysics = false;
        this.quadSize = 0.2f + this.random.nextFloat() * 0.15f;
        this.setColor(0.35f, 0.55f, 0.3f);
        this.setAlpha(0.6f);
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.isAlive()) return;
        // 烟雾逐渐扩散：每 tick 变大 1%
        this.quadSize *= 1.01f;
        // Alpha scales from the 0.6 set at spawn. For example, halfway through life it is 0.3, and
        // it reaches 0 at the end.
        this.setAlpha(0.6f * (1.0f - (float) this.age / this.lifetime));
        this.setSpriteFromAge(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new RadiationFumeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
