/*
 * A stationary area effect that counts its synced life down on each server tick and discards
 * itself when it reaches zero. initFromLevel scales duration, radius and damage level from an
 * ability level. The constructor alone leaves life at 0, so a zone that is never initialised is
 * discarded on its first server tick. Every 10 ticks the server damages, withers and slows living
 * entities inside the radius, skipping creative players, and draws a particle ring on the edge.
 * Clients independently add fumes and glow inside the circle.
 */
package by.FenriVex.pud.entity;

import by.FenriVex.pud.registry.ModParticles;

import java.util.List;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DecayZoneEntity extends Entity {
    /**
     * DATA_LIFE holds remaining ticks, not elapsed ones; both setLife and setMaxLife write to it.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.defineId(DecayZoneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(DecayZoneEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_DAMAGE = SynchedEntityData.defineId(DecayZoneEntity.class, EntityDataSerializers.INT);

    private static final int BASE_DURATION = 300;
    private static final int DURATION_PER_LEVEL = 50;
    private static final double BASE_RADIUS = 6.0;
    private static final double RADIUS_PER_LEVEL = 1.5;
    private static final float BASE_DAMAGE = 1.0f;
    private static final float DAMAGE_PER_LEVEL = 0.5f;

    public DecayZoneEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
        this.setNoGravity(true);
    }

    public void initFromLevel(int abilityLevel) {
        // Level 1 is the base. For example, level 3 gives lv 2, so 400 ticks of life, radius 9.0
        // and damage level 3. Levels below 1 produce the level-1 values.
        int lv = Math.max(0, abilityLevel - 1);
        this.setMaxLife(BASE_DURATION + DURATION_PER_LEVEL * lv);
        this.setRadius((float)(BASE_RADIUS + RADIUS_PER_LEVEL * lv));
        this.setDamageLevel(abilityLevel);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_LIFE, 0);
        // The defaults match a level-1 zone except for life, which starts at 0.
        builder.define(DATA_RADIUS, (float) BASE_RADIUS);
        builder.define(DATA_DAMAGE, 1);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Radius and damage level pass through their clamping setters, so a missing Radius loads
        // as 1.0 and a missing DamageLevel as 1. A missing Life loads as 0 and ends the zone on
        // the next server tick.
        this.setLife(tag.getInt("Life"));
        this.setRadius(tag.getFloat("Radius"));
        this.setDamageLevel(tag.getInt("DamageLevel"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Life", this.getLife());
        tag.putFloat("Radius", this.getRadius());
        tag.putInt("DamageLevel", this.getEntityData().get(DATA_DAMAGE));
    }

    public int getLife() { return this.entityData.get(DATA_LIFE); }
    public void setLife(int life) { this.entityData.set(DATA_LIFE, life); }
    public void setMaxLife(int life) { this.entityData.set(DATA_LIFE, life); }

    public float getRadius() { return this.entityData.get(DATA_RADIUS); }
    /**
     * Clamped to at least 1.0, which keeps the dist / radius falloff and the ring's radius × 3
     * particle count positive.
     */
    public void setRadius(float r) { this.entityData.set(DATA_RADIUS, Math.max(1.0f, r)); }

    public void setDamageLevel(int level) { this.entityData.set(DATA_DAMAGE, Math.max(1, level)); }
    public int getDamageLevel() { return this.entityData.get(DATA_DAMAGE); }

    @Override
    public void tick() {
        super.tick();
        // Client visuals: on every 2nd tick, one fume at a random point inside the disc; on every
        // 5th tick, one glow at 90% of the radius. The client then returns, so only the server
        // runs the countdown.
        if (this.level().isClientSide) {
            float radius = this.getRadius();
            if (this.tickCount % 2 == 0) {
                double angle = this.random.nextDouble() * Math.PI * 2;
                // The distance is uniform rather than square-rooted, so fumes cluster more densely
                // near the centre than near the edge.
                double dist = this.random.nextDouble() * radius;
                double x = this.getX() + Math.cos(angle) * dist;
                double z = this.getZ() + Math.sin(angle) * dist;
                this.level().addParticle(ModParticles.RADIATION_FUME.get(), x,
                        this.getY() + 0.3 + this.random.nextDouble() * 0.5, z, 0, 0.01, 0);
            }
            if (this.tickCount % 5 == 0) {
                double angle = this.random.nextDouble() * Math.PI * 2;
                double x = this.getX() + Math.cos(angle) * radius * 0.9;
                double z = this.getZ() + Math.sin(angle) * radius * 0.9;
                this.level().addParticle(ModParticles.RADIATION_GLOW.get(), x, this.getY() + 0.1, z, 0, 0.005, 0);
            }
            return;
        }

        // The decrement happens before the check, so a zone started at 400 is discarded on its
        // 400th server tick, after 399 active ticks.
        int life = this.entityData.get(DATA_LIFE) - 1;
        this.setLife(life);

        if (life <= 0) {
            this.discard();
            return;
        }

        ServerLevel serverLevel = (ServerLevel) this.level();
        float radius = this.getRadius();
        int dmgLv = this.getDamageLevel();

        // tickCount, not remaining life, sets the 10-tick damage rhythm.
        if (this.tickCount % 10 == 0) {
            Vec3 center = this.position();
            // A zero-size box inflated by the radius forms a cube, and the distance check below
            // cuts it down to a sphere.
            AABB box = new AABB(center, center).inflate(radius);
            List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e.isAlive() && !(e instanceof Player p && p.isCreative()));

            for (LivingEntity target : targets) {
                double dist = target.position().distanceTo(center);
                if (dist <= radius) {
                    // Damage falls linearly to zero at the edge, with a floor of 0.5. For example,
                    // damage level 3 (base 2.0) at half the radius deals 1.0, and near the edge
                    // deals 0.5.
                    float damageMul = (float)(1.0 - dist / radius);
                    float damage = (BASE_DAMAGE + DAMAGE_PER_LEVEL * (dmgLv - 1)) * damageMul;
                    target.hurt(this.level().damageSources().magic(), Math.max(0.5f, damage));
                    // Wither and Slowness last 40 ticks and are reapplied every 10 ticks, so they
                    // persist while the target stays inside.
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 0, false, false, true));
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false, true));
                    serverLevel.sendParticles(ModParticles.RADIATION_FUME.get(),
                            target.getX(), target.getY() + 0.5, target.getZ(), 2, 0.2, 0.2, 0.2, 0.02);
                }
            }
            // A radius of 6 gives 18 evenly spaced edge particles, with the ring rotating 0.02
            // radians per tick.
            int particles = (int)(radius * 3);
            for (int i = 0; i < particles; i++) {
                double angle = (Math.PI * 2 * i / particles) + this.tickCount * 0.02;
                double px = center.x + Math.cos(angle) * radius;
                double pz = center.z + Math.sin(angle) * radius;
                serverLevel.sendParticles(ModParticles.RADIATION_GLOW.get(), px, center.y + 0.2, pz, 1, 0, 0.01, 0, 0.005);
            }
        }

        // During the last 39 ticks of life, the server adds a burst of five fumes at the centre
        // every 5 ticks, spread by 30% of the radius.
        if (life < 40 && this.tickCount % 5 == 0) {
            Vec3 center = this.position();
            serverLevel.sendParticles(ModParticles.RADIATION_FUME.get(), center.x, center.y + 0.5, center.z,
                    5, radius * 0.3, 0.5, radius * 0.3, 0.05);
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double dist) {
        return dist < 16384.0; // 128 blocks
    }
}
