/*
 * Models a short-lived straight beam whose start, end and radius live in synced data, so clients
 * can read them through getStart, getEnd and getRadius. A creator calls setBeam once and then adds
 * the entity to the level. On each server tick the beam traces the segment from the stored start
 * to the aimed end, clips the synced end to the first entity struck, and damages living hits every
 * fifth owner tick. The life counter is a plain field that is not synced, and expiry or loss of
 * the owner discards the beam.
 */
package by.FenriVex.pud.entity;

import by.FenriVex.pud.registry.ModParticles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class LaserBeamEntity extends Entity {

    private static final EntityDataAccessor<Float> DATA_START_X = SynchedEntityData.defineId(LaserBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_START_Y = SynchedEntityData.defineId(LaserBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_START_Z = SynchedEntityData.defineId(LaserBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_END_X = SynchedEntityData.defineId(LaserBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_END_Y = SynchedEntityData.defineId(LaserBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_END_Z = SynchedEntityData.defineId(LaserBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(LaserBeamEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Held only in memory and not saved; a beam without an owner is discarded on its first server
     * tick.
     */
    private LivingEntity owner;
    /**
     * The unclipped target point. The synced end may be shortened each tick, so every trace starts
     * again from this copy.
     */
    private Vec3 aimEnd;
    private int life;
    private static final int MAX_LIFE = 40;
    private static final double MAX_RANGE = 64.0;

    public LaserBeamEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
        this.setNoGravity(true);
        // Runs after the builder has defined the default, so the value is set explicitly here;
        // setRadius can change it later.
        this.entityData.set(DATA_RADIUS, 0.5f);
    }

    /**
     * Must be called before the beam is added to the level, because tick discards any beam whose
     * owner is null. It also moves the entity to the start point and resets life, so the beam gets
     * a full 40-tick span.
     */
    public void setBeam(LivingEntity owner, Vec3 start, Vec3 end) {
        this.owner = owner;
        setStartPos(start);
        setEndPos(end);
        this.aimEnd = end;
        this.setPos(start.x, start.y, start.z);
        this.life = 0;
    }

    /**
     * The radius is clamped to at least 0.1. The hit test in tick does not read it; it is only
     * synced and saved.
     */
    public void setRadius(float radius) { this.entityData.set(DATA_RADIUS, Math.max(0.1f, radius)); }
    public float getRadius() { return this.entityData.get(DATA_RADIUS); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_START_X, 0f);
        builder.define(DATA_START_Y, 0f);
        builder.define(DATA_START_Z, 0f);
        builder.define(DATA_END_X, 0f);
        builder.define(DATA_END_Y, 0f);
        builder.define(DATA_END_Z, 0f);
        builder.define(DATA_RADIUS, 0.5f);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients do nothing here and rely on the synced start, end and radius.
        if (this.level().isClientSide) return;

        // Incremented before the test, so the beam acts for life 1 through 40 and is discarded at
        // 41.
        this.life++;
        if (this.life > MAX_LIFE || owner == null || !owner.isAlive()) { this.discard(); return; }

        // Each tick the beam is traced from its start to the end given to setBeam; the shown end
        // stops at the first entity hit. Neither end follows the owner's look.
        Vec3 start = getStart();
        Vec3 end = aimEnd;
        // The search box is the segment's bounding box grown by 2 blocks. The owner and other
        // beams are excluded, so overlapping beams from one source do not block each other.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(this.level(), owner, start, end,
                new AABB(start, end).inflate(2.0),
                e -> e != owner && e.isAlive() && !(e instanceof LaserBeamEntity));

        if (hit != null) {
            end = hit.getLocation();
            if (hit.getEntity() instanceof LivingEntity target) {
                // Timed by the owner's tick count rather than the beam's life, so every beam of
                // one owner strikes on the same ticks, and each beam that hits applies its own 3
                // damage.
                if (owner.tickCount % 5 == 0) {
                    float damage = 3.0f;
                    target.hurt(this.level().damageSources().magic(), damage);
                    ((ServerLevel)this.level()).sendParticles(ModParticles.RADIATION_BURST.get(), target.getX(), target.getY() + 0.5, target.getZ(),
                            3, 0.2, 0.2, 0.2, 0.02);
                }
            }
        }

        // Always rewritten: when nothing is hit the end returns to aimEnd, so a target leaving the
        // beam does not leave a shortened beam behind.
        setEndPos(end);
    }

    public Vec3 getStart() { return new Vec3(entityData.get(DATA_START_X), entityData.get(DATA_START_Y), entityData.get(DATA_START_Z)); }
    public Vec3 getEnd() { return new Vec3(entityData.get(DATA_END_X), entityData.get(DATA_END_Y), entityData.get(DATA_END_Z)); }
    /**
     * Coordinates are narrowed to float for synced data, so the saved values are the float-rounded
     * ones that getStart and getEnd return.
     */
    private void setStartPos(Vec3 v) { entityData.set(DATA_START_X, (float)v.x); entityData.set(DATA_START_Y, (float)v.y); entityData.set(DATA_START_Z, (float)v.z); }
    private void setEndPos(Vec3 v) { entityData.set(DATA_END_X, (float)v.x); entityData.set(DATA_END_Y, (float)v.y); entityData.set(DATA_END_Z, (float)v.z); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Start and end are restored only when the start key exists, and the radius keeps its
        // default if its key is absent.
        if (tag.contains("StartX")) {
            setStartPos(new Vec3(tag.getDouble("StartX"), tag.getDouble("StartY"), tag.getDouble("StartZ")));
            setEndPos(new Vec3(tag.getDouble("EndX"), tag.getDouble("EndY"), tag.getDouble("EndZ")));
        }
        this.life = tag.getInt("Life");
        if (tag.contains("Radius")) entityData.set(DATA_RADIUS, tag.getFloat("Radius"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        Vec3 s = getStart(), e = getEnd();
        tag.putDouble("StartX", s.x); tag.putDouble("StartY", s.y); tag.putDouble("StartZ", s.z);
        tag.putDouble("EndX", e.x); tag.putDouble("EndY", e.y); tag.putDouble("EndZ", e.z);
        tag.putInt("Life", this.life);
        tag.putFloat("Radius", getRadius());
    }
}
