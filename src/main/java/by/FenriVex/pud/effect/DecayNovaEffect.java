/*
 * Fires a one-shot decay nova around a server-side player the first time the effect ticks. It
 * tells clients within 128 blocks to play the nova, then sends several layers of server particles.
 * Those are rising light motes, a wider soul-fire ring, a central flash and explosion, low smoke
 * and scattered glow. It then opens a decay zone at the player's position, logs the level and
 * removes itself. Any other living entity carrying the effect gets no particles and no zone.
 */
package by.FenriVex.pud.effect;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.handler.AbilityEffectHandler;
import by.FenriVex.pud.network.ModNetwork;
import by.FenriVex.pud.registry.ModParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * 辐射新星特效
 *
 * 触发时在玩家周围释放粒子并生成腐朽区域，随后移除自身。
 */
public class DecayNovaEffect extends MobEffect {

    public DecayNovaEffect() {
        super(MobEffectCategory.NEUTRAL, 0x33FF66);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Only server players do anything; other entities fall through to the final return true.
        if (entity instanceof ServerPlayer player) {
            ServerLevel level = player.serverLevel();

            // 0. 通知客户端播放辐射新星特效
            ModNetwork.broadcastParticleTrigger(player, "decay_nova", player.getX(), player.getY() + 0.5, player.getZ(), 128.0);

            // 1. 多层级能量释放环
            for (int i = 0; i < 60; i++) {
                // Each of the 60 motes takes a random angle and a radius in [1, 5), rising 0–3
                // blocks above the feet; a random draw of 0.5 gives radius 3.0.
                double angle = level.random.nextDouble() * Math.PI * 2;
                double radius = 1.0 + level.random.nextDouble() * 4.0;
                level.sendParticles(ParticleTypes.END_ROD,
                    player.getX() + Math.cos(angle) * radius,
                    player.getY() + level.random.nextDouble() * 3.0,
                    player.getZ() + Math.sin(angle) * radius,
                    1, 0.0, 0.08, 0.0, 0.005);
            }

            // 2. 腐蚀能量扩散
            for (int i = 0; i < 30; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2;
                // This ring sits farther out than the motes: radius [2, 7) at 0.5–2.5 blocks up.
                double radius = 2.0 + level.random.nextDouble() * 5.0;
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    player.getX() + Math.cos(angle) * radius,
                    player.getY() + 0.5 + level.random.nextDouble() * 2.0,
                    player.getZ() + Math.sin(angle) * radius,
                    1, 0.0, 0.03, 0.0, 0.002);
            }

            // 3. 中心爆发 — 白光 + 爆炸粒子
            level.sendParticles(ParticleTypes.FLASH, player.getX(), player.getY() + 1.0, player.getZ(), 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, player.getX(), player.getY() + 0.5, player.getZ(), 1, 0, 0, 0, 0);

            // 4. 辐射沙尘
            for (int i = 0; i < 40; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2;
                // The radius starts at 0, so smoke covers the whole disc out to 6 blocks, not just
                // a ring.
                double radius = level.random.nextDouble() * 6.0;
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    player.getX() + Math.cos(angle) * radius,
                    player.getY() + 0.3 + level.random.nextDouble() * 0.5,
                    player.getZ() + Math.sin(angle) * radius,
                    1, Math.cos(angle) * 0.2, 0.08, Math.sin(angle) * 0.2, 0);
            }

            // 5. 辐射微光残留 — 自定义蓝绿聚能光
            for (int i = 0; i < 20; i++) {
                // Glow is spread over a 6×6 square (±3 on x and z), not a circle.
                level.sendParticles(
                    ModParticles.RADIATION_GLOW.get(),
                    player.getX() + (level.random.nextDouble() - 0.5) * 6.0,
                    player.getY() + level.random.nextDouble() * 3.0,
                    player.getZ() + (level.random.nextDouble() - 0.5) * 6.0,
                    1, 0, 0.05, 0, 0.002);
            }

            // 6. 生成腐朽区域（以玩家位置为中心）
            AbilityEffectHandler.spawnDecayZone(level, player.position(), amplifier + 1);

            // Like the decay-zone call above, the level shown is amplifier + 1, so amplifier 0
            // logs as level 1.
            Pu_Dragon.LOGGER.info("辐射新星特效触发: {} (等级{})", player.getName().getString(), amplifier + 1);

            // 7. 移除效果
            player.removeEffect(ModEffects.decayNovaHolder());
        }

        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Asking for a tick every time lets the burst fire on the first active tick, and because
        // the effect removes itself there, each application gives one burst.
        return true;
    }
}
