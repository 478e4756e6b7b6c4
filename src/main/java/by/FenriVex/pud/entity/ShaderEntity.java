/*
 * Base for effect entities whose look is driven by a synced life counter, radius and RGBA color.
 * Each tick both sides advance the counter, and the server discards the entity once the counter
 * reaches maxLife. getProgress turns the counter into a 0 to 1 fraction, which getAlpha shapes
 * into a fade-in, a hold and a fade-out. maxLife and the fade fractions are plain fields, not
 * synced, so each side keeps the values its constructor set; all of them are saved and loaded.
 */
package by.FenriVex.pud.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Base entity for all shader-rendered visual effects.
 * <p>
 * Subclasses define default lifespan, radius and color.
 * Life ticks, radius and color are synced to the client via {@link SynchedEntityData}.
 */
public abstract class ShaderEntity extends Entity {

    // ── Synced Data ─────────────────────────────────────────────────────────
    private static final EntityDataAccessor<Integer> DATA_LIFE_TICKS = SynchedEntityData.defineId(ShaderEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(ShaderEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RED = SynchedEntityData.defineId(ShaderEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_GREEN = SynchedEntityData.defineId(ShaderEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_BLUE = SynchedEntityData.defineId(ShaderEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_ALPHA = SynchedEntityData.defineId(ShaderEntity.class, EntityDataSerializers.FLOAT);

    // ── Defaults ────────────────────────────────────────────────────────────
    protected int maxLife = 60;
    /**
     * These are fractions of the total life, not ticks: with maxLife 60 they cover the first 9 and
     * the last 12 ticks.
     */
    protected float fadeInDuration = 0.15f;   // 15% of life
    protected float fadeOutDuration = 0.2f;   // 20% of life

    public ShaderEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Culling is disabled so the effect is still drawn when its small hitbox is off screen.
        this.noCulling = true;
        this.setNoGravity(true);
    }

    /**
     * Sets fade-in and fade-out durations as fractions of total life (0.0 - 1.0).
     * The sum should not exceed 1.0; if it does, both values are scaled down proportionally.
     * If the sum is (nearly) zero, the defaults are restored.
     */
    public void setFade(float fadeIn, float fadeOut) {
        this.fadeInDuration = Math.max(0.0f, Math.min(1.0f, fadeIn));
        this.fadeOutDuration = Math.max(0.0f, Math.min(1.0f, fadeOut));
        float total = this.fadeInDuration + this.fadeOutDuration;
        // Example: setFade(0.8, 0.6) sums to 1.4, so both are divided by it, giving about 0.571
        // and 0.429, which sum to 1.
        if (total > 1.0f && total > 0.0001f) {
            this.fadeInDuration /= total;
            this.fadeOutDuration /= total;
        } else if (total <= 0.0001f) {
            this.fadeInDuration = 0.15f;
            this.fadeOutDuration = 0.2f;
        }
    }

    /**
     * Returns smooth interpolated alpha using Hermite curve (t*t*(3-2*t)).
     * Call this in renderers INSTEAD of using raw {@link #getSynchedAlpha()}.
     */
    public float getAlpha() {
        float progress = getProgress();
        // A life of 0 or a finished life gives full transparency.
        if (progress <= 0.0f || progress >= 1.0f) return 0.0f;

        float fadeInEnd = fadeInDuration;
        float fadeOutStart = 1.0f - fadeOutDuration;

        // Example: maxLife 60, fadeIn 0.15 and life 6 give progress 0.1, t about 0.667 and smooth
        // about 0.741, so alpha is 74% of the synced alpha. A fade-in of 0 never enters this
        // branch, so the division cannot hit zero.
        if (progress < fadeInEnd) {
            float t = progress / fadeInEnd;
            float smooth = t * t * (3.0f - 2.0f * t);
            return getSynchedAlpha() * smooth;
        } else if (progress > fadeOutStart) {
            float t = (progress - fadeOutStart) / fadeOutDuration;
            float smooth = 1.0f - t * t * (3.0f - 2.0f * t);
            return getSynchedAlpha() * smooth;
        }
        return getSynchedAlpha();
    }

    // ── Data Defaults ───────────────────────────────────────────────────────

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Subclasses that add their own entries, such as the magic circle, call this first.
        builder.define(DATA_LIFE_TICKS, 0);
        builder.define(DATA_RADIUS, 1.0f);
        builder.define(DATA_RED, 1.0f);
        builder.define(DATA_GREEN, 1.0f);
        builder.define(DATA_BLUE, 1.0f);
        builder.define(DATA_ALPHA, 1.0f);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Synced values go through the setters. The fade fractions are assigned directly, without
        // setFade's clamping. A missing MaxLife reads as 0, which getProgress treats as 1.
        this.setLifeTicks(tag.getInt("Life"));
        this.maxLife = tag.getInt("MaxLife");
        this.setRadius(tag.getFloat("Radius"));
        this.setRed(tag.getFloat("Red"));
        this.setGreen(tag.getFloat("Green"));
        this.setBlue(tag.getFloat("Blue"));
        this.setSynchedAlpha(tag.getFloat("Alpha"));
        this.fadeInDuration = tag.getFloat("FadeIn");
        this.fadeOutDuration = tag.getFloat("FadeOut");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Life", this.getLifeTicks());
        tag.putInt("MaxLife", this.maxLife);
        tag.putFloat("Radius", this.getRadius());
        tag.putFloat("Red", this.getRed());
        tag.putFloat("Green", this.getGreen());
        tag.putFloat("Blue", this.getBlue());
        tag.putFloat("Alpha", this.getSynchedAlpha());
        tag.putFloat("FadeIn", this.fadeInDuration);
        tag.putFloat("FadeOut", this.fadeOutDuration);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server ends the entity: with maxLife 60, it is discarded on the tick the
        // counter reaches 60.
        if (!this.level().isClientSide) {
            int life = this.getLifeTicks() + 1;
            this.setLifeTicks(life);
            if (life >= this.maxLife) {
                this.discard();
            }
        } else {
            // Client-side tick for smooth interpolation
            int life = this.getLifeTicks() + 1;
            // The client advances its own copy of the synced counter so progress keeps moving
            // between server updates, which overwrite it when they arrive.
            this.setLifeTicks(life);
        }
    }

    // ── Accessors ───────────────────────────────────────────────────────────
    public int getLifeTicks() { return this.entityData.get(DATA_LIFE_TICKS); }
    public void setLifeTicks(int ticks) { this.entityData.set(DATA_LIFE_TICKS, ticks); }

    public float getRadius() { return this.entityData.get(DATA_RADIUS); }
    public void setRadius(float r) { this.entityData.set(DATA_RADIUS, r); }

    public float getProgress() {
        // Example: life 30 of 60 gives 0.5. The divisor is at least 1, and the result is capped at
        // 1.
        return Math.min(1.0f, (float) this.getLifeTicks() / Math.max(1, this.maxLife));
    }

    public int getMaxLife() { return this.maxLife; }
    /**
     * Floors at 1, so a zero or negative life cannot be set through this method.
     */
    public void setMaxLife(int maxLife) { this.maxLife = Math.max(1, maxLife); }

    // Color accessors
    public float getRed() { return this.entityData.get(DATA_RED); }
    public float getGreen() { return this.entityData.get(DATA_GREEN); }
    public float getBlue() { return this.entityData.get(DATA_BLUE); }
    /**
     * Base alpha from the color, before getAlpha applies the fade curve.
     */
    public float getSynchedAlpha() { return this.entityData.get(DATA_ALPHA); }

    public void setRed(float r) { this.entityData.set(DATA_RED, r); }
    public void setGreen(float g) { this.entityData.set(DATA_GREEN, g); }
    public void setBlue(float b) { this.entityData.set(DATA_BLUE, b); }
    public void setSynchedAlpha(float a) { this.entityData.set(DATA_ALPHA, a); }

    public void setColor(float r, float g, float b, float a) {
        this.setRed(r);
        this.setGreen(g);
        this.setBlue(b);
        this.setSynchedAlpha(a);
    }
}
