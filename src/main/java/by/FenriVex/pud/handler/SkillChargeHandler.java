/*
 * Runs after every server player tick and tracks whether the player is charging one of this mod's
 * skills, so that a magic circle entity appears, follows the player, grows and brightens with
 * charge progress, and is removed with a particle burst when charging stops. The charging skill
 * comes first from the dragon library's ability casting state and otherwise from three charge
 * effects; comparing it with the previous tick's flag selects the start, continue or stop branch.
 * Three concurrent maps keyed by player UUID hold the shared state: circle entity id, previous
 * charging flag and last charged skill name. While "radiation_breath" charges, living entities on
 * a 24-block segment from the eyes take damage every second tick and particle streams are drawn.
 * Circle size, colour, pattern and spin come from per-skill switch tables.
 */
package by.FenriVex.pud.handler;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.entity.MagicCircleEntity;
import by.FenriVex.pud.entity.ModEntities;
import by.FenriVex.pud.network.ModNetwork;
import by.FenriVex.pud.registry.ModParticles;
import by.dragonsurvivalteam.dragonsurvival.registry.attachments.MagicData;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability.DragonAbility;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability.DragonAbilityInstance;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 技能蓄力效果处理器（纯后端逻辑）
 *
 * 蓄力技能存在两种形态：
 * 1. Ability 系统（MagicData）：radiation_aura 等
 * 2. 独立 Effect 系统：laser_guidance、gravity_compression、overload
 *
 * 每 tick 检测玩家是否在蓄力中：
 * - 开始蓄力 → 生成蓄力阵
 * - 持续蓄力 → 更新蓄力阵及粒子效果
 * - 停止蓄力 → 移除魔法阵，爆发粒子
 */
@EventBusSubscriber(modid = "pu_dragon")
public class SkillChargeHandler {

    // 每个玩家只有一个活跃蓄力阵
    private static final Map<UUID, UUID> ACTIVE_CHARGE_CIRCLES = new ConcurrentHashMap<>();
    // 上一 tick 的蓄力状态（用于检测状态变化）
    private static final Map<UUID, Boolean> PREV_CHARGING = new ConcurrentHashMap<>();
    // 辐射吐息参数（每2 tick对敌人造成一次伤害）
    private static final double BREATH_MAX_RANGE = 24.0;
    /**
     * Pads the search box on every side and is also the largest distance from the breath segment
     * at which a target counts as hit.
     */
    private static final double BREATH_RADIUS = 2.5;
    /**
     * Scaled by distance from the eyes: a target 12 blocks away takes 3.0 * (1 - 12/24) = 1.5, and
     * past 21.6 blocks the factor bottoms out at 0.1, giving 0.3.
     */
    private static final float BREATH_BASE_DAMAGE = 3.0F;
    /**
     * Checked as tickCount % 2 == 0, so damage lands only on even tick counts of the player.
     */
    private static final int BREATH_DAMAGE_INTERVAL = 2;  // 每2 tick伤害一次
    /**
     * The particle loop walks d = 1.0, 1.5, … 23.5, which is 46 sample points along the beam.
     */
    private static final double BREATH_PARTICLE_INTERVAL = 0.5;  // 粒子间距（格）
    // 每个玩家的上一帧技能类型（用于停止蓄力时判断结束效果）
    private static final Map<UUID, String> LAST_CHARGING_SKILL = new ConcurrentHashMap<>();

    // ═══════════════════════════════════════════
    //  技能阵色彩预设（RGBA 0-1）
    // ═══════════════════════════════════════════
    private static final float[] COLOR_NUCLEAR = {0.2f, 0.8f, 1.0f, 0.7f};       // 青蓝
    /**
     * getSkillColor hands out these arrays themselves rather than copies, so writing into one
     * would change every skill mapped to it; refreshChargeCircle computes its alpha separately
     * instead.
     */
    private static final float[] COLOR_OVERLOAD = {1.0f, 0.2f, 0.1f, 0.8f};       // 红色
    private static final float[] COLOR_AURA = {0.0f, 1.0f, 0.3f, 0.5f};           // 辐射绿
    private static final float[] COLOR_HEAL = {0.2f, 1.0f, 0.4f, 0.6f};           // 回复绿
    private static final float[] COLOR_SHIELD = {0.0f, 0.6f, 1.0f, 0.6f};         // 蓝色冲击
    private static final float[] COLOR_QUANTUM = {0.5f, 0.2f, 1.0f, 0.7f};        // 紫色量子
    private static final float[] COLOR_GRAVITY = {0.6f, 0.1f, 0.9f, 0.6f};        // 暗紫
    private static final float[] COLOR_FISSION = {1.0f, 0.8f, 0.0f, 0.8f};         // 金色裂变
    private static final float[] COLOR_DECAY = {0.0f, 0.9f, 0.1f, 0.7f};           // 腐化绿


    /**
     * Per-tick state machine: a false-to-true change spawns the circle, true-to-true refreshes it,
     * true-to-false removes it. The previous flag is written at the end of every path, so each
     * tick is compared only with the one before it.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Client-side player ticks exit here, so all maps only ever hold server players.
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        // Invisibility forces the stop path: an active circle is removed and the remembered skill
        // forgotten, without the breath end burst, and the flag is reset so charging after
        // becoming visible again spawns a fresh circle.
        if (player.hasEffect(MobEffects.INVISIBILITY)) {
            UUID playerId = player.getUUID();
            if (PREV_CHARGING.getOrDefault(playerId, false)) {
                removeChargeCircle(serverPlayer);
                LAST_CHARGING_SKILL.remove(playerId);
            }
            PREV_CHARGING.put(playerId, false);
            return;
        }

        UUID playerId = player.getUUID();
        ServerLevel level = serverPlayer.serverLevel();

        // Null means not charging; the string is otherwise the ability path or one of three fixed
        // effect names.
        String chargingSkill = detectChargingSkill(serverPlayer);
        boolean isCharging = chargingSkill != null;
        // A player with no entry counts as not charging before, so the first charging tick always
        // takes the start branch.
        Boolean wasCharging = PREV_CHARGING.getOrDefault(playerId, false);

        if (isCharging) {
            // The start tick only spawns; it does no refresh and no gathering particles, which
            // begin on later ticks.
            if (!wasCharging) {
                // ─── 开始蓄力：生成技能阵 ───
                spawnChargeCircle(serverPlayer, level, chargingSkill);
                // 辐射吐息成就
                if ("radiation_breath".equals(chargingSkill)) {
                    // Fires once per charge start, not on every tick of the breath.
                    PuDragonAchievementHandler.onRadiationBreathUsed(serverPlayer);
                }
            } else {
                // ─── 持续蓄力：更新阵的动画 ───
                refreshChargeCircle(serverPlayer, level, chargingSkill);
                
                // 定期生成能量聚集粒子
                if (player.tickCount % 5 == 0) {
                    // Runs on ticks whose count is a multiple of 5, so four times per second at
                    // the normal tick rate.
                    spawnChargeParticles(serverPlayer, level, chargingSkill);
                }
            }
            
            // ─── 辐射吐息：持续伤害 + 粒子流 ───
            if ("radiation_breath".equals(chargingSkill)) {
                if (player.tickCount % BREATH_DAMAGE_INTERVAL == 0) {
                    applyBreathDamage(serverPlayer, level);
                }
                // Drawn on every charging tick, including the start tick, unlike the damage.
                spawnBreathParticles(serverPlayer, level, player.tickCount);
            }
            // Stored on every charging tick so the stop branch still knows which skill ended after
            // detection has already returned null.
            LAST_CHARGING_SKILL.put(playerId, chargingSkill);
        } else if (wasCharging) {
            // ─── 停止蓄力：清除阵 + 爆发效果 ───
            removeChargeCircle(serverPlayer);
            // Removing also clears the entry; of all skills only the breath gets an end effect.
            String lastSkill = LAST_CHARGING_SKILL.remove(playerId);
            if ("radiation_breath".equals(lastSkill)) {
                spawnBreathEndBurst(serverPlayer, level);
            }
        }

        // Written on the charging, stopping and idle paths alike.
        PREV_CHARGING.put(playerId, isCharging);
    }

    /**
     * 辐射吐息持续伤害（每2 tick对吐息范围内的敌人造成伤害）
     */
    private static void applyBreathDamage(ServerPlayer player, ServerLevel level) {
        // The look angle is a unit vector, so the segment runs exactly 24 blocks from the eyes.
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        // The box is the axis-aligned bounds of the segment grown by 2.5, a cheap broad phase
        // before the exact segment test.
        Vec3 breathEnd = eyePos.add(lookVec.x() * BREATH_MAX_RANGE,
                lookVec.y() * BREATH_MAX_RANGE,
                lookVec.z() * BREATH_MAX_RANGE);
        // 构建吐息路径的AABB
        AABB searchBox = new AABB(
                Math.min(eyePos.x, breathEnd.x) - BREATH_RADIUS,
                Math.min(eyePos.y, breathEnd.y) - BREATH_RADIUS,
                Math.min(eyePos.z, breathEnd.z) - BREATH_RADIUS,
                Math.max(eyePos.x, breathEnd.x) + BREATH_RADIUS,
                Math.max(eyePos.y, breathEnd.y) + BREATH_RADIUS,
                Math.max(eyePos.z, breathEnd.z) + BREATH_RADIUS
        );
        // Counts only targets that pass the segment test, not every entity in the box.
        int hitCount = 0;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, searchBox,
                e -> e != player && e.isAlive() && !e.isRemoved())) {
            // Once 16 targets are hit the loop stops, so later entities in the list get no damage
            // that tick.
            if (hitCount >= 16) break;  // 最多命中16个目标
            // 检查目标是否在吐息路径上
            Vec3 targetPos = target.position();
            // Measured from the entity's position, which is at its feet, not its centre.
            double distToLine = distanceToSegment(targetPos, eyePos, breathEnd);
            if (distToLine <= BREATH_RADIUS) {
                double distFromPlayer = targetPos.distanceTo(eyePos);
                // Damage uses straight-line distance from the eyes, not the distance along the
                // segment.
                float damage = BREATH_BASE_DAMAGE * (float) Math.max(0.1, 1.0 - distFromPlayer / BREATH_MAX_RANGE);
                // The damage source is a mob attack credited to the player.
                target.hurt(level.damageSources().mobAttack(player), damage);
                // Sets, rather than adds, one second of fire, so repeated hits keep refreshing it
                // to 20 ticks.
                target.setRemainingFireTicks(20);
                hitCount++;
                // hitCount has already been incremented, so the first four hits (counts 1 to 4)
                // get burst particles.
                if (hitCount <= 4) {  // 只为前4个命中目标生成粒子
                    level.sendParticles(ModParticles.RADIATION_BURST.get(),
                            target.getX(), target.getY() + 0.5, target.getZ(),
                            3, 0.2, 0.2, 0.2, 0.01);
                }
            }
        }
    }

    /**
     * 点到线段的距离计算
     */
    private static double distanceToSegment(Vec3 point, Vec3 lineStart, Vec3 lineEnd) {
        // Finds the closest point on the segment by projecting onto the line and clamping.
        Vec3 line = lineEnd.subtract(lineStart);
        double lenSq = line.lengthSqr();
        // A near-zero-length segment would divide by almost zero, so the distance to the start
        // point is used instead.
        if (lenSq < 0.0001) return point.distanceTo(lineStart);
        // t is the projection parameter: 0 at the start, 1 at the end.
        double t = point.subtract(lineStart).dot(line) / lenSq;
        // Clamping makes points behind the eyes measure to the eyes and points past the end
        // measure to the end: with eye (0,0,0), end (24,0,0) and point (30,1,0), t = 1.25 becomes
        // 1 and the distance is sqrt(36+1) ≈ 6.08, a miss.
        t = Math.max(0, Math.min(1, t));
        Vec3 projection = lineStart.add(line.x() * t, line.y() * t, line.z() * t);
        return point.distanceTo(projection);
    }

    /**
     * 辐射吐息粒子流效果
     */
    private static void spawnBreathParticles(ServerPlayer player, ServerLevel level, int tickCount) {
        // Uses the current eye position and look, so the stream turns with the player every tick.
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();

        // ─── 沿吐息路径的粒子流 ───
        for (double d = 1.0; d < BREATH_MAX_RANGE; d += BREATH_PARTICLE_INTERVAL) {
            Vec3 p = eyePos.add(lookVec.x() * d, lookVec.y() * d, lookVec.z() * d);
            // 核心流：每2格一段密集区
            boolean dense = d % 2.0 < 0.5;
            // Non-dense points still spawn a glow particle 30% of the time, thinning the stream
            // between dense points.
            if (dense || level.random.nextFloat() < 0.3f) {
                // 核心辐射光粒子
                level.sendParticles(ModParticles.RADIATION_GLOW.get(),
                        p.x + (level.random.nextDouble() - 0.5) * 0.3,
                        p.y + (level.random.nextDouble() - 0.5) * 0.3,
                        p.z + (level.random.nextDouble() - 0.5) * 0.3,
                        1, 0, 0.01, 0, 0.002);
                
                // 每隔一段生成一股能量火焰
                if (dense) {
                    // Flames appear only at the eleven dense points.
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                            p.x + (level.random.nextDouble() - 0.5) * 0.2,
                            p.y + (level.random.nextDouble() - 0.5) * 0.2,
                            p.z + (level.random.nextDouble() - 0.5) * 0.2,
                            1, 0, 0.02, 0, 0.005);
                }
            }
        }

        // ─── 旋转螺旋粒子（每3 tick生成一次） ───
        if (tickCount % 3 == 0) {
            // Samples d = 2, 5, 8, … 23, eight rings along the beam.
            for (double d = 2.0; d < BREATH_MAX_RANGE; d += 3.0) {
                Vec3 p = eyePos.add(lookVec.x() * d, lookVec.y() * d, lookVec.z() * d);
                // The angle advances 0.3 radians per tick, and the d * 0.5 term offsets each ring
                // so the spiral twists along the beam.
                double angle = tickCount * 0.3 + d * 0.5;
                // Ring radius swings between 0.3 and 0.9 with distance.
                double spiralR = 0.6 + Math.sin(d * 0.3) * 0.3;
                // 两股螺旋
                for (int i = 0; i < 2; i++) {
                    // The second strand is offset by pi, on the opposite side; offsets go into
                    // world x and z, so each ring lies level whatever the pitch.
                    double a = angle + i * Math.PI;
                    level.sendParticles(
                            net.minecraft.core.particles.ParticleTypes.END_ROD,
                            p.x + Math.cos(a) * spiralR,
                            p.y + (level.random.nextDouble() - 0.5) * 0.3,
                            p.z + Math.sin(a) * spiralR,
                            1, 0, 0.02, 0, 0.001);
                }
            }
        }
    }

    /**
     * 辐射吐息结束爆发效果
     */
    private static void spawnBreathEndBurst(ServerPlayer player, ServerLevel level) {
        // Uses the player's facing at the tick charging stopped.
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        // 前方爆发
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLASH,
                eyePos.x + lookVec.x() * 2, eyePos.y + lookVec.y() * 2, eyePos.z + lookVec.z() * 2,
                1, 0, 0, 0, 0);
        // 能量爆散
        for (int i = 0; i < 15; i++) {
            // Fifteen flames scattered on a level ring 1 to 3 blocks wide, centred 3 blocks ahead
            // of the eyes.
            double a = level.random.nextDouble() * Math.PI * 2;
            double r = 1.0 + level.random.nextDouble() * 2.0;
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                    eyePos.x + lookVec.x() * 3 + Math.cos(a) * r,
                    eyePos.y + lookVec.y() * 3 + (level.random.nextDouble() - 0.5) * 0.5,
                    eyePos.z + lookVec.z() * 3 + Math.sin(a) * r,
                    1, 0, 0.05, 0, 0.01);
        }
        // Logged at debug level only.
        Pu_Dragon.LOGGER.debug("辐射吐息结束: {}", player.getName().getString());
    }

    // ═══════════════════════════════════════════
    //  蓄力状态检测
    // ═══════════════════════════════════════════

    /**
     * 检测玩家当前正在蓄力的技能
     * @return 技能注册名，null 表示未在蓄力
     */
    private static String detectChargingSkill(ServerPlayer player) {
        // ─── 方式1：检查 Ability 的 casting 状态 ───
        try {
            // First source: the dragon library's casting state; any exception here falls through
            // to the effect checks.
            MagicData magic = MagicData.getData(player);
            if (magic != null && magic.isCasting()) {
                DragonAbilityInstance castingAbility = magic.getCurrentlyCasting();
                if (castingAbility != null) {
                    ResourceLocation loc = castingAbility.location();
                    // Abilities from other namespaces are ignored and fall through to the effect
                    // checks.
                    if (loc != null && "pu_dragon".equals(loc.getNamespace())) {
                        String skillName = loc.getPath();
                        // 量子化不显示蓄力阵
                        if ("quantumization".equals(skillName)) return null;
                        // nuclear_blast 不显示蓄力阵
                        if ("nuclear_blast".equals(skillName)) return null;
                        // quantumization and nuclear_blast returned null above without reaching
                        // the effect checks, so those casts show no circle even if a charge effect
                        // is active.
                        return skillName;
                    }
                }
            }
        } catch (Exception ignored) {
            // 读取 MagicData 异常时忽略
        }

        // ─── 方式2：检查独立蓄力 Effect（激光瞄准、引力压缩、核超载） ───
        try {
            // Check order sets priority: laser guidance wins over gravity compression, which wins
            // over overload.
            if (player.hasEffect(ModEffects.laserGuidanceHolder())) {
                return "laser_guidance";
            }
            if (player.hasEffect(ModEffects.gravityCompressionHolder())) {
                return "gravity_compression";
            }
            // 核超载效果
            if (player.hasEffect(ModEffects.overloadHolder())) {
                return "overload";
            }
        } catch (Exception ignored) {
            // 效果检测异常时忽略
        }

        return null;
    }

    // ═══════════════════════════════════════════
    //  魔法阵生命周期管理
    // ═══════════════════════════════════════════

    /**
     * 生成蓄力阵（开始蓄力时）
     */
    private static void spawnChargeCircle(ServerPlayer player, ServerLevel level, String skillName) {
        // Taken at the feet; the circle is lifted 0.2 above this.
        Vec3 pos = player.position();

        float radius = getSkillRadius(skillName);
        float[] color = getSkillColor(skillName);
        int pattern = getSkillPattern(skillName);
        float rotSpeed = getSkillRotationSpeed(skillName);
        // Both fade values are passed to the entity unchanged.
        float fadeIn = 0.15f;   // 蓄力阵淡入
        float fadeOut = 0.25f;

        MagicCircleEntity circle = new MagicCircleEntity(ModEntities.MAGIC_CIRCLE.get(), level);
        circle.setPos(pos.x, pos.y + 0.2, pos.z);  // 蓄力阵贴近地面
        circle.setRadius(radius);
        circle.setColor(color[0], color[1], color[2], color[3]);
        circle.setPatternType(pattern);
        circle.setRotationSpeed(rotSpeed);
        circle.setFade(fadeIn, fadeOut);
        level.addFreshEntity(circle);
        // Replaces any earlier mapping; the map holds at most one circle id per player.
        ACTIVE_CHARGE_CIRCLES.put(player.getUUID(), circle.getUUID());

        // 蓄力爆发粒子
        for (int i = 0; i < 15; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            // Fifteen sparks placed within half the circle's radius.
            double r = radius * 0.5 * level.random.nextDouble();
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                    pos.x + Math.cos(angle) * r, pos.y + 0.3, pos.z + Math.sin(angle) * r,
                    1, 0, 0.02, 0, 0.005);
        }

        // 通知客户端渲染球形蓄力光球
        ModNetwork.broadcastParticleTrigger(player, "sphere_glow",
                pos.x, pos.y + 0.5, pos.z, 32.0);
    }

    /**
     * 刷新已有蓄力阵的属性（每tick调用以保持同步）
     */
    private static void refreshChargeCircle(ServerPlayer player, ServerLevel level, String skillName) {
        // With no recorded circle nothing happens; the map is written only by spawnChargeCircle.
        UUID circleUUID = ACTIVE_CHARGE_CIRCLES.get(player.getUUID());
        if (circleUUID == null) return;

        // Looked up by UUID in the player's current level.
        Entity entity = level.getEntity(circleUUID);
        if (entity instanceof MagicCircleEntity circle) {
            // 跟随玩家位置
            Vec3 pos = player.position();
            // Moved every tick so the circle follows the player.
            circle.setPos(pos.x, pos.y + 0.2, pos.z);

            // 根据蓄力进度动态调整大小和亮度
            float radius = getSkillRadius(skillName);
            float progress = getChargeProgress(player, skillName);
            // 蓄力越久阵越大越亮
            float dynamicRadius = radius * (0.7f + 0.3f * progress);
            circle.setRadius(dynamicRadius);

            float[] color = getSkillColor(skillName);
            // Alpha runs from half to full preset: overload's 0.8 gives 0.4 at progress 0 and 0.8
            // at 1.
            float alpha = color[3] * (0.5f + 0.5f * progress);
            circle.setColor(color[0], color[1], color[2], alpha);
        } else {
            // 实体丢失，重新生成
            ACTIVE_CHARGE_CIRCLES.remove(player.getUUID());
            spawnChargeCircle(player, level, skillName);
        }
    }

    /**
     * 移除蓄力阵（停止蓄力时）
     */
    private static void removeChargeCircle(ServerPlayer player) {
        // Removed before the lookup, so the mapping is cleared even when the entity no longer
        // exists.
        UUID circleUUID = ACTIVE_CHARGE_CIRCLES.remove(player.getUUID());
        if (circleUUID == null) return;

        ServerLevel level = player.serverLevel();
        Entity entity = level.getEntity(circleUUID);
        if (entity instanceof MagicCircleEntity circle) {
            // 爆炸消散粒子
            Vec3 pos = circle.position();
            for (int i = 0; i < 20; i++) {
                double angle = level.random.nextDouble() * Math.PI * 2;
                // Uses the circle's current radius, which refresh may have shrunk to as little as
                // 70%.
                double r = circle.getRadius() * 0.6;
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                        pos.x + Math.cos(angle) * r * level.random.nextDouble(),
                        pos.y + 0.3,
                        pos.z + Math.sin(angle) * r * level.random.nextDouble(),
                        1, 0, 0.03, 0, 0.01);
            }
            // Particles are sent before discard, since they read the circle's position and radius.
            circle.discard();
        }
    }

    /**
     * 蓄力粒子效果（在玩家周围生成能量粒子）
     */
    private static void spawnChargeParticles(ServerPlayer player, ServerLevel level, String skillName) {
        Vec3 pos = player.position();
        float radius = getSkillRadius(skillName);
        float[] color = getSkillColor(skillName);

        // 在阵内随机位置生成上升粒子
        for (int i = 0; i < 3; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            // Sparks land between 30% and 100% of the base radius, not the refreshed one.
            double r = radius * (0.3 + 0.7 * level.random.nextDouble());
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                    pos.x + Math.cos(angle) * r,
                    pos.y + 0.2 + level.random.nextDouble() * 0.8,
                    pos.z + Math.sin(angle) * r,
                    1, 0, 0.05, 0, 0.002);
        }
    }

    // ═══════════════════════════════════════════
    //  蓄力进度
    // ═══════════════════════════════════════════

    private static float getChargeProgress(ServerPlayer player, String skillName) {
        // 尝试从 MagicData 获取蓄力进度
        try {
            // Each missing piece returns 0.5, the midpoint, which gives a circle at 85% radius and
            // 75% of its preset alpha.
            MagicData magic = MagicData.getData(player);
            if (magic == null) return 0.5f;
            DragonAbilityInstance castingAbility = magic.getCurrentlyCasting();
            if (castingAbility == null) return 0.5f;
            // 使用 getCurrentTick 获取当前tick，与 getCastTime 的总tick数对比
            int currentTick = castingAbility.getCurrentTick();
            DragonAbility ability = castingAbility.value();
            if (ability == null) return 0.5f;
            int castTime = ability.activation().getCastTime(castingAbility.level());
            // 10 of 40 ticks gives 0.25; Math.max(1, …) keeps a zero cast time from dividing by
            // zero, and the result is capped at 1.0.
            return Math.min(1.0f, (float) currentTick / Math.max(1, castTime));
        } catch (Exception e) {
            return 0.5f;
        }
    }

    // ═══════════════════════════════════════════
    //  技能视觉配置表
    // ═══════════════════════════════════════════

    private static float getSkillRadius(String name) {
        // Names not listed get 3.0.
        return switch (name) {
            case "nuclear_blast" -> 6.0f;
            case "fission_beam" -> 3.5f;
            case "plutonium_bolt" -> 2.5f;
            case "decay_ray" -> 3.0f;
            case "decay_nova" -> 5.0f;
            case "overload" -> 3.5f;
            case "radiation_aura" -> 4.0f;
            case "radiation_shield" -> 2.5f;
            case "gravity_compression" -> 4.0f;
            case "radiation_heal" -> 3.0f;
            case "quantumization" -> 4.0f;
            case "laser_guidance" -> 3.0f;
            case "radiation_breath" -> 3.0f;
            case "quantum_leap" -> 2.5f;
            case "plutonium_projectile" -> 3.0f;
            default -> 3.0f;
        };
    }

    /**
     * Unlisted names get the nuclear preset.
     */
    private static float[] getSkillColor(String name) {
        return switch (name) {
            case "nuclear_blast" -> COLOR_NUCLEAR;
            case "fission_beam" -> COLOR_FISSION;
            case "plutonium_bolt" -> COLOR_FISSION;
            case "decay_ray" -> COLOR_DECAY;
            case "decay_nova" -> COLOR_DECAY;
            case "overload" -> COLOR_OVERLOAD;
            case "radiation_aura" -> COLOR_AURA;
            case "radiation_shield" -> COLOR_SHIELD;
            case "gravity_compression" -> COLOR_GRAVITY;
            case "radiation_heal" -> COLOR_HEAL;
            case "quantumization" -> COLOR_QUANTUM;
            case "laser_guidance" -> COLOR_FISSION;
            // The only case that builds a fresh array on each call; all others return a shared
            // preset.
            case "radiation_breath" -> new float[]{0.83f, 0.65f, 0.35f, 0.85f};  // 琥珀色火焰
            case "quantum_leap" -> COLOR_QUANTUM;
            case "plutonium_projectile" -> COLOR_FISSION;
            default -> COLOR_NUCLEAR;
        };
    }

    /**
     * The integer is passed to setPatternType; unlisted names get 0.
     */
    private static int getSkillPattern(String name) {
        return switch (name) {
            case "nuclear_blast", "fission_beam", "plutonium_bolt", "decay_ray" -> 0;
            case "overload", "radiation_aura", "radiation_shield", "gravity_compression",
                 "decay_nova", "laser_guidance" -> 1;
            case "radiation_heal", "quantumization", "quantum_leap" -> 2;
            case "radiation_breath" -> 3;  // 吐息专用图案
            default -> 0;
        };
    }

    /**
     * gravity_compression is the only negative value; unlisted names get 1.0.
     */
    private static float getSkillRotationSpeed(String name) {
        return switch (name) {
            case "nuclear_blast" -> 0.3f;
            case "fission_beam" -> 3.0f;
            case "plutonium_bolt" -> 2.0f;
            case "decay_ray" -> 1.5f;
            case "decay_nova" -> 0.8f;
            case "overload" -> 2.0f;
            case "radiation_aura" -> 0.5f;
            case "radiation_shield" -> 0.5f;
            case "gravity_compression" -> -0.8f;
            case "radiation_heal" -> 0.6f;
            case "quantumization" -> 1.2f;
            case "laser_guidance" -> 2.5f;
            case "radiation_breath" -> 0.4f;
            case "quantum_leap" -> 1.5f;
            case "plutonium_projectile" -> 1.8f;
            default -> 1.0f;
        };
    }


    // ═══════════════════════════════════════════
    //  蓄力状态检测（公开）
    // ═══════════════════════════════════════════

    /**
     * 检测玩家当前是否正在蓄力本模组的龙技能（客户端）
     */
    public static boolean isClientChargingSkill(Player player) {
        // Unlike detectChargingSkill, any pu_dragon cast counts, including quantumization and
        // nuclear_blast, and charge effects are not checked; a null player or any exception gives
        // false.
        if (player == null) return false;
        try {
            MagicData magic = MagicData.getData(player);
            if (magic == null || !magic.isCasting()) return false;
            DragonAbilityInstance castingAbility = magic.getCurrentlyCasting();
            if (castingAbility == null) return false;
            ResourceLocation loc = castingAbility.location();
            return loc != null && "pu_dragon".equals(loc.getNamespace());
        } catch (Exception e) {
            return false;
        }
    }

}
