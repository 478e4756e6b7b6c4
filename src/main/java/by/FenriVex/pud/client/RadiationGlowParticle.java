/*
 * Defines the small green glow particle and its provider. Each particle gets a random lifetime,
 * size and brightness when it is created. After that, each tick fades it linearly to transparent
 * and steps the sprite frame by age, while its motion only slows through friction.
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
 * 辐射辉光粒子：缓慢漂浮的绿色光点，随寿命淡出。
 * Spawned around radioactive blocks, dropped items and the inventory, with a small upward motion.
 */
public class RadiationGlowParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected RadiationGlowParticle(ClientLevel level, double x, double y, double z,
                                    double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        // Lives 20 to 39 ticks; the spawn motion is kept as given, with no gravity.
        this.lifetime = 20 + this.random.nextInt(20);
        this.gravity = 0.0f;
        // At 0.96 per tick, about 44% of the spawn speed is left after 20 ticks.
        this.friction = 0.96f;
        this.hasPhysics = false;
        this.quadSize = 0.08f + this.random.nextFloat() * 0.06f;
        // 绿色，略带随机亮度
        float shade = 0.85f + this.random.nextFloat() * 0.15f;
        this.setColor(0.35f * shade, 1.0f * shade, 0.3f * shade);
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.isAlive()) return;
        // Linear fade from full to clear over the lifetime.
        this.setAlpha(1.0f - (float) this.age / this.lifetime);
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
            return new RadiationGlowParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
