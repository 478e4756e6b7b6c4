/*
 * Drives a short-lived, gravity-free entity that, on the server, pulls nearby entities toward
 * itself and breaks blocks, then flings every living entity it caught outward, damages and ignites
 * them, and removes itself. Each server tick reads the synced life counter, picks the attract,
 * shrink or eject branch, and advances the counter. The attract step shares two throttle counters
 * and the caught-entity and broken-block collections with the eject step, which reads them once at
 * the end. Clients only spawn light ambient particles and get life and visual scale through synced
 * data for rendering.
 */
package by.FenriVex.pud.entity;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.config.ModConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 白洞奇点实体 — 逆转的黑洞引力场，将周围吸入后弹射释放
 * 阶段1（0-405刻）：持续吸引实体和破坏方块，将其收集到"奇点核心"
 * 阶段2（405-435刻）：奇点急剧收缩
 * 阶段3（435刻）：爆炸式弹射，所有被吸入的物体被高速抛出 + 伤害
 */
public class WhiteHoleEntity extends Entity {

    /**
     * Synced to clients, which never advance it themselves because their tick returns early; the
     * server's value is the only counter.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.defineId(WhiteHoleEntity.class, EntityDataSerializers.INT);
    /**
     * Kept within 0.01 to 1 by setVisualScale; 1 outside the shrink window, falling toward 0.05
     * during it.
     */
    private static final EntityDataAccessor<Float> DATA_VISUAL_SCALE =
            SynchedEntityData.defineId(WhiteHoleEntity.class, EntityDataSerializers.FLOAT);

    /**
     * The eject branch discards at 435, so reaching 440 only happens when HasEjected was restored
     * as true from save data: the entity then idles five more ticks and is removed without a
     * second eject.
     */
    private static final int MAX_LIFE = 440;
    private static final int SHRINK_START_TICK = 405;
    private static final int EJECT_TICK = 435;
    private static final double ATTRACT_RADIUS = 48.0;
    private static final double MAX_ATTRACT_FORCE = 2.5;
    private static final double DAMAGE_RADIUS = 24.0;
    private static final double EJECT_FORCE = 4.5;

    /**
     * Only resolved back to an entity if it belongs to a player in this level; any other owner
     * yields null from getOwner.
     */
    private UUID ownerUUID;
    /**
     * Holds only living entities, since non-living ones are pulled but never recorded; duplicates
     * collapse because it is a set.
     */
    private final Set<UUID> attractedEntities = new HashSet<>();
    /**
     * Positions already destroyed, capped at 200 by doAttract; also used to skip repeated picks of
     * the same position.
     */
    private final List<BlockPos> attractedBlocks = new ArrayList<>();
    private boolean hasEjected = false;
    private boolean shrinkingPhase = false;

    public WhiteHoleEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
        this.setNoGravity(true);
        // Makes the entity's box block block placement, like a solid entity would.
        this.blocksBuilding = true;
        // Runs after super(), which has already built the synced data, so the accessor exists
        // here.
        this.entityData.set(DATA_VISUAL_SCALE, 1.0f);
    }

    /**
     * Both counters rise once per doAttract call and are not saved, so after a reload their phase
     * restarts at 0.
     */
    private int entityScanThrottle = 0;
    private int blockDestroyThrottle = 0;

    // ══════════════ Core ══════════════

    public void setOwner(Entity owner) {
        this.ownerUUID = owner != null ? owner.getUUID() : null;
    }

    public Entity getOwner() {
        if (ownerUUID == null) return null;
        return level().getPlayerByUUID(ownerUUID);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_LIFE, 0);
        builder.define(DATA_VISUAL_SCALE, 1.0f);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setLife(tag.getInt("Life"));
        if (tag.hasUUID("Owner")) ownerUUID = tag.getUUID("Owner");
        hasEjected = tag.getBoolean("HasEjected");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Life", getLife());
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putBoolean("HasEjected", hasEjected);
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide) {
            spawnClientParticles();
            return;
        }

        ServerLevel sl = (ServerLevel) level();
        int life = getLife();

        float shrinkProgress;

        // Shrink progress runs from 0 at tick 405 to 29/30 at tick 434; for example, life 420
        // gives 0.5 and a visual scale of 0.525.
        if (life >= SHRINK_START_TICK && life < EJECT_TICK && !hasEjected) {
            if (!shrinkingPhase) shrinkingPhase = true;
            shrinkProgress = (life - SHRINK_START_TICK) / (float) (EJECT_TICK - SHRINK_START_TICK);
            float visualScale = 1.0f - shrinkProgress * 0.95f;
            setVisualScale(visualScale);

            doAttract(sl, shrinkProgress);

            for (int i = 0; i < 5; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                double r = 1.0 + (1.0 - shrinkProgress) * 15.0 * random.nextDouble();
                double speed = (1.0f - visualScale) * 2.0;
                sl.sendParticles(ParticleTypes.END_ROD,
                        position().x + Math.cos(a) * r,
                        position().y + (random.nextDouble() - 0.5) * r * 0.3,
                        position().z + Math.sin(a) * r,
                        1, -Math.cos(a) * speed, 0, -Math.sin(a) * speed, 0.02);
            }
        } else if (life >= EJECT_TICK && !hasEjected) {
            // Velocity, damage and fire are applied before discard, so the entity is gone right
            // after this tick.
            doEject(sl);
            hasEjected = true;
            setVisualScale(0.01f);
            discard();
            return;
        } else if (!hasEjected) {
            setVisualScale(1.0f);
            doAttract(sl, 0f);
        }

        // Incremented after the branch work, so doAttract's getLife() sees the value from before
        // this tick.
        life++;
        setLife(life);

        if (life >= MAX_LIFE) {
            if (!hasEjected) {
                doEject(sl);
                hasEjected = true;
            }
            discard();
        }
    }

    // ══════════════ 重力吸引 ══════════════

    private void doAttract(ServerLevel sl, float shrinkProgress) {
        Vec3 center = position();

        // Radius shrinks from 48 at progress 0 to about 7.2 near progress 1; force multiplier
        // falls from 1 to about 0.4.
        double currentRadius = ATTRACT_RADIUS * (1.0 - shrinkProgress * 0.85);
        double sqRadius = currentRadius * currentRadius;
        double forceMul = Math.max(0.05, 1.0 - shrinkProgress * 0.6);

        int limit = 120;
        int processed = 0;

        entityScanThrottle++;
        if (entityScanThrottle % 2 == 0) {
            // Runs on every second call; the query box is a cube, so corners beyond the radius are
            // dropped below. The owner is excluded only when ownerUUID is set, since equals(null)
            // is false.
            for (Entity e : sl.getEntitiesOfClass(Entity.class,
                    new AABB(center, center).inflate(currentRadius),
                    e -> e.isAlive() && !e.isSpectator() && e != this
                            && !e.getUUID().equals(ownerUUID)
                            && !(e instanceof LaserBeamEntity)
                            && !(e instanceof MagicCircleEntity)
                            && !(e instanceof WhiteHoleEntity))) {
                // Counts before checking, so at most 120 entities are handled per scan, including
                // ones then skipped by the distance test.
                if (++processed > limit) break;

                Vec3 ePos = e.position();
                Vec3 toCenter = center.subtract(ePos);
                double distSq = toCenter.lengthSqr();

                // Skipping entities within 0.1 blocks of the centre avoids normalizing a near-zero
                // vector.
                if (distSq > sqRadius || distSq < 0.01) continue;

                double dist = Math.sqrt(distSq);
                // Worked example at progress 0: an entity 24 blocks away in a 48-block radius gets
                // 2.5 × 0.5 × 1 = 1.25, scaled by 0.10 to add 0.125 to its velocity per scan.
                double force = MAX_ATTRACT_FORCE * (1.0 - dist / currentRadius) * forceMul;
                force = Math.min(force, MAX_ATTRACT_FORCE);

                // Pull scale rises from 0.10 to nearly 0.40 across the shrink window.
                double speedMul = shrinkProgress > 0 ? 0.10 + shrinkProgress * 0.30 : 0.10;

                Vec3 pull = toCenter.normalize().scale(force * speedMul);
                e.setDeltaMovement(e.getDeltaMovement().add(pull));
                // Marks the velocity change for sending to the client, so players are pulled too.
                e.hurtMarked = true;

                if (e instanceof LivingEntity)
                    attractedEntities.add(e.getUUID());

                if (e instanceof LivingEntity le && dist < DAMAGE_RADIUS) {
                    // Damage is above 0.5 only inside 18 blocks. It lands on every fifth scan, once
                    // per 10 ticks.
                    float dmg = (float) (2.0 * (1.0 - dist / DAMAGE_RADIUS));
                    if (dmg > 0.5f && entityScanThrottle % 10 == 0) {
                        // Attributed to the owner only if it resolves to a living player;
                        // otherwise the source has no owner.
                        le.hurt(sl.damageSources().indirectMagic(this, getLivingOwner()), dmg);
                    }
                }

                // Uses the target's own tick count, so each pulled entity shows its glow on its
                // own schedule.
                if (e.tickCount % 5 == 0) {
                    sl.sendParticles(ParticleTypes.GLOW,
                            ePos.x + (random.nextDouble() - 0.5) * 0.5,
                            ePos.y + e.getBbHeight() * 0.5,
                            ePos.z + (random.nextDouble() - 0.5) * 0.5,
                            2, 0, 0, 0, 0);
                }
            }
        }

        blockDestroyThrottle++;
        // Progress is exactly 0 on the first shrink tick too, so blocks can still break at tick
        // 405. Every fifth call with a coin flip averages one batch per ten ticks.
        if (shrinkProgress <= 0.01f && !hasEjected && attractedBlocks.size() < 200
                && blockDestroyThrottle % 5 == 0 && random.nextInt(2) == 0) {

            if (ModConfig.whiteHoleBlockDestruction) {
                // Up to 40 attempts per batch; skipped picks still use up an attempt, so fewer
                // blocks may break.
                int batchSize = Math.min(40, 200 - attractedBlocks.size());

                for (int i = 0; i < batchSize; i++) {
                    double angle = random.nextDouble() * Math.PI * 2;
                    // Horizontal distance is 5 to the radius; height spreads a quarter of the
                    // radius each way, ±12 at full size.
                    double dist = 5.0 + random.nextDouble() * (currentRadius - 5.0);
                    int bx = (int) Math.floor(center.x + Math.cos(angle) * dist);
                    int by1 = (int) Math.floor(center.y + (random.nextDouble() - 0.5) * currentRadius * 0.5);
                    int bz = (int) Math.floor(center.z + Math.sin(angle) * dist);
                    BlockPos bp = new BlockPos(bx, by1, bz);
                    // A linear search over at most 200 entries.
                    if (attractedBlocks.contains(bp)) continue;
                    BlockState bs = sl.getBlockState(bp);
                    // A negative destroy speed marks unbreakable blocks, which are left in place.
                    if (bs.isAir() || bs.getDestroySpeed(sl, bp) < 0 || bs.is(Blocks.BEDROCK)) continue;
                    // Passing false removes the block without dropping items.
                    sl.destroyBlock(bp, false);
                    attractedBlocks.add(bp);
                    sl.sendParticles(ParticleTypes.GLOW, bx + 0.5, by1 + 0.5, bz + 0.5, 1, 0, 0, 0, 0);
                }
            }
        }

        // Emission interval grows with progress: every 2 ticks at 0, every 4 at 0.5. Count falls
        // from 5 to 3 at 0.5.
        if (getLife() % Math.max(1, (int) (2 * (1 + shrinkProgress * 2))) == 0) {
            int count = (int) (5 * (1 - shrinkProgress * 0.5));
            for (int i = 0; i < count; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                double r = 0.5 + random.nextDouble() * 3.0 * (1 - shrinkProgress * 0.8);
                sl.sendParticles(ParticleTypes.END_ROD,
                        center.x + Math.cos(a) * r,
                        center.y + (random.nextDouble() - 0.5) * 2.0,
                        center.z + Math.sin(a) * r,
                        1, 0, 0, 0, 0);
            }
        }
    }

    // ══════════════ 弹射释放（关键！被吸入的东西被高速抛出） ══════════════

    private void doEject(ServerLevel sl) {
        Vec3 center = position();

        // 弹射所有被吸入的实体（从当前位置向外推）
        for (UUID uid : attractedEntities) {
            // Returns null for entities that have left or are not loaded; those are skipped.
            Entity e = sl.getEntity(uid);
            if (e == null || !e.isAlive()) continue;

            Vec3 ePos = e.position();
            Vec3 outward = ePos.subtract(center).normalize();
            // Normalizing a near-zero offset gives a zero vector, so an entity sitting on the
            // centre gets a random, upward-tilted direction instead.
            if (outward.lengthSqr() < 0.01) outward = new Vec3(random.nextDouble() - 0.5, 0.3, random.nextDouble() - 0.5).normalize();

            // 向外高速抛出，模拟爆炸弹射效果
            double ejectForce = EJECT_FORCE * (1.0 + random.nextDouble() * 0.5);
            // Replaces rather than adds to velocity: speed is 4.5 to 6.75 outward plus 0.8 upward.
            e.setDeltaMovement(outward.scale(ejectForce).add(0, 0.8, 0));
            e.hurtMarked = true;

            // 给生物额外伤害
            if (e instanceof LivingEntity le) {
                // Damage is 8 to 12, followed by 100 fire ticks.
                float ejectDmg = (float) (8.0 + random.nextDouble() * 4.0);
                le.hurt(sl.damageSources().indirectMagic(this, getLivingOwner()), ejectDmg);
                // 点燃
                le.setRemainingFireTicks(100);
            }
        }

        // 弹射方块粒子（方块已被破坏，只用粒子表现）
        for (BlockPos bp : attractedBlocks) {
            // The blocks are already gone, so each recorded position only emits ten particles; 200
            // blocks produce 2000 ejection particles.
            Vec3 bPos = new Vec3(bp.getX() + 0.5, bp.getY() + 0.5, bp.getZ() + 0.5);
            Vec3 outDir = bPos.subtract(center).normalize();
            if (outDir.lengthSqr() < 0.01) outDir = new Vec3(0, 1, 0);

            // 大量粒子模拟被弹射的方块
            for (int i = 0; i < 5; i++) {
                sl.sendParticles(ParticleTypes.END_ROD,
                        bPos.x, bPos.y, bPos.z, 1,
                        outDir.x * 2.0, outDir.y * 2.0, outDir.z * 2.0, 0.1);
                sl.sendParticles(ParticleTypes.GLOW,
                        bPos.x, bPos.y, bPos.z, 1,
                        outDir.x * 1.5, outDir.y * 1.5, outDir.z * 1.5, 0.05);
            }
        }

        // 释放爆炸效果：白色闪光 + 环形冲击
        sl.sendParticles(ParticleTypes.FLASH, center.x, center.y + 1, center.z, 1, 0, 0, 0, 0);
        sl.sendParticles(ParticleTypes.END_ROD,
                center.x, center.y + 1, center.z, 30, 2.0, 2.0, 2.0, 0.1);

        // 环形冲击波
        for (int i = 0; i < 20; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = 1.0 + random.nextDouble() * 3.0;
            sl.sendParticles(ParticleTypes.GLOW,
                    center.x + Math.cos(a) * r, center.y + (random.nextDouble() - 0.5) * 2,
                    center.z + Math.sin(a) * r,
                    1, Math.cos(a) * 0.2, random.nextDouble() * 0.1, Math.sin(a) * 0.2, 0.02);
        }

        // Logs how many entities and blocks were recorded, including entities that were skipped
        // above.
        Pu_Dragon.LOGGER.info("白洞弹射: 实体{}个, 方块{}个",
                attractedEntities.size(), attractedBlocks.size());
    }

    // ══════════════ 视觉 ══════════════

    private void spawnClientParticles() {
        // About three ticks in ten add one glow particle within ±2 blocks of the centre on each
        // axis.
        if (random.nextFloat() < 0.3f) {
            Vec3 pos = position();
            level().addParticle(ParticleTypes.GLOW,
                    pos.x + (random.nextDouble() - 0.5) * 4.0,
                    pos.y + (random.nextDouble() - 0.5) * 4.0,
                    pos.z + (random.nextDouble() - 0.5) * 4.0,
                    0, 0, 0);
        }
    }

    // ══════════════ 辅助 ══════════════

    private LivingEntity getLivingOwner() {
        Entity owner = getOwner();
        return owner instanceof LivingEntity le ? le : null;
    }

    public float getProgress() {
        // Capped at 1, so a restored life beyond 440 still reports full progress.
        return Math.min(1.0f, getLife() / (float) MAX_LIFE);
    }

    public int getLife() {
        return this.entityData.get(DATA_LIFE);
    }

    public void setLife(int life) {
        this.entityData.set(DATA_LIFE, life);
    }

    public int getMaxLife() {
        return MAX_LIFE;
    }

    public boolean hasEjected() {
        return hasEjected;
    }

    public float getVisualScale() {
        return this.entityData.get(DATA_VISUAL_SCALE);
    }

    public void setVisualScale(float scale) {
        // Values outside 0.01 to 1 are clamped, so the scale never reaches zero.
        this.entityData.set(DATA_VISUAL_SCALE, Math.max(0.01f, Math.min(1.0f, scale)));
    }

    public int getAttractedEntityCount() {
        return attractedEntities.size();
    }

    public int getAttractedBlockCount() {
        return attractedBlocks.size();
    }
}
