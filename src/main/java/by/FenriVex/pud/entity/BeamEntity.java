/*
 * Holds a straight beam between two points as six synced float coordinates, on top of the shader
 * effect base with a maxLife of 40, a thin radius and a bright green colour. setBeam stores both
 * endpoints and places the entity at the start, and the server moves it back to that start every
 * tick. Endpoints are written to the save tag as doubles and restored through the same setters, so
 * clients receive them through the synced data.
 */
package by.FenriVex.pud.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BeamEntity extends ShaderEntity {
    /**
     * Each coordinate is its own synced float, so the doubles passed to setStartPos and setEndPos
     * are narrowed to float precision.
     */
    private static final EntityDataAccessor<Float> DATA_START_X = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_START_Y = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_START_Z = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Float> DATA_END_X = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_END_Y = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_END_Z = SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    public BeamEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.maxLife = 40;
        this.setColor(0.2f, 1.0f, 0.1f, 0.9f);
        this.setRadius(0.1f);
    }

    /**
     * Call this on the server after construction; until then both endpoints are at their zero
     * defaults.
     */
    public void setBeam(Vec3 start, Vec3 end) {
        this.setStartPos(start);
        this.setEndPos(end);
        this.setPos(start.x, start.y, start.z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor needs a default here before getStart or getEnd can read it; the
        // superclass entries are defined first.
        super.defineSynchedData(builder);
        builder.define(DATA_START_X, 0f); builder.define(DATA_START_Y, 0f); builder.define(DATA_START_Z, 0f);
        builder.define(DATA_END_X, 0f); builder.define(DATA_END_Y, 0f); builder.define(DATA_END_Z, 0f);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server moves the entity back to the stored start, so the beam stays at its
        // origin even if the base tick shifts its position.
        if (!this.level().isClientSide) {
            Vec3 s = getStart();
            this.setPos(s.x, s.y, s.z);
        }


    }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without StartX leaves both endpoints at their zero defaults; the other five keys
        // are read only when StartX is present.
        if (tag.contains("StartX")) {
            this.setStartPos(new Vec3(tag.getDouble("StartX"), tag.getDouble("StartY"), tag.getDouble("StartZ")));
            this.setEndPos(new Vec3(tag.getDouble("EndX"), tag.getDouble("EndY"), tag.getDouble("EndZ")));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        Vec3 s = getStart(); Vec3 e = getEnd();
        tag.putDouble("StartX", s.x); tag.putDouble("StartY", s.y); tag.putDouble("StartZ", s.z);
        tag.putDouble("EndX", e.x); tag.putDouble("EndY", e.y); tag.putDouble("EndZ", e.z);
    }

    /**
     * Builds a new Vec3 from the synced floats on each call, so the result has float precision
     * rather than double.
     */
    public Vec3 getStart() {
        return new Vec3(this.entityData.get(DATA_START_X), this.entityData.get(DATA_START_Y), this.entityData.get(DATA_START_Z));
    }

    public Vec3 getEnd() {
        return new Vec3(this.entityData.get(DATA_END_X), this.entityData.get(DATA_END_Y), this.entityData.get(DATA_END_Z));
    }

    private void setStartPos(Vec3 v) {
        this.entityData.set(DATA_START_X, (float)v.x); this.entityData.set(DATA_START_Y, (float)v.y); this.entityData.set(DATA_START_Z, (float)v.z);
    }
    private void setEndPos(Vec3 v) {
        this.entityData.set(DATA_END_X, (float)v.x); this.entityData.set(DATA_END_Y, (float)v.y); this.entityData.set(DATA_END_Z, (float)v.z);
    }
}
