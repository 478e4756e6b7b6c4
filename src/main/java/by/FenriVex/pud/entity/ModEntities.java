/*
 * Declares the mod's entity types in a deferred register for the entity type registry under the
 * pu_dragon namespace. Each entry builds its type lazily from a constructor reference, a category
 * and a hitbox size. The returned suppliers hand out the registered type to any code that needs
 * it.
 */
package by.FenriVex.pud.entity;

import by.FenriVex.pud.Pu_Dragon;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
    /**
     * Entries are created only when this register takes part in registration, so the suppliers are
     * meant to be read after that point.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = 
            DeferredRegister.create(Registries.ENTITY_TYPE, "pu_dragon");

    /**
     * All of these effects use the MISC category. The name passed to build has the same path as
     * the register name, turned into a full namespaced string.
     */
    public static final Supplier<EntityType<ShockwaveEntity>> SHOCKWAVE = ENTITIES.register("shockwave",
            () -> EntityType.Builder.of(ShockwaveEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .build(Pu_Dragon.res("shockwave").toString()));

    public static final Supplier<EntityType<BeamEntity>> BEAM = ENTITIES.register("beam",
            () -> EntityType.Builder.of(BeamEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .build(Pu_Dragon.res("beam").toString()));

    public static final Supplier<EntityType<AuraEntity>> AURA = ENTITIES.register("aura",
            () -> EntityType.Builder.of(AuraEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .build(Pu_Dragon.res("aura").toString()));

    /**
     * The shield's defaults, a 100-tick life and a 2.5 radius, come from its own constructor
     * rather than from this entry.
     */
    public static final Supplier<EntityType<ShieldEntity>> SHIELD = ENTITIES.register("shield",
            () -> EntityType.Builder.of(ShieldEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .build(Pu_Dragon.res("shield").toString()));

    /**
     * The white hole is the one type here with a large cubic box, 8 by 8.
     */
    public static final Supplier<EntityType<WhiteHoleEntity>> WHITE_HOLE = ENTITIES.register("white_hole",
            () -> EntityType.Builder.of(WhiteHoleEntity::new, MobCategory.MISC)
                    .sized(8.0f, 8.0f)
                    .build(Pu_Dragon.res("white_hole").toString()));

    /**
     * The tiny hitbox does not limit what is drawn: the circle's 5.0 radius is synced data, and
     * the base turns off culling.
     */
    public static final Supplier<EntityType<MagicCircleEntity>> MAGIC_CIRCLE = ENTITIES.register("magic_circle",
            () -> EntityType.Builder.of(MagicCircleEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .build(Pu_Dragon.res("magic_circle").toString()));

    public static final Supplier<EntityType<LaserBeamEntity>> LASER_BEAM = ENTITIES.register("laser_beam",
            () -> EntityType.Builder.of(LaserBeamEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .build(Pu_Dragon.res("laser_beam").toString()));

    /**
     * A width of 6 and a height of 0.5 give the gravity field a flat, wide box.
     */
    public static final Supplier<EntityType<GravityFieldEntity>> GRAVITY_FIELD = ENTITIES.register("gravity_field",
            () -> EntityType.Builder.of(GravityFieldEntity::new, MobCategory.MISC)
                    .sized(6.0f, 0.5f)
                    .build(Pu_Dragon.res("gravity_field").toString()));

    /**
     * The decay zone uses a 0.5 cube rather than the usual 0.1.
     */
    public static final Supplier<EntityType<DecayZoneEntity>> DECAY_ZONE = ENTITIES.register("decay_zone",
            () -> EntityType.Builder.of(DecayZoneEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .build(Pu_Dragon.res("decay_zone").toString()));

    public static final Supplier<EntityType<BreathProjectileEntity>> BREATH_PROJECTILE = ENTITIES.register("breath_projectile",
            () -> EntityType.Builder.of(BreathProjectileEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .build(Pu_Dragon.res("breath_projectile").toString()));

    public static final Supplier<EntityType<LaserGuidanceEntity>> LASER_GUIDANCE = ENTITIES.register("laser_guidance",
            () -> EntityType.Builder.of(LaserGuidanceEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .build(Pu_Dragon.res("laser_guidance").toString()));
}
