/*
 * Rotating circle effect built on the shared shader base. It adds a synced rotation speed and a
 * pattern index kept in 0 to 3, and stores both in save data. Life, fading and discard come from
 * the inherited tick.
 */
package by.FenriVex.pud.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Magic circle visual effect.
 * <ul>
 *   <li>{@link #getRotationSpeed()} — controls how fast the circle rotates</li>
 *   <li>{@link #getPatternType()} — selects the pattern (0 to 3)</li>
 *   <li>{@link #maxLife} and fade parameters define its lifespan</li>
 * </ul>
 */
public class MagicCircleEntity extends ShaderEntity {

    private static final EntityDataAccessor<Float> DATA_ROTATION_SPEED = SynchedEntityData.defineId(MagicCircleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_PATTERN_TYPE = SynchedEntityData.defineId(MagicCircleEntity.class, EntityDataSerializers.INT);

    private static final int MAX_LIFE = 400; // 20 seconds

    /**
     * The setters can run here because the base constructor has already defined the synced
     * entries. With a 400-tick life, the 0.15 and 0.2 fades span the first 60 and the last 80
     * ticks.
     */
    public MagicCircleEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.maxLife = MAX_LIFE;
        this.setRadius(5.0f);
        this.setColor(0.2f, 0.8f, 1.0f, 0.8f);
        this.setRotationSpeed(1.0f);
        this.setPatternType(0);
        this.setFade(0.15f, 0.2f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The base entries must be defined first. These defaults then stand until the constructor
        // overrides them.
        super.defineSynchedData(builder);
        builder.define(DATA_ROTATION_SPEED, 1.0f);
        builder.define(DATA_PATTERN_TYPE, 0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Loading goes through the setters, so a stored pattern such as 7 is clamped to 3.
        this.setRotationSpeed(tag.getFloat("RotationSpeed"));
        this.setPatternType(tag.getInt("PatternType"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("RotationSpeed", this.getRotationSpeed());
        tag.putInt("PatternType", this.getPatternType());
    }

    public float getRotationSpeed() {
        return this.entityData.get(DATA_ROTATION_SPEED);
    }

    public void setRotationSpeed(float speed) {
        this.entityData.set(DATA_ROTATION_SPEED, speed);
    }

    public int getPatternType() {
        return this.entityData.get(DATA_PATTERN_TYPE);
    }

    public void setPatternType(int type) {
        // Out-of-range values are clamped: -2 becomes 0 and 9 becomes 3.
        this.entityData.set(DATA_PATTERN_TYPE, Math.max(0, Math.min(3, type)));
    }

    @Override
    public void tick() {
        super.tick();
    }
}
