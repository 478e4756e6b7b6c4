/*
 * Places a fixed pillar of effects at a locked position for a limited time on behalf of a player
 * owner, doing all its work on the server. Each tick it advances a synced life counter. By modulus
 * of that counter it sends cylinder particles, spawns LaserBeamEntity instances down the pillar,
 * damages living entities inside the cylinder and sends a named particle trigger through
 * ModNetwork. The radius grows with the amplifier and is written to synced data each tick. Owner,
 * lock position and amplifier should be set before the entity is added; a missing or dead owner
 * ends it, and LaserGuidanceEffect.cleanupPlayer is then called with the owner UUID.
 */
package by.FenriVex.pud.entity;

import by.FenriVex.pud.config.ModConfig;
import by.FenriVex.pud.effect.LaserGuidanceEffect;
import by.FenriVex.pud.network.ModNetwork;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LaserGuidanceEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_LOCK_X = SynchedEntityData.defineId(LaserGuidanceEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_LOCK_Y = SynchedEntityData.defineId(LaserGuidanceEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_LOCK_Z = SynchedEntityData.defineId(LaserGuidanceEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.defineId(LaserGuidanceEntity.class, EntityDataSerializers.INT);
    /**
     * Written by tick from the amplifier so clients can read the current radius; the builder
     * default is the base radius.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(LaserGuidanceEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_AMPLIFIER = SynchedEntityData.defineId(LaserGuidanceEntity.class, EntityDataSerializers.INT);

    private static final int MAX_LIFE = 200; // 10 секунд
    private static final double CYLINDER_RADIUS_BASE = 10.0;
    private static final double RADIUS_PER_LEVEL = 1.0;
    private static final int DAMAGE_INTERVAL = 5;

    /**
     * Only the UUID is kept, so the owner is looked up again each tick and the link is written to
     * the save.
     */
    private UUID ownerUUID;
    private Vec3 lockPosition;

    public LaserGuidanceEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
        this.setNoGravity(true);
    }

    public void setOwner(LivingEntity owner) {
        this.ownerUUID = owner != null ? owner.getUUID() : null;
    }

    public LivingEntity getOwner() {
        if (ownerUUID == null) return null;
        // Looks the owner up among players only, so a non-player owner resolves to null and the
        // entity is discarded on its next server tick.
        return this.level().getPlayerByUUID(ownerUUID);
    }

    public void setLockPosition(Vec3 pos) {
        // Stores both a plain field and synced floats. getLockPosition reads the synced floats, so
        // tick uses the float-rounded value.
        this.lockPosition = pos;
        this.entityData.set(DATA_LOCK_X, (float) pos.x);
        this.entityData.set(DATA_LOCK_Y, (float) pos.y);
        this.entityData.set(DATA_LOCK_Z, (float) pos.z);
    }

    public Vec3 getLockPosition() {
        return new Vec3(entityData.get(DATA_LOCK_X), entityData.get(DATA_LOCK_Y), entityData.get(DATA_LOCK_Z));
    }

    public void setAmplifier(int amp) {
        this.entityData.set(DATA_AMPLIFIER, amp);
    }

    public int getAmplifier() {
        return this.entityData.get(DATA_AMPLIFIER);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_LOCK_X, 0f);
        builder.define(DATA_LOCK_Y, 0f);
        builder.define(DATA_LOCK_Z, 0f);
        builder.define(DATA_LIFE, 0);
        builder.define(DATA_RADIUS, (float) CYLINDER_RADIUS_BASE);
        builder.define(DATA_AMPLIFIER, 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) return;

        // Life is incremented before the expiry test, so the work runs for life 1 through 200 and
        // the entity is discarded on the tick life reaches 201.
        int life = this.entityData.get(DATA_LIFE) + 1;
        this.entityData.set(DATA_LIFE, life);

        LivingEntity owner = getOwner();
        if (life > MAX_LIFE || owner == null || !owner.isAlive()) {
            this.discard();
            // Runs after discard on both expiry paths, including when the owner is gone; ownerUUID
            // may be null here.
            LaserGuidanceEffect.cleanupPlayer(ownerUUID);
            return;
        }

        ServerLevel sl = (ServerLevel) this.level();
        Vec3 lockPos = getLockPosition();
        int amplifier = getAmplifier();
        // The radius is the base plus one block per amplifier level, so amplifier 2 gives 12.
        float radius = (float) (CYLINDER_RADIUS_BASE + amplifier * RADIUS_PER_LEVEL);
        this.entityData.set(DATA_RADIUS, radius);

        double centerX = lockPos.x;
        double centerY = lockPos.y;
        double centerZ = lockPos.z;
        // The column spans 20 blocks above and 5 below the lock point, clamped to the level's
        // build height limits, so it is shorter near those limits.
        double cylinderTop = Math.min(centerY + 20.0, this.level().getMaxBuildHeight());
        double cylinderBottom = Math.max(centerY - 5.0, this.level().getMinBuildHeight());

        // Частицы цилиндра
        if (life % 2 == 0) {
            // Every second tick, 3 particles at a random height inside a core 0.3 blocks wide
            // around the axis.
            sl.sendParticles(ParticleTypes.END_ROD, centerX + (sl.random.nextDouble() - 0.5) * 0.3,
                    cylinderBottom + sl.random.nextDouble() * (cylinderTop - cylinderBottom),
                    centerZ + (sl.random.nextDouble() - 0.5) * 0.3, 3, 0, 0.15, 0, 0.008);
        }
        if (life % 3 == 0) {
            // The ring particle count scales with the radius at six per block, so radius 12 gives
            // 72 per burst; the angle offset of 0.03 radians per life tick makes the ring turn.
            int ring = (int)(radius * 6);
            for (int i = 0; i < ring; i++) {
                double a = 2 * Math.PI * i / ring + life * 0.03;
                double y = cylinderBottom + sl.random.nextDouble() * (cylinderTop - cylinderBottom);
                sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        centerX + Math.cos(a) * radius, y, centerZ + Math.sin(a) * radius,
                        1, 0.05, 0.05, 0.05, 0.003);
            }
        }
        if (life % 5 == 0) {
            // Flash markers sit one block above the top and one above the bottom of the column,
            // every fifth tick.
            sl.sendParticles(ParticleTypes.FLASH, centerX, cylinderTop + 1, centerZ, 1, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.FLASH, centerX, cylinderBottom + 1, centerZ, 1, 0, 0, 0, 0);
        }

        // Лазеры
        if (life % 2 == 0) {
            // A new beam starts every second tick, running from the column top to half a block
            // above the lock point. Each beam lives 40 ticks, so about 20 overlap at once, and the
            // owner is passed in so the beams skip hitting it.
            LaserBeamEntity beam = new LaserBeamEntity(ModEntities.LASER_BEAM.get(), sl);
            beam.setBeam(owner, new Vec3(centerX, cylinderTop, centerZ), new Vec3(centerX, centerY + 0.5, centerZ));
            beam.setRadius(1.5f);
            sl.addFreshEntity(beam);
        }
        // The taller sky beam spawns every fourth tick, only when the config flag is on, reaching
        // up to 128 blocks above the lock point within the build height.
        if (life % 4 == 0 && ModConfig.effectLaserSkyBeam) {
            double skyTop = Math.min(centerY + 128.0, this.level().getMaxBuildHeight());
            LaserBeamEntity beam = new LaserBeamEntity(ModEntities.LASER_BEAM.get(), sl);
            beam.setBeam(owner, new Vec3(centerX, skyTop, centerZ), new Vec3(centerX, centerY + 2.0, centerZ));
            beam.setRadius(1.5f);
            sl.addFreshEntity(beam);
        }

        // Урон
        if (life % DAMAGE_INTERVAL == 0) {
            // The box is a square prism; the circle test below drops its corners, so only entities
            // whose position lies within the radius horizontally are hit.
            AABB cylinderBox = new AABB(centerX - radius, cylinderBottom, centerZ - radius,
                    centerX + radius, cylinderTop, centerZ + radius);
            int hitCount = 0;
            for (LivingEntity target : sl.getEntitiesOfClass(LivingEntity.class, cylinderBox,
                    e -> e.isAlive() && e != owner && !e.isRemoved())) {
                // At most 20 entities are hurt per pulse, and only the first 5 get particles;
                // which ones come first follows the order the level returns them in.
                if (hitCount >= 20) break;
                Vec3 tPos = target.position();
                double dx = tPos.x - centerX, dz = tPos.z - centerZ;
                if (dx * dx + dz * dz <= radius * radius) {
                    // Damage grows by 1.5 per amplifier level, so amplifier 2 gives 3 + 3 = 6
                    // every 5 ticks. The source names the owner as both causes, and each target is
                    // set burning for 60 ticks.
                    float dmg = 3.0f + amplifier * 1.5f;
                    target.hurt(this.level().damageSources().indirectMagic(owner, owner), dmg);
                    target.setRemainingFireTicks(60);
                    hitCount++;
                    if (hitCount <= 5) {
                        sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                                target.getX(), target.getY() + target.getBbHeight()/2, target.getZ(),
                                5, 0.3, 0.3, 0.3, 0.02);
                    }
                }
            }
        }

        // Триггер частиц для клиентов поблизости
        if (life % 20 == 0 && owner instanceof ServerPlayer sp) {
            // Fires once every 20 ticks of life and only for a player owner, passing the lock
            // point and a range of 128.
            ModNetwork.broadcastParticleTrigger(
                    sp, "laser_guidance", centerX, centerY, centerZ, 128.0);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The lock point and owner are restored only when their keys exist; life and amplifier
        // read as 0 when absent.
        if (tag.hasUUID("Owner")) ownerUUID = tag.getUUID("Owner");
        if (tag.contains("LockX")) {
            setLockPosition(new Vec3(tag.getDouble("LockX"), tag.getDouble("LockY"), tag.getDouble("LockZ")));
        }
        this.entityData.set(DATA_LIFE, tag.getInt("Life"));
        this.entityData.set(DATA_AMPLIFIER, tag.getInt("Amplifier"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        Vec3 lock = getLockPosition();
        tag.putDouble("LockX", lock.x);
        tag.putDouble("LockY", lock.y);
        tag.putDouble("LockZ", lock.z);
        tag.putInt("Life", this.entityData.get(DATA_LIFE));
        tag.putInt("Amplifier", this.entityData.get(DATA_AMPLIFIER));
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double dist) {
        // 16384 is 128 squared, so the entity renders from up to 128 blocks away.
        return dist < 16384.0;
    }
}
