/*
 * Launches a laser guidance entity at a point the player is looking at, then ends itself on the
 * first tick. Per player it keeps the UUID of the last launched entity. A new activation discards
 * the previous one before spawning. The target point is the first block hit within 128 blocks of
 * the eyes, or the point 128 blocks along the look if none is hit. The spawned entity carries the
 * owner, that point and the amplifier. It is then followed by explosion, flame and light
 * particles, thunder and wither sounds, and a client trigger.
 */
package by.FenriVex.pud.effect;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.entity.LaserGuidanceEntity;
import by.FenriVex.pud.entity.ModEntities;
import by.FenriVex.pud.network.ModNetwork;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 激光制导特效
 *
 * 以视线命中点（最远128格）为锁定位置生成制导实体，随后移除自身。
 */
public class LaserGuidanceEffect extends MobEffect {

    /** 活跃的制导导弹实体 UUID 映射 */
    private static final ConcurrentHashMap<UUID, UUID> ACTIVE_GUIDANCE = new ConcurrentHashMap<>();

    public LaserGuidanceEffect() {
        super(MobEffectCategory.NEUTRAL, 0xFF4444);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (entity instanceof ServerPlayer player) {
            ServerLevel level = player.serverLevel();

            // 1. 清理旧的制导导弹
            UUID oldGuidance = ACTIVE_GUIDANCE.remove(player.getUUID());
            // Taking the old UUID out of the map first keeps at most one tracked guidance per
            // player.
            if (oldGuidance != null) {
                Entity oldEntity = level.getEntity(oldGuidance);
                // The old entity is only looked up in the player's current level; if it is not
                // found there it is left alone.
                if (oldEntity != null) oldEntity.discard();
            }

            // 2. 射线追踪确定目标位置（望向点）
            Vec3 eyePos = player.getEyePosition();
            Vec3 lookVec = player.getLookAngle().normalize();
            // Fallback target: straight along the look 128 blocks away, used whenever the clip
            // below hits nothing.
            Vec3 targetPos = eyePos.add(lookVec.scale(128.0));

            // Block collision shapes stop the ray and fluids are ignored, so water or lava never
            // becomes the lock point.
            ClipContext ctx = new ClipContext(eyePos, targetPos,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
            BlockHitResult hitResult = level.clip(ctx);
            if (hitResult.getType() != HitResult.Type.MISS) {
                targetPos = hitResult.getLocation();
            }

            // 3. 生成制导导弹实体
            LaserGuidanceEntity guidance = new LaserGuidanceEntity(
                ModEntities.LASER_GUIDANCE.get(), level);
            // The entity starts half a block above the player's feet, not at the lock point.
            guidance.setPos(player.getX(), player.getY() + 0.5, player.getZ());
            guidance.setOwner(player);
            guidance.setLockPosition(targetPos);
            guidance.setAmplifier(amplifier);
            level.addFreshEntity(guidance);

            // Stored so the next activation, or cleanupPlayer, can find this entity.
            ACTIVE_GUIDANCE.put(player.getUUID(), guidance.getUUID());

            // 4. 播放雷声与凋灵音效及粒子
            spawnActivationEffects(level, targetPos, player);

            // 5. 移除效果
            player.removeEffect(ModEffects.laserGuidanceHolder());

            Pu_Dragon.LOGGER.info("激光制导已激活: 玩家={}, 锁定位置=({}, {}, {})",
                player.getName().getString(), targetPos.x, targetPos.y, targetPos.z);

            return true;
        }
        return true;
    }

    /** 激活时的粒子与音效 */
    private void spawnActivationEffects(ServerLevel level, Vec3 pos, ServerPlayer player) {
        // 目标位置爆炸
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y + 1.0, pos.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLASH, pos.x, pos.y + 1.0, pos.z, 1, 0, 0, 0, 0);
        // 天空高处的爆炸粒子
        double skyY = Math.min(pos.y + 20, level.getMaxBuildHeight());
        // The upper burst sits 20 blocks above the target but not above the build limit: a target
        // at y 310 with a limit of 320 puts it at 320.
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, skyY, pos.z, 1, 0, 0, 0, 0);
        // 周围魔法粒子圆阵
        for (int i = 0; i < 16; i++) {
            // Sixteen evenly spaced angles, 22.5° apart, each at a random radius of 2–4 blocks.
            double angle = 2 * Math.PI * i / 16;
            double r = 2.0 + level.random.nextDouble() * 2.0;
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                pos.x + Math.cos(angle) * r, pos.y + 0.5, pos.z + Math.sin(angle) * r,
                2, 0.1, 0.2, 0.1, 0.05);
        }
        // 玩家周围闪光
        Vec3 playerPos = player.position();
        for (int i = 0; i < 8; i++) {
            // Eight points 45° apart on a half-block circle at chest height around the player.
            double angle = 2 * Math.PI * i / 8;
            level.sendParticles(ParticleTypes.END_ROD,
                playerPos.x + Math.cos(angle) * 0.5, playerPos.y + 1.0, playerPos.z + Math.sin(angle) * 0.5,
                1, 0, 0.3, 0, 0.02);
        }
        // 雷声与凋灵音效
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 3.0F, 0.8F);
        // A null player in playSound excludes no listener, so the caster hears both sounds too.
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 2.0F, 0.6F);
        // 广播给客户端
        ModNetwork.broadcastParticleTrigger(player, "laser_guidance",
            pos.x, pos.y, pos.z, 128.0);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Ticking every time makes the launch happen on the first active tick; the effect then
        // removes itself.
        return true;
    }

    /** 清理指定玩家的引用 */
    public static void cleanupPlayer(UUID playerId) {
        // Only the mapping is dropped; the guidance entity itself is not discarded.
        ACTIVE_GUIDANCE.remove(playerId);
    }
}
