/*
 * Holds a player's chosen living targets frozen in mid-air, hurting and debuffing them, for as
 * long as the effect lasts. The effect ticks every tick. Each pass drops dead or distant targets
 * and enforces the time cap, then ends the effect if the player crouches. It then tops up the
 * target set, first from the selector target and then by a look ray and a 45° cone, and finally
 * applies freeze, debuffs, particles, damage and a client highlight to every target. Locks and
 * start times live in two static maps keyed by the player's UUID. They are shared by all instances
 * and cleared by the release methods.
 */
package by.FenriVex.pud.effect;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.handler.AbilityEffectHandler;
import by.FenriVex.pud.handler.SkillEffectHandler;
import by.FenriVex.pud.handler.TargetTrackingHandler;
import by.FenriVex.pud.network.HighlightPayload;
import by.FenriVex.pud.network.ModNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 引力压迫特效
 *
 * 最多锁定 level 个目标（等级1-5）。持续悬浮、伤害、标签。
 * 按 Shift 解除所有锁定。最大持续5分钟（6000tick）。
 */
public class GravityCompressionEffect extends MobEffect {

    /** 最大持续时间（tick），6000tick = 5分钟 */
    private static final long MAX_DURATION_TICKS = 6000L;

    /** 范围射线追踪最大距离 */
    private static final double LOCK_RANGE = 64.0;

    /** 浓索追踪锥角半径 */
    private static final double LOCK_CONE_RADIUS = 6.0;

    /** 每个玩家的锁定目标 UUID 集合 */
    private static final ConcurrentHashMap<UUID, Set<UUID>> LOCKED_TARGETS = new ConcurrentHashMap<>();

    /** 多目标锁定开始时间 */
    private static final ConcurrentHashMap<UUID, Long> LOCK_START_TIME = new ConcurrentHashMap<>();

    /** 最大可同时锁定目标数（从 Ultimate 等级解析） */
    private static int getMaxTargets(ServerPlayer player) {
        // The limit follows the ability level, not this effect's amplifier.
        int level = SkillEffectHandler.getAbilityLevel(player, "gravity_compression");
        if (level <= 0) return 1;
        // Levels above 5 are clamped, so level 7 still allows 5 targets; 0 or a negative level
        // allows 1.
        return Math.min(level, 5); // 1→1, 2→2, 3→3, 4→4, 5→5
    }

    public GravityCompressionEffect() {
        super(MobEffectCategory.HARMFUL, 0x6600AA);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (entity instanceof ServerPlayer player) {
            UUID playerId = player.getUUID();
            ServerLevel level = player.serverLevel();
            int maxTargets = getMaxTargets(player);

            // The set persists across ticks until a release removes the map entry; a fresh empty
            // set is created on the first tick or after a release.
            Set<UUID> targetIds = LOCKED_TARGETS.computeIfAbsent(playerId, k -> ConcurrentHashMap.newKeySet());

            // 0. 清理已死亡或超出范围的目标
            targetIds.removeIf(uid -> {
                Entity e = level.getEntity(uid);
                // Cleanup runs before counting, so a slot freed by a dead or distant target can be
                // refilled in step 3 this same tick. A dropped target gets its gravity back.
                boolean drop = e == null || !e.isAlive() || e.distanceTo(player) > LOCK_RANGE;
                if (drop && e != null) e.setNoGravity(false);
                return drop;
            });

            // 0.1 持续时间上限检查
            long startTime = LOCK_START_TIME.getOrDefault(playerId, 0L);
            // The clock counts from the first lock, e.g. started at game time 1000, the lock ends
            // at 7000 or later. A start time of 0 means no lock has started yet. The time is not
            // cleared when the set empties, so the cap keeps counting even while no target is
            // held.
            if (startTime > 0 && (level.getGameTime() - startTime) >= MAX_DURATION_TICKS) {
                // This silent path sends no particles, but the targets get their gravity back.
                for (UUID uid : targetIds) {
                    Entity e = level.getEntity(uid);
                    if (e != null) e.setNoGravity(false);
                }
                // Both map entries go away, so the next application starts counting again.
                releaseAll(playerId);
                player.removeEffect(ModEffects.gravityCompressionHolder());
                return true;
            }

            // 1. 检查解除条件：Shift 键
            if (player.isCrouching()) {
                // Crouching is checked after the time cap, so a lock that has run out ends
                // silently even if the player is crouching.
                releaseAllWithEffect(player, level);
                player.removeEffect(ModEffects.gravityCompressionHolder());
                player.displayClientMessage(Component.literal("§7引力压迫已解除"), true);
                return true;
            }

            // 2. 优先使用目标选择器锁定的单假人目标
            LivingEntity tracked = TargetTrackingHandler.getTargetEntity(player);
            // The selector target is considered before the cone fill, so it takes a slot first,
            // while one is free.
            if (tracked != null && tracked.isAlive() && tracked.distanceTo(player) <= LOCK_RANGE
                    && targetIds.size() < maxTargets && !targetIds.contains(tracked.getUUID())) {
                // The selector target is only added when alive, within 64 blocks, not already held
                // and a slot is free.
                targetIds.add(tracked.getUUID());
                Pu_Dragon.LOGGER.debug("引力压迫采纳目标选择器锁定: {} → {}",
                    player.getName().getString(), tracked.getName().getString());
                // 记录开始时间
                if (LOCK_START_TIME.getOrDefault(playerId, 0L) == 0) {
                    // The start time is only written when none exists, so adopting later targets
                    // never resets the cap.
                    LOCK_START_TIME.put(playerId, level.getGameTime());
                }
            }

            // 3. 如果目标数不足，范围锁定填充剩余名额
            if (targetIds.size() < maxTargets) {
                // fillTargets may add several targets at once but never more than the free slots.
                fillTargets(player, level, targetIds, maxTargets);
            }

            // 4. 处理所有已锁定的目标
            if (!targetIds.isEmpty()) {
                // 首次锁定时视觉同步
                if (startTime == 0) {
                    // startTime was read before steps 2 and 3, so this branch also runs on the
                    // tick where step 2 stamped the time. It overwrites that stamp with the same
                    // game time and sends one visual per held target.
                    LOCK_START_TIME.put(playerId, level.getGameTime());
                    for (UUID uid : targetIds) {
                        Entity e = level.getEntity(uid);
                        if (e != null) {
                            ModNetwork.broadcastParticleTrigger(player, "gravity_compression",
                                e.getX(), e.getY() + 1.0, e.getZ(), 64.0);
                        }
                    }
                }
                // 收集所有有效目标
                List<LivingEntity> targets = new ArrayList<>();
                for (UUID uid : targetIds) {
                    Entity e = level.getEntity(uid);
                    // Re-resolved here because entities added this tick have not passed the
                    // cleanup above; entries that are not living entities stay in the set but
                    // receive nothing.
                    if (e instanceof LivingEntity le && le.isAlive()) {
                        targets.add(le);
                    }
                }

                for (LivingEntity target : targets) {
                    // 禁止目标移动
                    target.setDeltaMovement(0, 0, 0);
                    // Zero motion plus no gravity every tick pins the target in place; hurtMarked
                    // makes the server send the zeroed velocity to clients.
                    target.setNoGravity(true);
                    target.hurtMarked = true;
                    // 防止任何抵抗带来的位移
                    target.hasImpulse = false;

                    // 5. 施加极端负面 Debuff（15tick刷新）
                    if (player.tickCount % 15 == 0) {
                        // Effects refresh every 15 ticks but last 30, so they never lapse between
                        // refreshes; amplifier 255 slowness stops walking entirely.
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 255, false, false, true));
                        target.addEffect(new MobEffectInstance(MobEffects.JUMP, 30, 200, false, false, true));
                        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 30, 5, false, false, true));
                        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 30, 5, false, false, true));
                    }

                    // 6. 紫色引力漩涡粒子
                    if (player.tickCount % 5 == 0) {
                        // Every 5 ticks, two portal particles per target at radius 0.5–2.0, spread
                        // over the target's bounding-box height.
                        Vec3 tPos = target.position();
                        for (int i = 0; i < 2; i++) {
                            double angle = level.random.nextDouble() * Math.PI * 2;
                            double radius = 0.5 + level.random.nextDouble() * 1.5;
                            level.sendParticles(ParticleTypes.PORTAL,
                                tPos.x + Math.cos(angle) * radius,
                                tPos.y + level.random.nextDouble() * target.getBbHeight(),
                                tPos.z + Math.sin(angle) * radius,
                                1, 0, 0, 0, 0);
                        }
                    }

                    // 7. 每20tick伤害
                    if (player.tickCount % 20 == 0) {
                        // Every 20 ticks (one second), damage is 1 + amplifier: amplifier 2 deals
                        // 3.0 magic damage per second to each target.
                        float damage = 1.0f + amplifier;
                        target.hurt(level.damageSources().magic(), damage);
                    }

                    // 8. 引力强化 — 每2秒轮流在某一目标位置生成引力漩涡区域
                    if (player.tickCount % 40 == 0 && targets.indexOf(target) == (player.tickCount / 40) % targets.size()) {
                        // Only one target per 40-tick window gets a circle, rotating by index:
                        // with 3 targets, tick 80 picks index 2 and tick 120 picks index 0.
                        AbilityEffectHandler.spawnGravityCircle(level, target.position());
                    }
                }

                // 9. 末地烛粒子束投射 — 到首个目标（每10tick一次）
                if (player.tickCount % 10 == 0 && !targets.isEmpty()) {
                    // "First" follows the concurrent set's iteration order, which is not the order
                    // targets were locked.
                    LivingEntity firstTarget = targets.get(0);
                    Vec3 start = player.getEyePosition();
                    Vec3 end = firstTarget.position().add(0, firstTarget.getBbHeight() / 2.0f, 0);
                    Vec3 dir = end.subtract(start).normalize();
                    double dist = start.distanceTo(end);
                    // Points are 1.5 blocks apart from the eyes: a 10-block gap gives points at 0,
                    // 1.5, … 9, seven in all.
                    for (double d = 0; d < dist; d += 1.5) {
                        Vec3 p = start.add(dir.scale(d));
                        level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);
                    }
                    // 客户端与服务端双重渲染粒子束
                    ModNetwork.broadcastParticleTrigger(player, "gravity_compression",
                        firstTarget.getX(), firstTarget.getY() + firstTarget.getBbHeight() / 2.0f, firstTarget.getZ(), 64.0);
                }

                // ESP 高亮脉冲（多目标各自独立渲染框）
                sendGravityHighlights(player, targets);
            }

            // Both paths report true, so the effect stays until a removeEffect call or its
            // duration ends.
            return true;
        }
        return true;
    }

    /**
     * 当目标锁定数不足时，通过范围锁定在浓索中寻找最近目标填充
     */
    private void fillTargets(ServerPlayer player, ServerLevel level, Set<UUID> targetIds, int maxTargets) {
        // The ray runs 64 blocks along the look direction from the eyes. It accepts only living,
        // unheld entities other than the player.
        Vec3 eyePos = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 rayEnd = eyePos.add(look.scale(LOCK_RANGE));

        // 精确射线检测
        EntityHitResult preciseHit = ProjectileUtil.getEntityHitResult(
            level, player, eyePos, rayEnd,
            new AABB(eyePos, rayEnd).inflate(2.0),
            e -> e instanceof LivingEntity && e.isAlive() && e != player && !targetIds.contains(e.getUUID())
        );
        // The precise hit adds at most one target; the caller guarantees a slot is free before
        // calling.
        if (preciseHit != null && preciseHit.getEntity() instanceof LivingEntity le) {
            targetIds.add(le.getUUID());
            Pu_Dragon.LOGGER.debug("引力压迫精确锁定: {} → {}",
                player.getName().getString(), le.getName().getString());
        }

        // 浓索带宽锁定：收集锥锥内实体，按距离排序填充
        if (targetIds.size() < maxTargets) {
            // The scan box is a cube reaching 64 blocks each way from the player's block, so
            // corner entities can be farther than 64. The next tick's range cleanup drops those.
            AABB scanBox = new AABB(player.blockPosition()).inflate(LOCK_RANGE);
            List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, scanBox, e ->
                e.isAlive() && e != player && !targetIds.contains(e.getUUID()));
            // 按距离排序 + 方向过滤
            candidates.removeIf(e -> {
                Vec3 toTarget = e.position().subtract(eyePos).normalize();
                double dot = look.dot(toTarget);
                // cos 45° ≈ 0.707: anything more than 45° off the look direction is discarded.
                return dot < Math.cos(Math.toRadians(45)); // 45度浓索
            });
            candidates.sort(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
            // Nearest candidates fill the remaining slots; with a limit of 3 and one held, the two
            // closest are taken.
            int needed = maxTargets - targetIds.size();
            for (int i = 0; i < Math.min(needed, candidates.size()); i++) {
                LivingEntity target = candidates.get(i);
                targetIds.add(target.getUUID());
                // 锁定时立刻广播视觉同步
                ModNetwork.broadcastParticleTrigger(player, "gravity_compression",
                    target.getX(), target.getY() + 1.0, target.getZ(), 64.0);
                Pu_Dragon.LOGGER.debug("引力压迫范围锁定: {} → {}",
                    player.getName().getString(), target.getName().getString());
            }
        }
    }

    /**
     * 为引力锁定目标发送 ESP 追踪脉冲（多目标版：每个目标独立渲染框）
     */
    private static void sendGravityHighlights(ServerPlayer player, List<LivingEntity> targets) {
        // No packet is sent when nothing is held.
        if (targets.isEmpty()) return;
        List<HighlightPayload.HighlightEntry> entries = new ArrayList<>();
        for (LivingEntity t : targets) {
            Vec3 pos = t.position();
            // Each entry uses the target's feet position, in the same order as the list.
            entries.add(new HighlightPayload.HighlightEntry(pos.x, pos.y, pos.z, 0));
        }
        ModNetwork.sendHighlightData(player, entries);
    }

    /**
     * 解除某个玩家的所有锁定（附带粒子效果）
     */
    private static void releaseAllWithEffect(ServerPlayer player, ServerLevel level) {
        // remove returns the set and detaches it in one step, so later ticks start with an empty
        // set.
        Set<UUID> targetIds = LOCKED_TARGETS.remove(player.getUUID());
        if (targetIds != null) {
            for (UUID uid : targetIds) {
                Entity e = level.getEntity(uid);
                if (e instanceof LivingEntity le) {
                    // Only living entities still loaded in this level get gravity back and a
                    // particle trigger.
                    le.setNoGravity(false);
                    ModNetwork.broadcastParticleTrigger(player, "gravity_compression",
                        le.getX(), le.getY() + 1.0, le.getZ(), 64.0);
                }
            }
        }
        LOCK_START_TIME.remove(player.getUUID());
    }

    /**
     * 解除某个玩家锁定的所有目标
     */
    public static void releaseTarget(UUID playerId) {
        // Both entries are dropped without touching any entity, so a target left with no gravity
        // keeps it.
        LOCKED_TARGETS.remove(playerId);
        LOCK_START_TIME.remove(playerId);
    }

    /**
     * 静默解除所有锁定（不恢复目标重力）
     */
    private static void releaseAll(UUID playerId) {
        // Like releaseTarget, this touches only the maps; the caller restores gravity beforehand.
        LOCKED_TARGETS.remove(playerId);
        LOCK_START_TIME.remove(playerId);
    }

    /**
     * 获取某个玩家当前锁定的所有目标实体
     */
    public static List<LivingEntity> getLockedTargets(ServerPlayer player) {
        Set<UUID> targetIds = LOCKED_TARGETS.get(player.getUUID());
        // With no entry or an empty set, an empty immutable list is returned.
        if (targetIds == null || targetIds.isEmpty()) return List.of();
        ServerLevel level = player.serverLevel();
        List<LivingEntity> result = new ArrayList<>();
        for (UUID uid : targetIds) {
            Entity e = level.getEntity(uid);
            // Dead or unloaded entries are skipped but stay in the set until the next effect tick
            // cleans them.
            if (e instanceof LivingEntity le && le.isAlive()) {
                result.add(le);
            }
        }
        return result;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // The lock logic runs every tick; slower actions gate themselves on player.tickCount.
        return true;
    }
}
