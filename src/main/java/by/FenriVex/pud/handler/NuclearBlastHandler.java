/*
 * Turns a request on a server player into a staged explosion spread over many ticks around that
 * player. triggerNuclearBlast only sets an entity tag. onPlayerTick consumes that tag on the
 * player's next tick and, for a plutonium dragon, queues a NuclearBlastTask. onServerTick advances
 * only the head of TASK_QUEUE and the head of EXTINGUISH_QUEUE once per server tick, so queued
 * blasts run one after another. Each blast moves through main explosion, ring explosions, entity
 * damage, optional block cleanup and completion, with at most 200 operations and about 5 ms per
 * tick, and keeps its progress in index fields between calls.
 */
package by.FenriVex.pud.handler;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.config.ModConfig;
import by.FenriVex.pud.entity.ShockwaveEntity;
import by.FenriVex.pud.network.ModNetwork;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateHandler;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 核爆监听器
 * <p>
 * 处理逻辑：
 * 1）triggerNuclearBlast 为玩家设置核爆标记
 * 2）在 ServerPlayer 的 PlayerTickEvent.Post 中检查该标记，若玩家为钚龙则创建渐进式核爆任务并加入任务队列，随后移除标记
 * 3）ServerTickEvent.Post 中处理任务队列，每 tick 在操作数上限和约 5ms 预算内执行操作
 * 4）核爆任务完成后按配置安排火焰熄灭任务
 */
@EventBusSubscriber(modid = "pu_dragon")
public class NuclearBlastHandler {
    /**
     * One-shot request flag between triggerNuclearBlast and onPlayerTick; it is removed on the
     * player's next tick whatever the player's species.
     */
    private static final String NUCLEAR_BLAST_TAG = "pu_dragon_nuclear_blast";
    /**
     * Species key compared in isPlutoniumDragon; only dragons whose species resolves to this id
     * can start a blast.
     */
    private static final ResourceLocation PLUTONIUM_DRAGON_ID = Pu_Dragon.res("plutonium_dragon");

    /**
     * Fallback ring layout read as parallel arrays: ring i is DEFAULT_RING_COUNTS[i] evenly spaced
     * explosions at DEFAULT_RING_RADII[i] blocks with power DEFAULT_RING_POWERS[i], e.g. ring 0 is
     * 8 blasts of power 70 at 40 blocks.
     */
    private static final int[] DEFAULT_RING_RADII = new int[]{40,80,120,170,225};
    private static final int[] DEFAULT_RING_COUNTS = new int[]{8,12,16,20,24};
    private static final float[] DEFAULT_RING_POWERS = new float[]{70.0f,55.0f,45.0f,35.0f,25.0f};

    // 每 tick 最大操作数（爆炸、伤害、方块销毁）
    private static final int MAX_BLOCK_OPS_PER_TICK = 200;

    // 每 tick 最大 CPU 时间预算（约 5ms）
    private static final long MAX_TIME_PER_TICK_NS = 5_000_000L;

    // 任务队列：所有正在进行的核爆任务
    private static final Queue<INuclearTask> TASK_QUEUE = new ConcurrentLinkedQueue<>();

    // 独立的火焰熄灭任务队列
    private static final Queue<FireExtinguishTask> EXTINGUISH_QUEUE = new ConcurrentLinkedQueue<>();

    // 当前活跃任务数量
    private static int activeTaskCount = 0;

    /** 核爆任务接口，每 tick 执行一次，返回 true 表示任务完成 */
    private interface INuclearTask {
        /**
         * Called once per server tick while the task is at the head of TASK_QUEUE; returning true
         * removes it.
         */
        boolean tick();
    }

    /** 独立火焰熄灭任务：在指定延迟后执行 */
    private static class FireExtinguishTask {
        private final ServerLevel level;
        private final BlockPos center;
        private final double radius;
        /**
         * Counts down once per tick call; fire removal begins on the call that brings it to 0.
         */
        private int waitTicks;
        /**
         * Number of fires found at construction, kept for the completion log because the queue
         * drains.
         */
        private int totalExtinguish = 0;
        private final Queue<BlockPos> firePositions = new LinkedList<>();

        FireExtinguishTask(ServerLevel level, BlockPos center, double radius) {
            this.level = level;
            this.center = center;
            this.radius = radius;
            this.waitTicks = 400; // 20 秒后开始
            // Scans right away, so only fire present when the task is created is tracked; fire
            // appearing later is ignored.
            collectFirePositions();
        }

        private void collectFirePositions() {
            // The radius is rounded up and the scan covers a sphere, e.g. radius 30.2 gives r = 31
            // and keeps offsets with dx²+dy²+dz² ≤ 961.
            int r = (int) Math.ceil(radius);
            // Caps scan time and memory; once 5000 fires are found, every loop condition stops.
            int maxCollect = 5000;
            int collected = 0;

            for (int dx = -r; dx <= r && collected < maxCollect; dx++) {
                for (int dy = -r; dy <= r && collected < maxCollect; dy++) {
                    for (int dz = -r; dz <= r && collected < maxCollect; dz++) {
                        int distSq = dx * dx + dy * dy + dz * dz;
                        if (distSq <= r * r) {
                            BlockPos p = center.offset(dx, dy, dz);
                            BlockState state = level.getBlockState(p);
                            if (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)) {
                                firePositions.add(p);
                                collected++;
                            }
                        }
                    }
                }
            }
            totalExtinguish = firePositions.size();
            Pu_Dragon.LOGGER.debug("火焰熄灭任务: 收集到 {} 个火焰", totalExtinguish);
        }

        boolean tick() {
            // The decrement comes before the check, so a start value of 400 returns false for the
            // first 399 calls and works on the 400th.
            waitTicks--;
            if (waitTicks > 0) return false;

            // An area with no fire finishes on the first call after the delay.
            if (firePositions.isEmpty()) {
                Pu_Dragon.LOGGER.info("火焰熄灭完成: 共熄灭 {} 个火焰", totalExtinguish);
                return true;
            }

            int processed = 0;
            // At most 200 positions per tick, e.g. 450 fires take three ticks: 200, 200, then 50.
            int batch = Math.min(MAX_BLOCK_OPS_PER_TICK, firePositions.size());
            while (processed < batch && !firePositions.isEmpty()) {
                BlockPos p = firePositions.poll();
                // Fire that burned out or was replaced meanwhile is left alone.
                BlockState state = level.getBlockState(p);
                if (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)) level.removeBlock(p, false);
                // The counter advances even when the block was no longer fire, so skipped
                // positions still use up the batch.
                processed++;

                // About one position in ten gets a single poof particle, which limits the particle
                // count.
                if (level.random.nextFloat() < 0.1) {
                    level.sendParticles(ParticleTypes.POOF,
                            p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                            1, 0, 0, 0, 0);
                }
            }

            if (firePositions.isEmpty()) {
                Pu_Dragon.LOGGER.info("火焰熄灭完成: 共熄灭 {} 个火焰", totalExtinguish);
                return true;
            }
            return false;
        }
    }

    /** 触发核爆（设置标记，在玩家 tick 时启动） */
    public static void triggerNuclearBlast(ServerPlayer player) {
        // Repeated calls before the next player tick add nothing extra.
        if (!player.getTags().contains(NUCLEAR_BLAST_TAG)) {
            player.addTag(NUCLEAR_BLAST_TAG);
        }
    }

    /** 是否正在清理 */
    public static boolean isCleanupInProgress() {
        // True while any blast or extinguish task is queued, including an extinguish task still
        // counting down its delay.
        return !TASK_QUEUE.isEmpty() || !EXTINGUISH_QUEUE.isEmpty();
    }

    /**
     * Client-side players are ignored. The tag is removed after the check, so a request from a
     * non-dragon or another species is discarded rather than retried.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.getTags().contains(NUCLEAR_BLAST_TAG)) return;
        DragonStateProvider.getOptional(player).ifPresent(h -> {
            if (h.isDragon() && isPlutoniumDragon(h)) {
                startNuclearBlast(player);
            }
        });
        player.removeTag(NUCLEAR_BLAST_TAG);
    }

    /**
     * Only the first task in each queue is ticked per server tick, so several blasts run in
     * sequence and an extinguish task's countdown starts only once it reaches the head of its
     * queue.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // 处理核爆任务
        java.util.Iterator<INuclearTask> taskIt = TASK_QUEUE.iterator();
        if (taskIt.hasNext()) {
            INuclearTask task = taskIt.next();
            try {
                if (task.tick()) {
                    taskIt.remove();
                    activeTaskCount--;
                }
            } catch (Exception e) {
                Pu_Dragon.LOGGER.error("核爆任务执行异常", e);
                taskIt.remove();
                activeTaskCount--;
            }
        }

        // 处理火焰熄灭任务
        java.util.Iterator<FireExtinguishTask> fireIt = EXTINGUISH_QUEUE.iterator();
        if (fireIt.hasNext()) {
            FireExtinguishTask task = fireIt.next();
            try {
                if (task.tick()) {
                    fireIt.remove();
                }
            } catch (Exception e) {
                Pu_Dragon.LOGGER.error("火焰熄灭任务异常", e);
                fireIt.remove();
            }
        }
    }

    /** 启动核爆（创建任务并加入队列） */
    private static void startNuclearBlast(ServerPlayer player) {
        // The blast is centred on the block the player occupies when the tag is consumed; later
        // movement does not shift it.
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        // The configured radius drives the visual effect, the entity damage box, the damage
        // falloff and the fire-extinguish sphere; block cleanup samples its own fixed 50-block
        // area.
        double radius = ModConfig.nuclearBlastRadius;

        // 广播消息
        MinecraftServer server = player.server;
        // Every online player gets the chat message with the trigger's name, and the triggering
        // player also gets an action-bar message.
        if (server != null) {
            Component msg = Component.translatable("message.pud.nuclear_blast.trigger", player.getName().getString());
            server.getPlayerList().getPlayers().forEach(p -> p.displayClientMessage(msg, false));
        }
        player.displayClientMessage(Component.translatable("message.pud.nuclear_blast.self"), true);

        // 读取多环配置
        int[] radii = ModConfig.nuclearBlastRingRadii;
        int[] counts = ModConfig.nuclearBlastRingCounts;
        float[] powers = ModConfig.nuclearBlastRingPowers;
        // 回退默认值
        if (radii.length == 0 || counts.length == 0 || powers.length == 0) {
            radii = DEFAULT_RING_RADII;
            counts = DEFAULT_RING_COUNTS;
            powers = DEFAULT_RING_POWERS;
        }
        // Rings are limited to the shortest array, e.g. 5 radii, 3 counts and 4 powers give 3
        // rings; the copies below trim the longer arrays.
        int min = Math.min(radii.length, Math.min(counts.length, powers.length));
        if (min <= 0) {
            // 无有效环配置，创建简单任务并直接进入伤害阶段
            NuclearBlastTask simpleTask = new NuclearBlastTask(player, level, center, radius, 
                new int[0], new int[0], new float[0]);
            simpleTask.phase = NuclearBlastTask.Phase.DAMAGE_ENTITIES;
            // 安全地准备伤害目标
            try {
                simpleTask.prepareDamageEntities();
            } catch (Exception e) {
                Pu_Dragon.LOGGER.warn("设置简单核爆任务阶段失败", e);
                return; // 安全降级：不启动任务
            }
            TASK_QUEUE.add(simpleTask);
            activeTaskCount++;
            // 安排火焰熄灭任务
            if (ModConfig.nuclearBlastSpawnFire) {
                EXTINGUISH_QUEUE.add(new FireExtinguishTask(level, center, radius));
            }
            return;
        }
        int[] ringRadii = new int[min]; System.arraycopy(radii, 0, ringRadii, 0, min);
        int[] ringCounts = new int[min]; System.arraycopy(counts, 0, ringCounts, 0, min);
        float[] ringPowers = new float[min]; System.arraycopy(powers, 0, ringPowers, 0, min);

        // 创建任务并加入队列
        NuclearBlastTask task = new NuclearBlastTask(player, level, center, radius, ringRadii, ringCounts, ringPowers);
        // Only the blast is queued here; for this path the task queues its own extinguish task
        // when it reaches FINISHED.
        TASK_QUEUE.add(task);
        activeTaskCount++;
    }

    private static boolean isPlutoniumDragon(DragonStateHandler h) {
        // A null species, or one whose holder has no registry key, counts as not plutonium.
        return h.species() != null && h.species().unwrapKey().map(k -> PLUTONIUM_DRAGON_ID.equals(k.location())).orElse(false);
    }

    /**
     * 核爆任务实现
     */
    private static class NuclearBlastTask implements INuclearTask {
        /**
         * Phases run in declaration order; each tick call handles one phase, and a phase change
         * takes effect on the next call.
         */
        private enum Phase {
            INIT,                   // 初始化，发射主爆炸和粒子
            RING_EXPLOSIONS,        // 多环形爆炸阵列
            DAMAGE_ENTITIES,        // 对实体造成伤害
            CLEANUP_BLOCKS,         // 清理方块（可选）
            FINISHED                // 完成
        }

        private final ServerPlayer player;
        private final ServerLevel level;
        private final BlockPos center;
        private final double radius;
        private final int[] ringRadii;
        private final int[] ringCounts;
        private final float[] ringPowers;

        private Phase phase = Phase.INIT;
        /**
         * ringIndex selects the ring and explosionIndex the next explosion within it; these fields
         * persist between calls so work resumes where a spent budget stopped it.
         */
        private int ringIndex = 0;
        private int explosionIndex = 0;
        private int cleanupTotalDestroyed = 0;
        /**
         * Start time of the current tick call; every phase measures elapsed time against
         * MAX_TIME_PER_TICK_NS from here.
         */
        private long tickStartNano = 0;

        // 实体伤害阶段状态
        private List<LivingEntity> damageTargets = null;
        /**
         * damageTargets stays null until prepareDamageEntities runs; processDamageEntities treats
         * null as nothing to damage.
         */
        private int damageIndex = 0;

        // 方块清理阶段（简化版：随机采样）
        private final Queue<BlockPos> cleanupQueue = new LinkedList<>();

        NuclearBlastTask(ServerPlayer player, ServerLevel level, BlockPos center, double radius, int[] ringRadii, int[] ringCounts, float[] ringPowers) {
            this.player = player;
            this.level = level;
            this.center = center;
            this.radius = radius;
            this.ringRadii = ringRadii;
            this.ringCounts = ringCounts;
            this.ringPowers = ringPowers;
        }

        @Override
        public boolean tick() {
            // Reset on every call, so the 5 ms budget applies per tick, not per task.
            tickStartNano = System.nanoTime();

            switch (phase) {
                case INIT:
                    // INIT takes a whole tick by itself; rings start on the next call.
                    doMainExplosion();
                    phase = Phase.RING_EXPLOSIONS;
                    return false;

                case RING_EXPLOSIONS:
                    if (processRingExplosions()) {
                        phase = Phase.DAMAGE_ENTITIES;
                        // Targets are collected after all rings have gone off, so entities killed
                        // by them fail the isAlive filter.
                        prepareDamageEntities();
                    }
                    return false;

                case DAMAGE_ENTITIES:
                    if (processDamageEntities()) {
                        phase = Phase.CLEANUP_BLOCKS;
                        // With block breaking off, CLEANUP_BLOCKS is skipped and FINISHED runs on
                        // the next call.
                        if (ModConfig.nuclearBlastBreakBlocks) {
                            prepareCleanupQueue();
                        } else {
                            phase = Phase.FINISHED;
                        }
                    }
                    return false;

                case CLEANUP_BLOCKS:
                    if (processCleanup()) {
                        phase = Phase.FINISHED;
                    }
                    return false;

                case FINISHED:
                    // 安排火焰熄灭任务（独立队列处理）
                    if (ModConfig.nuclearBlastSpawnFire) {
                        // The fire scan happens now and covers fire present inside the configured
                        // radius when the blast finishes.
                        EXTINGUISH_QUEUE.add(new FireExtinguishTask(level, center, radius));
                    }
                    Pu_Dragon.LOGGER.debug("核爆任务完成: 玩家 {}, 位置 {}", player.getName().getString(), center);
                    // FINISHED returns true on its first call, so the extinguish task is queued
                    // only once per blast.
                    return true; // 任务完成，可以清理

                default:
                    return true;
            }
        }

        /** 主爆炸和粒子效果 */
        private void doMainExplosion() {
            // 通过网络广播爆炸粒子（半径128格内的玩家都能看到）
            ModNetwork.broadcastParticleTrigger(player, "nuclear_blast", center.getX(), center.getY() + 1, center.getZ(), 128.0);
            // 额外的法阵粒子
            ModNetwork.broadcastParticleTrigger(player, "nuclear_magic_circle", center.getX(), center.getY(), center.getZ(), 128.0);

            // 核爆视觉效果
            AbilityEffectHandler.spawnNuclearBlastEffect(level, new Vec3(center.getX(), center.getY(), center.getZ()), radius, player);

            // 生成冲击波实体，实现渐变向外扩散和透明度变化
            spawnShockwaves();

            // 主爆炸
            net.minecraft.world.level.Level.ExplosionInteraction interaction =
                ModConfig.nuclearBlastBreakBlocks ? net.minecraft.world.level.Level.ExplosionInteraction.TNT : net.minecraft.world.level.Level.ExplosionInteraction.NONE;
            // The fire flag is false, and TNT interaction breaks blocks only when the config
            // allows block breaking; the coordinates are the centre block's corner.
            level.explode(player, center.getX(), center.getY(), center.getZ(),
                    (float) ModConfig.nuclearBlastExplosionPower, false, interaction);

            // Runs once per blast because INIT is entered only once.
            PuDragonAchievementHandler.onNuclearBlastUsed(player);
        }

        /** 生成冲击波效果，实现渐变向外扩散和透明度变化 */
        private void spawnShockwaves() {
            // 第一个冲击波 - 橙色
            ShockwaveEntity sw = new ShockwaveEntity(by.FenriVex.pud.entity.ModEntities.SHOCKWAVE.get(), level);
            // Three shockwave entities are stacked at slightly different heights above the block
            // centre, each with its own start radius, lifetime, fade values and RGBA colour.
            sw.setPos(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5);
            sw.setRadius(0.5f);
            sw.setMaxLife(40);
            sw.setFade(0.15f, 0.5f);
            sw.setColor(1.0f, 0.8f, 0.2f, 1.0f); // 橙黄色
            level.addFreshEntity(sw);

            // 第二个冲击波 - 亮黄色
            ShockwaveEntity sw2 = new ShockwaveEntity(by.FenriVex.pud.entity.ModEntities.SHOCKWAVE.get(), level);
            sw2.setPos(center.getX() + 0.5, center.getY() + 1, center.getZ() + 0.5);
            sw2.setRadius(0.3f);
            sw2.setMaxLife(30);
            sw2.setFade(0.1f, 0.4f);
            sw2.setColor(1.0f, 1.0f, 0.5f, 1.0f); // 亮黄色
            level.addFreshEntity(sw2);

            // 第三个冲击波 - 浅蓝色，更透明
            ShockwaveEntity sw3 = new ShockwaveEntity(by.FenriVex.pud.entity.ModEntities.SHOCKWAVE.get(), level);
            sw3.setPos(center.getX() + 0.5, center.getY() + 0.1, center.getZ() + 0.5);
            sw3.setRadius(0.3f);
            sw3.setMaxLife(40);
            sw3.setFade(0.1f, 0.6f);
            sw3.setColor(0.6f, 0.7f, 1.0f, 0.6f); // 浅蓝色
            level.addFreshEntity(sw3);
        }

        /**
         * 处理环形爆炸（每 tick 处理若干）
         * @return true 表示所有环已处理完成
         */
        private boolean processRingExplosions() {
            // Also covers a task built with no rings.
            if (ringIndex >= ringRadii.length) return true;

            int radius = ringRadii[ringIndex];
            int count = ringCounts[ringIndex];
            float power = ringPowers[ringIndex];

            int processed = 0;
            while (explosionIndex < count && processed < MAX_BLOCK_OPS_PER_TICK) {
                // Even angular spacing, e.g. radius 40 and count 8: index 2 gives angle π/2, so x
                // ≈ centre x and z = centre z + 40; every ring explosion sits at the centre's
                // height.
                double angle = (2 * Math.PI * explosionIndex) / count;
                double x = center.getX() + Math.cos(angle) * radius;
                double z = center.getZ() + Math.sin(angle) * radius;

                net.minecraft.world.level.Level.ExplosionInteraction interaction =
                    ModConfig.nuclearBlastBreakBlocks ? net.minecraft.world.level.Level.ExplosionInteraction.TNT : net.minecraft.world.level.Level.ExplosionInteraction.NONE;
                level.explode(player, x, center.getY(), z, power, false, interaction);

                explosionIndex++;
                processed++;

                // The time check follows the explosion, so at least one explosion happens per tick
                // even when a single one overruns 5 ms.
                if (System.nanoTime() - tickStartNano > MAX_TIME_PER_TICK_NS) {
                    return false; // 本 tick 预算用完，下次继续
                }
            }

            // Reached when the ring finished within the budget; if the 200-operation cap stopped
            // the loop first, the same ring continues next tick.
            if (explosionIndex >= count) {
                // 当前环完成，进入下一环
                ringIndex++;
                explosionIndex = 0;
                // A non-final ring returns false, so each new ring starts on a fresh tick.
                if (ringIndex >= ringRadii.length) {
                    return true; // 所有环完成
                }
            }

            return false;
        }

        /** 准备实体伤害列表 */
        private void prepareDamageEntities() {
            // The box is a cube of half-width radius, so entities near its corners lie farther
            // than radius from the centre and get the minimum falloff factor.
            AABB box = new AABB(center).inflate(radius);
            damageTargets = level.getEntitiesOfClass(
                    LivingEntity.class, box,
                    e -> e.isAlive() && !(e instanceof net.minecraft.world.entity.player.Player)
            );
            damageIndex = 0;
        }

        /**
         * 处理实体伤害（每 tick 处理若干）
         * @return true 表示所有实体已处理完成
         */
        private boolean processDamageEntities() {
            if (damageTargets == null || damageIndex >= damageTargets.size()) {
                return true;
            }

            int processed = 0;
            while (damageIndex < damageTargets.size() && processed < MAX_BLOCK_OPS_PER_TICK) {
                LivingEntity e = damageTargets.get(damageIndex);

                // 距离越近伤害越高
                double dist = Math.sqrt(e.distanceToSqr(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5));
                double d = Math.max(0.1, 1.0 - (dist / Math.max(radius, 1.0)));
                float dmgExplosion = (float) (ModConfig.nuclearBlastExplosionPower * 2.0 * d);
                float dmgFire = (float) (ModConfig.nuclearBlastFireDamage * d);
                float dmgRad = (float) (ModConfig.nuclearBlastRadiationDamage * d);

                // 施加伤害
                // The hurt cooldown is cleared between the hits so each of the three lands in full.
                e.hurt(level.damageSources().explosion(player, player), dmgExplosion);
                e.invulnerableTime = 0;
                e.hurt(level.damageSources().onFire(), dmgFire);
                e.invulnerableTime = 0;
                e.hurt(level.damageSources().magic(), dmgRad);
                // This sets rather than adds burn time: 400 ticks at the centre, down to 40 at the
                // floor.
                e.setRemainingFireTicks((int) (20 * 20.0 * d));

                damageIndex++;
                processed++;

                if (System.nanoTime() - tickStartNano > MAX_TIME_PER_TICK_NS) {
                    return false; // 本 tick 预算用完
                }
            }

            // Reached when either the list ran out or the 200-target cap stopped the loop; in the
            // second case the next tick resumes at damageIndex.
            return damageIndex >= damageTargets.size();
        }

        /** 准备清理队列（在半径50范围内随机采样） */
        private void prepareCleanupQueue() {
            cleanupQueue.clear();

            // 采样最多约20000个方块（半径50）
            int maxBlocks = 20000;
            int attempts = 0;
            // Up to 100,000 samples to find 20,000 breakable positions; in mostly empty areas the
            // queue ends up smaller.
            int maxAttempts = maxBlocks * 5;
            // A fresh unseeded Random, separate from the level's random source.
            java.util.Random rand = new java.util.Random();

            while (cleanupQueue.size() < maxBlocks && attempts < maxAttempts) {
                attempts++;

                // 随机生成在半径50内的点
                double angle = rand.nextDouble() * Math.PI * 2;
                // Taking the square root of a uniform value spreads points evenly over the disc's
                // area instead of clustering them near the centre.
                double distNormalized = Math.sqrt(rand.nextDouble()); // 均匀分布
                double dist = 50.0 * distNormalized; // 最大半径50

                int dx = (int) Math.round(dist * Math.cos(angle));
                int dz = (int) Math.round(dist * Math.sin(angle));

                // Y 偏移：偏向下方，范围约 -26 到 +14
                int dy = (int) Math.round((rand.nextDouble() - 0.65) * 40.0);

                // Rounding can push an offset just past 50, and offsets under 2 blocks from the
                // centre column are dropped; both cases still use up an attempt.
                int distSq = dx * dx + dz * dz;
                // XZ平面半径50，排除中心附近
                int maxHorizontalDist = 50;
                if (distSq > maxHorizontalDist * maxHorizontalDist || distSq < 4) continue;

                BlockPos pos = center.offset(dx, dy, dz);
                BlockState state = level.getBlockState(pos);

                // 跳过空气、基岩、无法破坏的方块
                if (state.isAir() || state.getDestroySpeed(level, pos) < 0 || state.is(Blocks.BEDROCK)) {
                    continue;
                }

                // Positions are not de-duplicated; a repeat is destroyed again later and still
                // counted in cleanupTotalDestroyed.
                cleanupQueue.add(pos);

                if (cleanupQueue.size() >= maxBlocks) break;
            }

            Pu_Dragon.LOGGER.debug("准备清理方块队列: {} 个方块", cleanupQueue.size());
        }

        /**
         * 处理方块清理（每 tick 处理若干）
         * @return true 表示清理完成
         */
        private boolean processCleanup() {
            if (cleanupQueue.isEmpty()) return true;

            int processed = 0;
            while (!cleanupQueue.isEmpty() && processed < MAX_BLOCK_OPS_PER_TICK) {
                BlockPos pos = cleanupQueue.poll();
                // The true flag drops the block's items; every polled position counts toward the
                // total, whatever it holds by then.
                level.destroyBlock(pos, true);
                cleanupTotalDestroyed++;
                processed++;

                if (System.nanoTime() - tickStartNano > MAX_TIME_PER_TICK_NS) {
                    return false; // 本 tick 预算用完
                }
            }

            if (cleanupQueue.isEmpty()) {
                Pu_Dragon.LOGGER.info("核爆清理完成: 共破坏 {} 个方块", cleanupTotalDestroyed);
                return true;
            }

            return false;
        }
    }

}
