/*
 * Defines the short-lived burst spark particle and the provider that builds it from a sprite set.
 * The constructor picks a random lifetime and size and fixes the colour and motion damping. Each
 * tick, after the base update, size and alpha shrink in step with the remaining life and the
 * sprite frame advances by age.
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
 * 辐射爆发粒子：短命的黄绿色火花，迅速减速并缩小。
 * Sent by the server for hits, breath impacts and charge bursts, usually with an outward speed.
 */
public class RadiationBurstParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    /**
     * Kept so the shrink in tick() scales from this particle's own random starting size.
     */
    private final float startSize;

    protected RadiationBurstParticle(ClientLevel level, double x, double y, double z,
                                     double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        // Lives 8 to 13 ticks. Strong friction stops the burst within a few blocks.
        this.lifetime = 8 + this.random.nextInt(6);
        this.gravity = 0.0f;
        // Speed is multiplied by 0.85 each tick, so about 27% remains after 8 ticks.
        this.friction = 0.85f;
        this.hasPhysics = false;
        this.startSize = 0.15f + this.random.nextFloat() * 0.1f;
        this.quadSize = startSize;
        this.setColor(0.7f, 1.0f, 0.2f);
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // The base tick may end the particle, and returning here skips updating a removed
        // particle.
        if (!this.isAlive()) return;
        // Shrinks and fades together, reaching zero at the end of its life.
        float remaining = 1.0f - (float) this.age / this.lifetime;
        this.quadSize = startSize * remaining;
        this.setAlpha(remaining);
        this.setSpriteFromAge(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * One provider serves the particle type, and every particle it makes shares the same sprite
     * set.
     */
    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new RadiationBurstParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
