/*
 * Runs a timed field around its own position. On the server it drags nearby living entities toward
 * the centre, pins them with short status effects and damages them on a fixed cadence. Clients
 * only draw drifting fume particles inside the radius. The synced life counter is advanced on the
 * server each tick, and its modulus drives every periodic step at life multiples of 4, 5, 10 and
 * 20. setOwner must be called before the first server tick, because a missing or dead owner ends
 * the field at once.
 */
package by.FenriVex.pud.entity;

import by.FenriVex.pud.registry.ModParticles;

import java.util.List;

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

public class GravityFieldEntity extends Entity {
    /**
     * Kept in synced data rather than a field so clients see the count the server writes; the
     * client branch of tick never changes it.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.defineId(GravityFieldEntity.class, EntityDataSerializers.INT);
    private static final int MAX_LIFE = 100;
    private static final double RADIUS = 6.0;
    private static final double PULL_STRENGTH = 0.5;

    /**
     * Excluded from the target filter so the caster is never pulled, slowed or hurt by its own
     * field.
     */
    private LivingEntity owner;

    public GravityFieldEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
        this.setNoGravity(true);
    }

    public void setOwner(LivingEntity owner) { this.owner = owner; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_LIFE, 0); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setLife(tag.getInt("Life"));
        if (tag.hasUUID("Owner")) { }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Life", getLife());
        if (owner != null) tag.putUUID("Owner", owner.getUUID());
    }

    public int getLife() { return this.entityData.get(DATA_LIFE); }
    public void setLife(int life) { this.entityData.set(DATA_LIFE, life); }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            // One particle every third client tick, placed at a random angle and a random distance
            // up to RADIUS, half a block above the field.
            if (this.tickCount % 3 == 0) {
                double angle = this.random.nextDouble() * Math.PI * 2;
                double dist = this.random.nextDouble() * RADIUS;
                double x = this.getX() + Math.cos(angle) * dist;
                double z = this.getZ() + Math.sin(angle) * dist;
                this.level().addParticle(ModParticles.RADIATION_FUME.get(), x, this.getY() + 0.5, z, 0, 0.02, 0);
            }
            return;
        }
        // Life is incremented before the expiry test, so the field works for life values 1 through
        // 100 and is discarded on the tick life reaches 101.
        int life = getLife() + 1;
        setLife(life);
        if (life > MAX_LIFE || owner == null || !owner.isAlive()) { this.discard(); return; }

        Vec3 center = this.position();
        // This is a cube of half-width RADIUS, so corner entities can be up to about 10.4 blocks
        // away; the min(1.0, ...) clamps below keep their pull and damage factors from going
        // negative.
        AABB box = new AABB(center, center).inflate(RADIUS);
        List<LivingEntity> targets = this.level().getEntitiesOfClass(LivingEntity.class, box, e ->
                e != owner && e.isAlive() && !(e instanceof Player p && p.isCreative()));

        ServerLevel serverLevel = (ServerLevel) this.level();

        for (LivingEntity target : targets) {
            Vec3 targetPos = target.position();
            double distance = targetPos.distanceTo(center);

            if (distance > 1.0) {
                Vec3 pullDir = new Vec3(center.x - targetPos.x, center.y - targetPos.y, center.z - targetPos.z).normalize();
                // Pull falls off linearly with distance: at 3 blocks it is 0.5 × (1 − 0.5) = 0.25,
                // and at 6 or more it is 0; the vertical part is then halved and lifted by 0.1.
                double pullStrength = PULL_STRENGTH * (1.0 - Math.min(1.0, distance / RADIUS));
                target.setDeltaMovement(pullDir.x * pullStrength, pullDir.y * pullStrength * 0.5 + 0.1, pullDir.z * pullStrength);
                // Marking the target as hurt and impulsed makes the server send the new velocity
                // to clients, which players need in order to feel the pull.
                target.hurtMarked = true;
                target.hasImpulse = true;
            } else {
                // Within one block the target is held still instead of being flung past the
                // centre.
                target.setDeltaMovement(Vec3.ZERO);
            }

            // Each effect lasts 20 ticks and is reapplied every tick, so it holds while the target
            // stays in range and fades within a second after it leaves.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 255, false, false, true));
            target.addEffect(new MobEffectInstance(MobEffects.JUMP, 20, 200, false, false, true));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20, 4, false, false, true));
            target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 20, 4, false, false, true));

            if (life % 20 == 0) {
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 30, 0, false, false, true));
            }

            // After the velocity change the target is also moved halfway to the centre in one
            // step, height included: from 4 blocks it goes to 2, then to 1, and this stops inside
            // 1.5. The distance used below is still the one measured before this move.
            if (distance > 1.5) {
                Vec3 toCenter = new Vec3(center.x - targetPos.x, center.y - targetPos.y, center.z - targetPos.z);
                Vec3 newPos = targetPos.add(toCenter.scale(0.5));
                target.setPos(newPos.x, newPos.y, newPos.z);
                target.hasImpulse = true;
            }

            if (life % 10 == 0) {
                // Uses the pre-move distance: at 3 blocks the damage is 2 × 0.5 = 1.0, and at 6 or
                // more it would be 0 but is raised to the 0.5 floor.
                float damage = (float)(2.0 * (1.0 - Math.min(1.0, distance / RADIUS)));
                target.hurt(this.level().damageSources().magic(), Math.max(0.5f, damage));
            }

            if (life % 4 == 0) {
                serverLevel.sendParticles(ModParticles.RADIATION_FUME.get(), target.getX(), target.getY() + 0.5, target.getZ(),
                        3, 0.3, 0.3, 0.3, 0.02);
            }
        }

        // The centre glow is sent once every five ticks, however many targets there are.
        if (life % 5 == 0) {
            serverLevel.sendParticles(ModParticles.RADIATION_GLOW.get(), center.x, center.y + 0.3, center.z,
                    1, 0.5, 0.3, 0.5, 0.0);
        }
    }
}
