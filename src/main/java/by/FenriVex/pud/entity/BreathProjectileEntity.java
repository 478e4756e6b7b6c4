/*
 * A server-driven projectile whose head starts just in front of the shooter's eyes and advances
 * 1.5 blocks per tick along the aim direction, for at most 60 ticks. shoot must be called first:
 * it sets the owner, the start and end points and resets the life counter, and without an owner
 * the first server tick discards the entity. On each tick the head position is written back as the
 * end point. Every second tick, living entities near the head take damage that falls off with
 * distance and are set on fire. Particles are also emitted along the segment between the previous
 * and current head.
 */
package by.FenriVex.pud.entity;

import by.FenriVex.pud.registry.ModParticles;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Radiation beam entity.
 * Stores start/end positions and animates itself on the server.
 */
public class BreathProjectileEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_START_X =
            SynchedEntityData.defineId(BreathProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_START_Y =
            SynchedEntityData.defineId(BreathProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_START_Z =
            SynchedEntityData.defineId(BreathProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_END_X =
            SynchedEntityData.defineId(BreathProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_END_Y =
            SynchedEntityData.defineId(BreathProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_END_Z =
            SynchedEntityData.defineId(BreathProjectileEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.defineId(BreathProjectileEntity.class, EntityDataSerializers.INT);

    /**
     * Held only in memory and not written to the save tag, so a reloaded projectile has no owner
     * and is discarded on its next server tick.
     */
    private LivingEntity owner;
    private static final int MAX_LIFE = 60; // 3 seconds (20 TPS)
    private static final double SPEED = 1.5; // Length growth speed per tick
    private static final double DAMAGE_RADIUS = 2.5; // Hit detection radius
    private static final float BASE_DAMAGE = 4.0f;

    /**
     * Life value of the last damage pass; tick compares it with the current life so damage runs at
     * most every second tick.
     */
    private int lastDamageTick = 0;

    public BreathProjectileEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
        this.setNoGravity(true);
    }

    public void shoot(LivingEntity owner, Vec3 direction) {
        this.owner = owner;
        // With a unit direction, the start is 1.5 blocks out from the eyes and the end 33.5 blocks
        // out. The end only supplies the direction, because tick overwrites it.
        Vec3 start = owner.getEyePosition().add(direction.scale(1.5));
        Vec3 end = start.add(direction.scale(32.0));

        this.setStartPos(start);
        this.setEndPos(end);
        this.setPos(start.x, start.y, start.z);
        this.setLifeTicks(0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_START_X, 0f);
        builder.define(DATA_START_Y, 0f);
        builder.define(DATA_START_Z, 0f);
        builder.define(DATA_END_X, 0f);
        builder.define(DATA_END_Y, 0f);
        builder.define(DATA_END_Z, 0f);
        builder.define(DATA_LIFE, 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) return;

        // Life is incremented before the checks, so on the first tick the head is already 1.5
        // blocks out and the entity is discarded on the tick where life reaches 61.
        int life = this.getLifeTicks() + 1;
        this.setLifeTicks(life);

        if (life > MAX_LIFE || owner == null || !owner.isAlive()) {
            this.discard();
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        float growth = Math.min(1.0f, (float)life / MAX_LIFE);

        Vec3 start = getStart();
        // The direction comes from the synced end point, which each tick moves along the same
        // line, so the normalised direction does not change between ticks.
        Vec3 direction = getEnd().subtract(start).normalize();
        // Example: at life 20 the head is 30 blocks from the start, and at life 60 it is 90 blocks
        // out, well past the initial 32-unit end.
        double currentDist = SPEED * life;
        Vec3 currentPos = start.add(direction.scale(currentDist));

        this.setPos(currentPos.x, currentPos.y, currentPos.z);
        this.setEndPos(currentPos);

        // lastDamageTick starts at 0, so damage passes run at life 2, 4, 6 and so on.
        if (life - lastDamageTick >= 2) {
            lastDamageTick = life;
            AABB damageBox = new AABB(
                    currentPos.x - DAMAGE_RADIUS, currentPos.y - DAMAGE_RADIUS, currentPos.z - DAMAGE_RADIUS,
                    currentPos.x + DAMAGE_RADIUS, currentPos.y + DAMAGE_RADIUS, currentPos.z + DAMAGE_RADIUS
            );
            // The box is a cube around the head; the filter drops the owner and dead entities, and
            // the distance check below trims the cube to a sphere.
            List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class,
                    damageBox, e -> e != owner && e.isAlive());

            for (LivingEntity target : targets) {
                double dist = target.position().distanceTo(currentPos);
                if (dist <= DAMAGE_RADIUS) {
                    // Damage falls linearly from 4.0 at the head to 2.0 at the edge; for example,
                    // a target 1.25 blocks away takes 4 × (1 − 0.5 × 0.5) = 3.0.
                    float damage = BASE_DAMAGE * (1.0f - (float)(dist / DAMAGE_RADIUS) * 0.5f);
                    // The hit is attributed to the owner as a mob attack.
                    target.hurt(this.level().damageSources().mobAttack(owner), damage);

                    serverLevel.sendParticles(ModParticles.RADIATION_BURST.get(),
                            target.getX(), target.getY() + 0.5, target.getZ(),
                            5, 0.3, 0.3, 0.3, 0.02);
                    // This sets the fire time rather than adding to it, so repeated hits keep it
                    // at 40 ticks.
                    target.setRemainingFireTicks(40);
                }
            }
        }

        // prevPos is where the head was on the previous tick, so the trail covers the 1.5-block
        // stretch just travelled.
        Vec3 prevPos = start.add(direction.scale(SPEED * (life - 1)));
        // Steps of 0.15 give seven samples from t = 0 to about 0.9, and each sample emits three
        // particle types with different jitter.
        for (double t = 0; t <= 1.0; t += 0.15) {
            Vec3 seg = prevPos.lerp(currentPos, t);
            serverLevel.sendParticles(ModParticles.RADIATION_GLOW.get(),
                    seg.x + (serverLevel.random.nextDouble() - 0.5) * 0.3,
                    seg.y + (serverLevel.random.nextDouble() - 0.5) * 0.3,
                    seg.z + (serverLevel.random.nextDouble() - 0.5) * 0.3,
                    1, 0, 0.01, 0, 0.002);

            serverLevel.sendParticles(ParticleTypes.FLAME,
                    seg.x + (serverLevel.random.nextDouble() - 0.5) * 0.5,
                    seg.y + (serverLevel.random.nextDouble() - 0.5) * 0.5,
                    seg.z + (serverLevel.random.nextDouble() - 0.5) * 0.5,
                    1, 0, 0.02, 0, 0.005);

            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    seg.x + (serverLevel.random.nextDouble() - 0.5) * 0.2,
                    seg.y + (serverLevel.random.nextDouble() - 0.5) * 0.2,
                    seg.z + (serverLevel.random.nextDouble() - 0.5) * 0.2,
                    1, 0, 0.01, 0, 0.003);
        }

        // Three END_ROD particles, 120° apart, circle the head. The angle advances 0.5 radians per
        // tick plus jitter, and the ring radius swings between 0.5 and 1.1.
        double angle = life * 0.5 + serverLevel.random.nextDouble() * 0.3;
        double spiralRadius = 0.8 + Math.sin(life * 0.3) * 0.3;
        for (int i = 0; i < 3; i++) {
            double a = angle + i * Math.PI * 2 / 3;
            double sx = Math.cos(a) * spiralRadius;
            double sz = Math.sin(a) * spiralRadius;
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    currentPos.x + sx,
                    currentPos.y + (serverLevel.random.nextDouble() - 0.5) * 0.5,
                    currentPos.z + sz,
                    1, 0, 0.02, 0, 0.001);
        }
    }

    public Vec3 getStart() {
        return new Vec3(this.entityData.get(DATA_START_X), this.entityData.get(DATA_START_Y), this.entityData.get(DATA_START_Z));
    }

    public Vec3 getEnd() {
        return new Vec3(this.entityData.get(DATA_END_X), this.entityData.get(DATA_END_Y), this.entityData.get(DATA_END_Z));
    }

    /**
     * Life is synced data, so clients read the same counter the server advances.
     */
    public int getLifeTicks() {
        return this.entityData.get(DATA_LIFE);
    }

    private void setStartPos(Vec3 v) {
        this.entityData.set(DATA_START_X, (float) v.x);
        this.entityData.set(DATA_START_Y, (float) v.y);
        this.entityData.set(DATA_START_Z, (float) v.z);
    }

    private void setEndPos(Vec3 v) {
        this.entityData.set(DATA_END_X, (float) v.x);
        this.entityData.set(DATA_END_Y, (float) v.y);
        this.entityData.set(DATA_END_Z, (float) v.z);
    }

    private void setLifeTicks(int ticks) {
        this.entityData.set(DATA_LIFE, ticks);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Without StartX, both endpoints keep their zero defaults; Life is read in any case and
        // loads as 0 if the key is absent.
        if (tag.contains("StartX")) {
            this.setStartPos(new Vec3(tag.getDouble("StartX"), tag.getDouble("StartY"), tag.getDouble("StartZ")));
            this.setEndPos(new Vec3(tag.getDouble("EndX"), tag.getDouble("EndY"), tag.getDouble("EndZ")));
        }
        this.setLifeTicks(tag.getInt("Life"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        Vec3 s = getStart(); Vec3 e = getEnd();
        tag.putDouble("StartX", s.x); tag.putDouble("StartY", s.y); tag.putDouble("StartZ", s.z);
        tag.putDouble("EndX", e.x); tag.putDouble("EndY", e.y); tag.putDouble("EndZ", e.z);
        tag.putInt("Life", this.getLifeTicks());
    }
}
