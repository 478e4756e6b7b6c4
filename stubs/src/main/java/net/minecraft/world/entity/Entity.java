// Stand-in for Minecraft 1.21.1: Entity, written from what the mod calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Anything that lives in a level: type, position, motion, rotation, synced data, tags and persistent
 * data. tick() moves it by its motion; discard() marks it removed and the level drops it.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private boolean onGround;
    public int tickCount;
    public float fallDistance;
    public boolean noPhysics, hurtMarked, hasImpulse, noCulling, blocksBuilding;
    protected final Random random = new Random();
    protected final SynchedEntityData entityData;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private boolean removed, noGravity, invisible, invulnerable, silent, shiftKeyDown;
    private int remainingFireTicks;
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    /** A client's copy takes the id of the server's entity. */
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    protected void setLevel(Level level) { this.level = level; }
    public SynchedEntityData getEntityData() { return entityData; }
    public DamageSources damageSources() { return level.damageSources(); }

    // ---- position, motion, rotation ----
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); xo = x; yo = y; zo = z; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    /**
     * Pitch is clamped to -90..90 here, while the game's Entity.setXRot stores any finite value.
     */
    public void setXRot(float xRot) { this.xRot = Math.max(-90, Math.min(90, xRot)); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public AABB getBoundingBox() {
        double w = getBbWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }
    public float getEyeHeight() { return getBbHeight() * 0.85f; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    /** Unit vector of where the entity faces: yaw 0 looks to +z, yaw 90 to -x, pitch 90 straight down. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * This uses the larger of width and height, whereas the game averages the bounding box's three
     * edge lengths and scales by the view-distance setting.
     */
    public boolean shouldRenderAtSqrDistance(double distSqr) {
        double d = Math.max(getBbWidth(), getBbHeight()) * 64.0;
        return distSqr < d * d;
    }

    // ---- state flags ----
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    /** Marks the entity removed; its level drops it. */
    public void discard() { removed = true; }
    public boolean isSpectator() { return false; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    /**
     * Crouching follows the shift-key flag directly, whereas the game reads the CROUCHING pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    /**
     * Only the block at the feet is checked, whereas the game tracks water contact over the whole
     * bounding box each tick, waterlogged blocks included.
     */
    public boolean isInWater() { return level.getBlockState(blockPosition()).is(Blocks.WATER); }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }

    /** Only living entities take damage; the rest ignore it. */
    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * The source is not looked at, whereas the game lets BYPASSES_INVULNERABILITY damage and
     * creative players through invulnerability and also checks fire immunity.
     */
    public boolean isInvulnerableTo(DamageSource source) { return invulnerable || removed; }

    // ---- names, tags, saved data ----
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    /**
     * The game's display name also gets team formatting and a hover event, while here it is the
     * plain name.
     */
    public Component getDisplayName() { return getName(); }
    public boolean hasCustomName() { return customName != null; }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }
    /** Data mods keep on the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- ticking ----
    public void tick() {
        // The game's Entity.tick only runs baseTick and leaves movement to subclasses; here every
        // entity moves by its motion each tick.
        baseTick();
        move();
    }

    protected void baseTick() {
        xo = x; yo = y; zo = z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
        if (remainingFireTicks > 0) {
            if (isInWater()) remainingFireTicks = 0;
            else if (remainingFireTicks-- % 20 == 0) hurt(damageSources().onFire(), 1.0f);
        }
    }

    /** position += motion; unless noPhysics, a non-air block met on the way down stops the fall and is ground. */
    protected void move() {
        Vec3 m = deltaMovement;
        double oldY = y;
        setPos(x + m.x, y + m.y, z + m.z);
        if (noPhysics) { onGround = false; return; }
        boolean wasOnGround = onGround;
        onGround = false;
        // Only the column under the centre is checked, and only when falling, with every non-air
        // block treated as a full cube; the game collides the bounding box with block shapes on
        // all three axes.
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        if (m.y <= 0) {
            for (int by = (int) Math.floor(oldY - 1.0E-3); by >= (int) Math.floor(y - 1.0E-3); by--) {
                if (!level.getBlockState(new BlockPos(bx, by, bz)).isAir()) {
                    y = by + 1;
                    onGround = true;
                    break;
                }
            }
        }
        if (!onGround) {
            if (m.y < 0) fallDistance -= (float) m.y;
            return;
        }
        if (m.y < 0) deltaMovement = new Vec3(m.x, 0, m.z);
        if (!wasOnGround && fallDistance > 0) causeFallDamage(fallDistance + (float) (oldY - y), 1.0f, damageSources().fall());
        fallDistance = 0;
    }

    /** Landing after a fall; only living entities are hurt by it. */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
}
