/*
 * Holds the mod's client-side settings in a NeoForge config spec, plus a mirror of plain public
 * static fields that other client code reads directly. The static initializer declares each entry
 * with its section, default and range, then builds SPEC. bake copies each stored value into its
 * matching field whenever the config loads or reloads. A GUI can edit the fields, reset them to
 * spec defaults by category or all at once, and call saveClientConfig, which writes the fields
 * back into the spec, saves the file and bakes again. The enabled species list falls back to every
 * known species id when it is stored empty; those ids are read reflectively from another mod's
 * registry when that mod is present.
 */
package by.FenriVex.pud.config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static and there is no instance state, so this is one global set of client
 * settings shared by every reader.
 */
public class ModConfigClient {
   /**
    * Built once at the end of the static initializer, after every entry has been defined on the
    * builder; saveClientConfig calls save on it to write the current values to disk.
    */
   public static final ModConfigSpec SPEC;
   /**
    * Named logger used for the bake and save messages and for the debug trace when the species
    * registry cannot be read.
    */
   public static final Logger LOGGER = LoggerFactory.getLogger("PuDragonClientConfig");
   /**
    * Handles into the spec, one per entry, each assigned once in the static initializer. get
    * returns the loaded value, set replaces the in-memory value until the spec is saved, and
    * getDefault returns the default given at define time. Each handle pairs with the camelCase
    * public field of the same meaning below.
    */
   static final ModConfigSpec.ConfigValue<Boolean> EFFECTS_MASTER_ENABLED;
   static final ModConfigSpec.ConfigValue<Boolean> EFFECT_LASER_GUIDANCE;
   static final ModConfigSpec.ConfigValue<Boolean> EFFECT_LASER_SKY_BEAM;
   static final ModConfigSpec.ConfigValue<Boolean> EFFECT_FLIGHT_TRAIL;
   static final ModConfigSpec.ConfigValue<Boolean> EFFECT_FLIGHT_TRAIL_PARTICLES;
   static final ModConfigSpec.ConfigValue<Boolean> EFFECT_FLIGHT_CAMERA;
   static final ModConfigSpec.ConfigValue<Boolean> EFFECT_FLIGHT_AIM_CONTROL;
   static final ModConfigSpec.ConfigValue<Integer> EFFECT_FLIGHT_TRAIL_LENGTH;
   static final ModConfigSpec.ConfigValue<Double> EFFECT_FLIGHT_TRAIL_SPEED_THRESHOLD;
   /**
    * These FC_ camera entries are defined inside the visual_effects section, so their file keys
    * read like visual_effects.fc_base_distance.
    */
   static final ModConfigSpec.ConfigValue<Double> FC_BASE_DISTANCE;
   static final ModConfigSpec.ConfigValue<Double> FC_MAX_DISTANCE;
   static final ModConfigSpec.ConfigValue<Double> FC_SPEED_SENSITIVITY;
   static final ModConfigSpec.ConfigValue<Double> FC_FOV_MAX_BOOST;
   static final ModConfigSpec.ConfigValue<Double> FC_DIVE_TILT_AMOUNT;
   static final ModConfigSpec.ConfigValue<Double> FC_BANK_ROLL_AMOUNT;
   static final ModConfigSpec.ConfigValue<Double> FC_MAX_TOTAL_ROLL;
   static final ModConfigSpec.ConfigValue<Double> FC_SPEED_THRESHOLD;
   static final ModConfigSpec.ConfigValue<Double> FC_MAX_MODEL_PITCH;
   static final ModConfigSpec.ConfigValue<Double> FC_LERP_SPEED;
   static final ModConfigSpec.ConfigValue<Double> FC_SHAKE_BASE;
   static final ModConfigSpec.ConfigValue<Boolean> EFFECT_NUCLEAR_EXPLOSION;
   static final ModConfigSpec.ConfigValue<Boolean> EFFECT_MAGIC_CIRCLE;
   static final ModConfigSpec.ConfigValue<Boolean> EFFECT_DECAY_ZONE;
   static final ModConfigSpec.ConfigValue<Boolean> EFFECT_FISSION_BEAM;
   static final ModConfigSpec.ConfigValue<Boolean> EFFECT_RADIATION_AURA;
   static final ModConfigSpec.ConfigValue<String> EFFECTS_QUALITY_PRESET;
   static final ModConfigSpec.ConfigValue<Integer> EFFECT_QUALITY_LASER;
   static final ModConfigSpec.ConfigValue<Integer> EFFECT_QUALITY_FLIGHT_TRAIL_OPACITY;
   static final ModConfigSpec.ConfigValue<Integer> EFFECT_QUALITY_NUCLEAR_DENSITY;
   static final ModConfigSpec.ConfigValue<Integer> EFFECT_QUALITY_MAGIC_CIRCLE_SPEED;
   static final ModConfigSpec.ConfigValue<Integer> EFFECT_QUALITY_MAGIC_CIRCLE_GLOW;
   static final ModConfigSpec.ConfigValue<Integer> PARTICLE_DENSITY_MULTIPLIER;
   static final ModConfigSpec.ConfigValue<Integer> EFFECT_RENDER_DISTANCE;
   static final ModConfigSpec.ConfigValue<Integer> EXPLOSION_EFFECT_COMPLEXITY;
   static final ModConfigSpec.ConfigValue<Boolean> CAMERA_SHAKE_ENABLED;
   static final ModConfigSpec.ConfigValue<Boolean> RADIATION_PARTICLES_ENABLED;
   static final ModConfigSpec.ConfigValue<Double> PARTICLE_BLOCK_GLOW_CHANCE;
   static final ModConfigSpec.ConfigValue<Double> PARTICLE_BLOCK_FUME_CHANCE;
   static final ModConfigSpec.ConfigValue<Double> PARTICLE_ITEM_GLOW_CHANCE;
   static final ModConfigSpec.ConfigValue<Integer> PARTICLE_INVENTORY_INTERVAL;
   static final ModConfigSpec.ConfigValue<Boolean> ENABLE_OVERLOAD_HUD;
   static final ModConfigSpec.ConfigValue<Boolean> SHOW_RENDER_MODE_INDICATOR;
   static final ModConfigSpec.ConfigValue<Integer> QUANTUM_MAX_DURATION;
   static final ModConfigSpec.ConfigValue<Integer> QUANTUM_MAX_STACKS;
   static final ModConfigSpec.ConfigValue<Boolean> FLIGHT_EFFECTS_FOR_ALL_DRAGONS;
   static final ModConfigSpec.ConfigValue<Double> FOREST_DRAGON_RADIATION_RESISTANCE;
   static final ModConfigSpec.ConfigValue<Double> SEA_DRAGON_RADIATION_RESISTANCE;
   static final ModConfigSpec.ConfigValue<Double> CAVE_DRAGON_RADIATION_RESISTANCE;
   static final ModConfigSpec.ConfigValue<Boolean> BARREL_ROLL_ENABLED;
   static final ModConfigSpec.ConfigValue<Double> BARREL_ROLL_DURATION;
   static final ModConfigSpec.ConfigValue<Boolean> ENABLE_DOUBLE_TAP_BOOST;
   static final ModConfigSpec.ConfigValue<Boolean> ENABLE_FLIGHT_ANIMATIONS;
   /**
    * Typed with a wildcard because defineList yields a list of ? extends String; bake copies it
    * into a mutable List<String> for the public field.
    */
   static final ModConfigSpec.ConfigValue<List<? extends String>> ENABLED_DRAGON_SPECIES;
   static final ModConfigSpec.ConfigValue<Boolean> REALISTIC_PHYSICS_ENABLED;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_SENSITIVITY_PITCH;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_SENSITIVITY_YAW;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_SENSITIVITY_ROLL;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_SMOOTHING_PITCH;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_SMOOTHING_YAW;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_SMOOTHING_ROLL;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_PITCH_LIMIT;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_LIFT_COEFFICIENT;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_DRAG_COEFFICIENT;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_ENERGY_RETENTION;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_STALL_SPEED;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_MAX_SPEED;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_GRAVITY_FACTOR;
   static final ModConfigSpec.ConfigValue<Double> PHYSICS_THRUST_EFFICIENCY;
   static final ModConfigSpec.ConfigValue<Boolean> PHYSICS_STALL_WARNING;
   /**
    * Baked mirror of the spec, read by other code. Fields from here to effectRadiationAura have no
    * initializer, so they hold Java's zero values (false, 0, 0.0) until the first bake, even where
    * the spec default differs. For example, effectsMasterEnabled reads false before loading
    * although its spec default is true.
    */
   public static boolean effectsMasterEnabled;
   public static boolean effectLaserGuidance;
   public static boolean effectLaserSkyBeam;
   public static boolean effectFlightTrail;
   public static boolean effectFlightTrailParticles;
   public static boolean effectFlightCamera;
   public static boolean effectFlightAimControl;
   public static int effectFlightTrailLength;
   public static double effectFlightTrailSpeedThreshold;
   public static double fcBaseDistance;
   public static double fcMaxDistance;
   public static double fcSpeedSensitivity;
   public static double fcFovMaxBoost;
   public static double fcDiveTiltAmount;
   public static double fcBankRollAmount;
   public static double fcMaxTotalRoll;
   public static double fcSpeedThreshold;
   public static double fcMaxModelPitch;
   public static double fcLerpSpeed;
   public static double fcShakeBase;
   public static boolean effectNuclearExplosion;
   public static boolean effectMagicCircle;
   public static boolean effectDecayZone;
   public static boolean effectFissionBeam;
   public static boolean effectRadiationAura;
   /**
    * This initializer, and those through cameraShakeEnabled, equal the spec defaults, so these
    * fields already give default behaviour before the first bake; bake then overwrites them with
    * the loaded values.
    */
   public static String effectsQualityPreset = "standard";
   public static int effectQualityLaser = 2;
   public static int effectQualityFlightTrailOpacity = 2;
   public static int effectQualityNuclearDensity = 2;
   public static int effectQualityMagicCircleSpeed = 1;
   public static int effectQualityMagicCircleGlow = 2;
   public static int particleDensityMultiplier = 2;
   public static int effectRenderDistance = 2;
   public static int explosionEffectComplexity = 2;
   public static boolean cameraShakeEnabled = true;
   /**
    * Fields from here to flightEffectsForAllDragons again have no initializer and read as false, 0
    * or 0.0 until bake runs. For example, particleInventoryInterval reads 0 before loading, while
    * its spec default is 20.
    */
   public static boolean radiationParticlesEnabled;
   public static double particleBlockGlowChance;
   public static double particleBlockFumeChance;
   public static double particleItemGlowChance;
   public static int particleInventoryInterval;
   public static boolean enableOverloadHUD;
   public static boolean showRenderModeIndicator;
   public static int quantumMaxDuration;
   public static int quantumMaxStacks;
   public static boolean flightEffectsForAllDragons;
   /**
    * The initializers from here on equal the spec defaults (0.3, 0.5 and 0.7 for the three
    * resistances, 6.0 for each physics sensitivity), so reads before the first bake still see the
    * defaults.
    */
   public static double forestDragonRadiationResistance = 0.3;
   public static double seaDragonRadiationResistance = 0.5;
   public static double caveDragonRadiationResistance = 0.7;
   public static boolean barrelRollEnabled = true;
   public static double barrelRollDuration = 0.8;
   public static boolean enableDoubleTapBoost = true;
   public static boolean enableFlightAnimations = true;
   public static boolean realisticPhysicsEnabled = false;
   public static double physicsSensitivityPitch = 6.0;
   public static double physicsSensitivityYaw = 6.0;
   public static double physicsSensitivityRoll = 6.0;
   public static double physicsSmoothingPitch = 0.4;
   public static double physicsSmoothingYaw = 0.2;
   public static double physicsSmoothingRoll = 0.8;
   public static double physicsPitchLimit = 90.0;
   public static double physicsLiftCoefficient = 0.5;
   public static double physicsDragCoefficient = 0.02;
   public static double physicsEnergyRetention = 0.8;
   public static double physicsStallSpeed = 0.3;
   public static double physicsMaxSpeed = 3.0;
   public static double physicsGravityFactor = 1.0;
   public static double physicsThrustEfficiency = 0.8;
   public static boolean physicsStallWarning = true;
   /**
    * Starts empty, so isDragonSpeciesEnabled answers false for every id until bake fills it. This
    * class only ever assigns it a fresh ArrayList, which setDragonSpeciesEnabled then edits in
    * place.
    */
   public static List<String> enabledDragonSpecies = new ArrayList<>();

   /**
    * Handler for the loading event; the event argument is unused, and the handler just refreshes
    * every field from the loaded config.
    */
   public static void onLoad(ModConfigEvent.Loading event) {
      bake();
   }

   /**
    * Handler for the reloading event, which fires when the file changes on disk; baking again
    * keeps the public fields in step with the edited file.
    */
   public static void onReload(ModConfigEvent.Reloading event) {
      bake();
   }

   /**
    * Copies every spec value into its public field, so other code reads a plain static instead of
    * querying the spec. It must run only after the config has been loaded, because get needs
    * loaded data. Any field edit made since the last save is overwritten here.
    */
   public static void bake() {
      effectsMasterEnabled = EFFECTS_MASTER_ENABLED.get();
      effectLaserGuidance = EFFECT_LASER_GUIDANCE.get();
      effectLaserSkyBeam = EFFECT_LASER_SKY_BEAM.get();
      effectFlightTrail = EFFECT_FLIGHT_TRAIL.get();
      effectFlightTrailParticles = EFFECT_FLIGHT_TRAIL_PARTICLES.get();
      effectFlightCamera = EFFECT_FLIGHT_CAMERA.get();
      effectFlightAimControl = EFFECT_FLIGHT_AIM_CONTROL.get();
      effectFlightTrailLength = EFFECT_FLIGHT_TRAIL_LENGTH.get();
      effectFlightTrailSpeedThreshold = EFFECT_FLIGHT_TRAIL_SPEED_THRESHOLD.get();
      fcBaseDistance = FC_BASE_DISTANCE.get();
      fcMaxDistance = FC_MAX_DISTANCE.get();
      fcSpeedSensitivity = FC_SPEED_SENSITIVITY.get();
      fcFovMaxBoost = FC_FOV_MAX_BOOST.get();
      fcDiveTiltAmount = FC_DIVE_TILT_AMOUNT.get();
      fcBankRollAmount = FC_BANK_ROLL_AMOUNT.get();
      fcMaxTotalRoll = FC_MAX_TOTAL_ROLL.get();
      fcSpeedThreshold = FC_SPEED_THRESHOLD.get();
      fcMaxModelPitch = FC_MAX_MODEL_PITCH.get();
      fcLerpSpeed = FC_LERP_SPEED.get();
      fcShakeBase = FC_SHAKE_BASE.get();
      effectNuclearExplosion = EFFECT_NUCLEAR_EXPLOSION.get();
      effectMagicCircle = EFFECT_MAGIC_CIRCLE.get();
      effectDecayZone = EFFECT_DECAY_ZONE.get();
      effectFissionBeam = EFFECT_FISSION_BEAM.get();
      effectRadiationAura = EFFECT_RADIATION_AURA.get();
      // The preset is copied as a plain string; nothing in this method ties it to the five quality
      // integers that follow, which are baked independently.
      effectsQualityPreset = EFFECTS_QUALITY_PRESET.get();
      effectQualityLaser = EFFECT_QUALITY_LASER.get();
      effectQualityFlightTrailOpacity = EFFECT_QUALITY_FLIGHT_TRAIL_OPACITY.get();
      effectQualityNuclearDensity = EFFECT_QUALITY_NUCLEAR_DENSITY.get();
      effectQualityMagicCircleSpeed = EFFECT_QUALITY_MAGIC_CIRCLE_SPEED.get();
      effectQualityMagicCircleGlow = EFFECT_QUALITY_MAGIC_CIRCLE_GLOW.get();
      // The three performance levels and the camera shake flag are baked like the rest; their
      // stored values stay within the 0 to 2 range declared for them.
      particleDensityMultiplier = PARTICLE_DENSITY_MULTIPLIER.get();
      effectRenderDistance = EFFECT_RENDER_DISTANCE.get();
      explosionEffectComplexity = EXPLOSION_EFFECT_COMPLEXITY.get();
      cameraShakeEnabled = CAMERA_SHAKE_ENABLED.get();
      radiationParticlesEnabled = RADIATION_PARTICLES_ENABLED.get();
      particleBlockGlowChance = PARTICLE_BLOCK_GLOW_CHANCE.get();
      particleBlockFumeChance = PARTICLE_BLOCK_FUME_CHANCE.get();
      particleItemGlowChance = PARTICLE_ITEM_GLOW_CHANCE.get();
      particleInventoryInterval = PARTICLE_INVENTORY_INTERVAL.get();
      enableOverloadHUD = ENABLE_OVERLOAD_HUD.get();
      showRenderModeIndicator = SHOW_RENDER_MODE_INDICATOR.get();
      quantumMaxDuration = QUANTUM_MAX_DURATION.get();
      quantumMaxStacks = QUANTUM_MAX_STACKS.get();
      flightEffectsForAllDragons = FLIGHT_EFFECTS_FOR_ALL_DRAGONS.get();
      forestDragonRadiationResistance = FOREST_DRAGON_RADIATION_RESISTANCE.get();
      seaDragonRadiationResistance = SEA_DRAGON_RADIATION_RESISTANCE.get();
      caveDragonRadiationResistance = CAVE_DRAGON_RADIATION_RESISTANCE.get();
      barrelRollEnabled = BARREL_ROLL_ENABLED.get();
      barrelRollDuration = BARREL_ROLL_DURATION.get();
      enableDoubleTapBoost = ENABLE_DOUBLE_TAP_BOOST.get();
      enableFlightAnimations = ENABLE_FLIGHT_ANIMATIONS.get();
      realisticPhysicsEnabled = REALISTIC_PHYSICS_ENABLED.get();
      physicsSensitivityPitch = PHYSICS_SENSITIVITY_PITCH.get();
      physicsSensitivityYaw = PHYSICS_SENSITIVITY_YAW.get();
      physicsSensitivityRoll = PHYSICS_SENSITIVITY_ROLL.get();
      physicsSmoothingPitch = PHYSICS_SMOOTHING_PITCH.get();
      physicsSmoothingYaw = PHYSICS_SMOOTHING_YAW.get();
      physicsSmoothingRoll = PHYSICS_SMOOTHING_ROLL.get();
      physicsPitchLimit = PHYSICS_PITCH_LIMIT.get();
      physicsLiftCoefficient = PHYSICS_LIFT_COEFFICIENT.get();
      physicsDragCoefficient = PHYSICS_DRAG_COEFFICIENT.get();
      physicsEnergyRetention = PHYSICS_ENERGY_RETENTION.get();
      physicsStallSpeed = PHYSICS_STALL_SPEED.get();
      physicsMaxSpeed = PHYSICS_MAX_SPEED.get();
      physicsGravityFactor = PHYSICS_GRAVITY_FACTOR.get();
      physicsThrustEfficiency = PHYSICS_THRUST_EFFICIENCY.get();
      physicsStallWarning = PHYSICS_STALL_WARNING.get();
      // The stored list is typed ? extends String and cannot be assigned directly to the
      // List<String> field, hence the copy or replacement below.
      List<? extends String> list = ENABLED_DRAGON_SPECIES.get();
      // A null or empty stored list stands for every known species, and empty is also the spec
      // default, because the list is seeded with ArrayList::new. Example: a file with
      // enabled_species = [] bakes to the four fallback ids when the registry cannot be read.
      if (list != null && !list.isEmpty()) {
         // Copying gives the field its own mutable list, so later setDragonSpeciesEnabled calls
         // never alter the spec's list until the next save.
         enabledDragonSpecies = new ArrayList<>(list);
      } else {
         enabledDragonSpecies = getAllDragonSpeciesIds();
      }

      // The count is taken after the fallback, so an empty stored list logs the number of ids
      // getAllDragonSpeciesIds produced, not zero.
      LOGGER.info("Client configuration baked, {} dragon species enabled", enabledDragonSpecies.size());
   }

   /**
    * Inverse of bake: pushes every public field into its spec entry, writes the file, then bakes
    * again. Callers change the fields first and call this once. Field edits that never reach this
    * method are overwritten by the next load or reload.
    */
   public static void saveClientConfig() {
      EFFECTS_MASTER_ENABLED.set(effectsMasterEnabled);
      EFFECT_LASER_GUIDANCE.set(effectLaserGuidance);
      EFFECT_LASER_SKY_BEAM.set(effectLaserSkyBeam);
      EFFECT_FLIGHT_TRAIL.set(effectFlightTrail);
      EFFECT_FLIGHT_TRAIL_PARTICLES.set(effectFlightTrailParticles);
      EFFECT_FLIGHT_CAMERA.set(effectFlightCamera);
      EFFECT_FLIGHT_AIM_CONTROL.set(effectFlightAimControl);
      EFFECT_FLIGHT_TRAIL_LENGTH.set(effectFlightTrailLength);
      EFFECT_FLIGHT_TRAIL_SPEED_THRESHOLD.set(effectFlightTrailSpeedThreshold);
      FC_BASE_DISTANCE.set(fcBaseDistance);
      FC_MAX_DISTANCE.set(fcMaxDistance);
      FC_SPEED_SENSITIVITY.set(fcSpeedSensitivity);
      FC_FOV_MAX_BOOST.set(fcFovMaxBoost);
      FC_DIVE_TILT_AMOUNT.set(fcDiveTiltAmount);
      FC_BANK_ROLL_AMOUNT.set(fcBankRollAmount);
      FC_MAX_TOTAL_ROLL.set(fcMaxTotalRoll);
      FC_SPEED_THRESHOLD.set(fcSpeedThreshold);
      FC_MAX_MODEL_PITCH.set(fcMaxModelPitch);
      FC_LERP_SPEED.set(fcLerpSpeed);
      FC_SHAKE_BASE.set(fcShakeBase);
      EFFECT_NUCLEAR_EXPLOSION.set(effectNuclearExplosion);
      EFFECT_MAGIC_CIRCLE.set(effectMagicCircle);
      EFFECT_DECAY_ZONE.set(effectDecayZone);
      EFFECT_FISSION_BEAM.set(effectFissionBeam);
      EFFECT_RADIATION_AURA.set(effectRadiationAura);
      // The preset string is stored as given; its define entry accepts any non-null string, so no
      // name check happens on save.
      EFFECTS_QUALITY_PRESET.set(effectsQualityPreset);
      EFFECT_QUALITY_LASER.set(effectQualityLaser);
      EFFECT_QUALITY_FLIGHT_TRAIL_OPACITY.set(effectQualityFlightTrailOpacity);
      EFFECT_QUALITY_NUCLEAR_DENSITY.set(effectQualityNuclearDensity);
      EFFECT_QUALITY_MAGIC_CIRCLE_SPEED.set(effectQualityMagicCircleSpeed);
      EFFECT_QUALITY_MAGIC_CIRCLE_GLOW.set(effectQualityMagicCircleGlow);
      PARTICLE_DENSITY_MULTIPLIER.set(particleDensityMultiplier);
      EFFECT_RENDER_DISTANCE.set(effectRenderDistance);
      EXPLOSION_EFFECT_COMPLEXITY.set(explosionEffectComplexity);
      CAMERA_SHAKE_ENABLED.set(cameraShakeEnabled);
      RADIATION_PARTICLES_ENABLED.set(radiationParticlesEnabled);
      PARTICLE_BLOCK_GLOW_CHANCE.set(particleBlockGlowChance);
      PARTICLE_BLOCK_FUME_CHANCE.set(particleBlockFumeChance);
      PARTICLE_ITEM_GLOW_CHANCE.set(particleItemGlowChance);
      PARTICLE_INVENTORY_INTERVAL.set(particleInventoryInterval);
      ENABLE_OVERLOAD_HUD.set(enableOverloadHUD);
      SHOW_RENDER_MODE_INDICATOR.set(showRenderModeIndicator);
      QUANTUM_MAX_DURATION.set(quantumMaxDuration);
      QUANTUM_MAX_STACKS.set(quantumMaxStacks);
      FLIGHT_EFFECTS_FOR_ALL_DRAGONS.set(flightEffectsForAllDragons);
      FOREST_DRAGON_RADIATION_RESISTANCE.set(forestDragonRadiationResistance);
      SEA_DRAGON_RADIATION_RESISTANCE.set(seaDragonRadiationResistance);
      CAVE_DRAGON_RADIATION_RESISTANCE.set(caveDragonRadiationResistance);
      BARREL_ROLL_ENABLED.set(barrelRollEnabled);
      BARREL_ROLL_DURATION.set(barrelRollDuration);
      ENABLE_DOUBLE_TAP_BOOST.set(enableDoubleTapBoost);
      ENABLE_FLIGHT_ANIMATIONS.set(enableFlightAnimations);
      REALISTIC_PHYSICS_ENABLED.set(realisticPhysicsEnabled);
      PHYSICS_SENSITIVITY_PITCH.set(physicsSensitivityPitch);
      PHYSICS_SENSITIVITY_YAW.set(physicsSensitivityYaw);
      PHYSICS_SENSITIVITY_ROLL.set(physicsSensitivityRoll);
      PHYSICS_SMOOTHING_PITCH.set(physicsSmoothingPitch);
      PHYSICS_SMOOTHING_YAW.set(physicsSmoothingYaw);
      PHYSICS_SMOOTHING_ROLL.set(physicsSmoothingRoll);
      PHYSICS_PITCH_LIMIT.set(physicsPitchLimit);
      PHYSICS_LIFT_COEFFICIENT.set(physicsLiftCoefficient);
      PHYSICS_DRAG_COEFFICIENT.set(physicsDragCoefficient);
      PHYSICS_ENERGY_RETENTION.set(physicsEnergyRetention);
      PHYSICS_STALL_SPEED.set(physicsStallSpeed);
      PHYSICS_MAX_SPEED.set(physicsMaxSpeed);
      PHYSICS_GRAVITY_FACTOR.set(physicsGravityFactor);
      PHYSICS_THRUST_EFFICIENCY.set(physicsThrustEfficiency);
      PHYSICS_STALL_WARNING.set(physicsStallWarning);
      // The field's list object is handed to the spec as is. The bake two lines down replaces the
      // field with a fresh copy, so the spec and the field stop sharing a list. If the list is
      // empty here, that bake reads it back as the full species list.
      ENABLED_DRAGON_SPECIES.set(enabledDragonSpecies);
      // Writes the staged values to the config file. It comes after every set call above, so the
      // file receives the complete set of current values.
      SPEC.save();
      // Rereading the spec makes the fields match what was just stored, including the species-list
      // fallback and copy described above.
      bake();
      LOGGER.info("Client config saved from GUI");
   }

   /**
    * Returns a new mutable list of species ids in namespace:path form. It first tries a static
    * SPECIES_REGISTRY map on the species class, keeping only keys that are ResourceKey instances.
    * When that yields nothing, it falls back to four fixed ids. Each call builds a fresh list, so
    * callers may modify the result freely.
    */
   public static List<String> getAllDragonSpeciesIds() {
      List<String> ids = new ArrayList<>();

      // Read species ids reflectively so the dragon mod stays an optional dependency
      try {
         // Class.forName throws ClassNotFoundException when the class is not on the classpath; the
         // catch below turns that into the fallback path.
         Class<?> dragonSpeciesClass = Class.forName("by.dragonsurvivalteam.dragonsurvival.registry.DragonSpecies");
         // getDeclaredField finds the field whatever its visibility, and the setAccessible call on
         // the next line lets get read it even when it is private.
         Field field = dragonSpeciesClass.getDeclaredField("SPECIES_REGISTRY");
         field.setAccessible(true);
         // Passing null works because the field is read as a static; if it were an instance field,
         // get would throw and control would land in the catch.
         Object registry = field.get(null);
         // A value that is not a Map, including null, is skipped and leaves ids empty, which
         // triggers the fallback below.
         if (registry instanceof Map) {
            Map<?, ?> map = (Map<?, ?>)registry;
            Iterator<?> keyIterator = map.keySet().iterator();

            while(keyIterator.hasNext()) {
               Object key = keyIterator.next();
               // Keys of any other type are ignored without logging; only ResourceKey keys add an
               // id.
               if (key instanceof ResourceKey) {
                  ResourceKey<?> rk = (ResourceKey<?>)key;
                  // location() returns the ResourceLocation, whose toString joins namespace and
                  // path with a colon, the same form the fallback ids use.
                  ids.add(rk.location().toString());
               }
            }
         }
      } catch (Exception e) {
         // Logged at debug level only, with the exception attached. Any Exception lands here, but
         // Errors are not caught and propagate to the caller.
         LOGGER.debug("Failed to access DragonSpecies registry, using default list", e);
      }

      // Covers every way the lookup can produce nothing: the exception path, a missing or non-Map
      // registry, an empty map, or a map without ResourceKey keys. A partial result is used alone;
      // for example, a registry with two keys yields exactly those two ids and none of the fixed
      // ones.
      if (ids.isEmpty()) {
         ids.add("dragonsurvival:forest_dragon");
         ids.add("dragonsurvival:sea_dragon");
         ids.add("dragonsurvival:cave_dragon");
         ids.add("pu_dragon:plutonium_dragon");
      }

      return ids;
   }

   /**
    * Exact, case-sensitive string match by a linear scan of the baked list; the id must use the
    * same namespace:path form that getAllDragonSpeciesIds produces.
    */
   public static boolean isDragonSpeciesEnabled(String speciesId) {
      return enabledDragonSpecies.contains(speciesId);
   }

   /**
    * Edits only the baked list in place, not the spec. The change is persisted only when
    * saveClientConfig runs, and a load or reload before that discards it.
    */
   public static void setDragonSpeciesEnabled(String speciesId, boolean enabled) {
      if (enabled) {
         // The contains check keeps ids unique, so enabling an id twice does not add a second
         // copy, and the single remove below is enough to disable it.
         if (!enabledDragonSpecies.contains(speciesId)) {
            enabledDragonSpecies.add(speciesId);
         }
      } else {
         // Resolves to List.remove(Object) because the argument is a String, so it removes by
         // value, not by index; removing an id that is not present changes nothing.
         enabledDragonSpecies.remove(speciesId);
      }

   }

   /**
    * Restores one group of fields to their spec defaults without saving. The category is matched
    * case-sensitively against four names; any other name changes nothing, and a null name throws
    * NullPointerException from the string switch. The quality preset and quality levels are reset
    * by both "performance" and "effects".
    */
   public static void resetClientCategoryDefaults(String category) {
      switch (category) {
         case "visual":
            // getDefault returns the value given to define or defineInRange in the static
            // initializer, not the value currently in the file.
            radiationParticlesEnabled = RADIATION_PARTICLES_ENABLED.getDefault();
            showRenderModeIndicator = SHOW_RENDER_MODE_INDICATOR.getDefault();
            enableOverloadHUD = ENABLE_OVERLOAD_HUD.getDefault();
            break;
         case "quantum":
            quantumMaxDuration = QUANTUM_MAX_DURATION.getDefault();
            quantumMaxStacks = QUANTUM_MAX_STACKS.getDefault();
            break;
         case "performance":
            particleDensityMultiplier = PARTICLE_DENSITY_MULTIPLIER.getDefault();
            effectRenderDistance = EFFECT_RENDER_DISTANCE.getDefault();
            explosionEffectComplexity = EXPLOSION_EFFECT_COMPLEXITY.getDefault();
            cameraShakeEnabled = CAMERA_SHAKE_ENABLED.getDefault();
            effectsQualityPreset = EFFECTS_QUALITY_PRESET.getDefault();
            effectQualityLaser = EFFECT_QUALITY_LASER.getDefault();
            effectQualityFlightTrailOpacity = EFFECT_QUALITY_FLIGHT_TRAIL_OPACITY.getDefault();
            effectQualityNuclearDensity = EFFECT_QUALITY_NUCLEAR_DENSITY.getDefault();
            effectQualityMagicCircleSpeed = EFFECT_QUALITY_MAGIC_CIRCLE_SPEED.getDefault();
            effectQualityMagicCircleGlow = EFFECT_QUALITY_MAGIC_CIRCLE_GLOW.getDefault();
            break;
         case "effects":
            // The effects group spans the visual toggles, camera tuning values, quality levels,
            // species resistances, barrel roll, flight controls and all physics settings.
            effectsMasterEnabled = EFFECTS_MASTER_ENABLED.getDefault();
            effectLaserGuidance = EFFECT_LASER_GUIDANCE.getDefault();
            effectLaserSkyBeam = EFFECT_LASER_SKY_BEAM.getDefault();
            effectFlightTrail = EFFECT_FLIGHT_TRAIL.getDefault();
            effectFlightTrailParticles = EFFECT_FLIGHT_TRAIL_PARTICLES.getDefault();
            effectFlightCamera = EFFECT_FLIGHT_CAMERA.getDefault();
            effectFlightAimControl = EFFECT_FLIGHT_AIM_CONTROL.getDefault();
            effectFlightTrailLength = EFFECT_FLIGHT_TRAIL_LENGTH.getDefault();
            effectFlightTrailSpeedThreshold = EFFECT_FLIGHT_TRAIL_SPEED_THRESHOLD.getDefault();
            fcBaseDistance = FC_BASE_DISTANCE.getDefault();
            fcMaxDistance = FC_MAX_DISTANCE.getDefault();
            fcSpeedSensitivity = FC_SPEED_SENSITIVITY.getDefault();
            fcFovMaxBoost = FC_FOV_MAX_BOOST.getDefault();
            fcDiveTiltAmount = FC_DIVE_TILT_AMOUNT.getDefault();
            fcBankRollAmount = FC_BANK_ROLL_AMOUNT.getDefault();
            fcMaxTotalRoll = FC_MAX_TOTAL_ROLL.getDefault();
            fcSpeedThreshold = FC_SPEED_THRESHOLD.getDefault();
            fcMaxModelPitch = FC_MAX_MODEL_PITCH.getDefault();
            fcLerpSpeed = FC_LERP_SPEED.getDefault();
            fcShakeBase = FC_SHAKE_BASE.getDefault();
            effectNuclearExplosion = EFFECT_NUCLEAR_EXPLOSION.getDefault();
            effectMagicCircle = EFFECT_MAGIC_CIRCLE.getDefault();
            effectDecayZone = EFFECT_DECAY_ZONE.getDefault();
            effectFissionBeam = EFFECT_FISSION_BEAM.getDefault();
            effectRadiationAura = EFFECT_RADIATION_AURA.getDefault();
            effectsQualityPreset = EFFECTS_QUALITY_PRESET.getDefault();
            effectQualityLaser = EFFECT_QUALITY_LASER.getDefault();
            effectQualityFlightTrailOpacity = EFFECT_QUALITY_FLIGHT_TRAIL_OPACITY.getDefault();
            effectQualityNuclearDensity = EFFECT_QUALITY_NUCLEAR_DENSITY.getDefault();
            effectQualityMagicCircleSpeed = EFFECT_QUALITY_MAGIC_CIRCLE_SPEED.getDefault();
            effectQualityMagicCircleGlow = EFFECT_QUALITY_MAGIC_CIRCLE_GLOW.getDefault();
            flightEffectsForAllDragons = FLIGHT_EFFECTS_FOR_ALL_DRAGONS.getDefault();
            forestDragonRadiationResistance = FOREST_DRAGON_RADIATION_RESISTANCE.getDefault();
            seaDragonRadiationResistance = SEA_DRAGON_RADIATION_RESISTANCE.getDefault();
            caveDragonRadiationResistance = CAVE_DRAGON_RADIATION_RESISTANCE.getDefault();
            barrelRollEnabled = BARREL_ROLL_ENABLED.getDefault();
            barrelRollDuration = BARREL_ROLL_DURATION.getDefault();
            enableDoubleTapBoost = ENABLE_DOUBLE_TAP_BOOST.getDefault();
            enableFlightAnimations = ENABLE_FLIGHT_ANIMATIONS.getDefault();
            realisticPhysicsEnabled = REALISTIC_PHYSICS_ENABLED.getDefault();
            physicsSensitivityPitch = PHYSICS_SENSITIVITY_PITCH.getDefault();
            physicsSensitivityYaw = PHYSICS_SENSITIVITY_YAW.getDefault();
            physicsSensitivityRoll = PHYSICS_SENSITIVITY_ROLL.getDefault();
            physicsSmoothingPitch = PHYSICS_SMOOTHING_PITCH.getDefault();
            physicsSmoothingYaw = PHYSICS_SMOOTHING_YAW.getDefault();
            physicsSmoothingRoll = PHYSICS_SMOOTHING_ROLL.getDefault();
            physicsPitchLimit = PHYSICS_PITCH_LIMIT.getDefault();
            physicsLiftCoefficient = PHYSICS_LIFT_COEFFICIENT.getDefault();
            physicsDragCoefficient = PHYSICS_DRAG_COEFFICIENT.getDefault();
            physicsEnergyRetention = PHYSICS_ENERGY_RETENTION.getDefault();
            physicsStallSpeed = PHYSICS_STALL_SPEED.getDefault();
            physicsMaxSpeed = PHYSICS_MAX_SPEED.getDefault();
            physicsGravityFactor = PHYSICS_GRAVITY_FACTOR.getDefault();
            physicsThrustEfficiency = PHYSICS_THRUST_EFFICIENCY.getDefault();
            physicsStallWarning = PHYSICS_STALL_WARNING.getDefault();
            // Rebuilds the species list from the registry or the fixed ids, instead of using the
            // spec's empty default; after a save and bake, the empty default would lead to the
            // same list anyway.
            enabledDragonSpecies = getAllDragonSpeciesIds();
      }

   }

   /**
    * Sets every baked field back to its spec default and rebuilds the species list. Like the
    * per-category reset, it leaves the spec and the file untouched until saveClientConfig is
    * called.
    */
   public static void resetAllDefaults() {
      effectsMasterEnabled = EFFECTS_MASTER_ENABLED.getDefault();
      effectLaserGuidance = EFFECT_LASER_GUIDANCE.getDefault();
      effectLaserSkyBeam = EFFECT_LASER_SKY_BEAM.getDefault();
      effectFlightTrail = EFFECT_FLIGHT_TRAIL.getDefault();
      effectFlightTrailParticles = EFFECT_FLIGHT_TRAIL_PARTICLES.getDefault();
      effectFlightCamera = EFFECT_FLIGHT_CAMERA.getDefault();
      effectFlightAimControl = EFFECT_FLIGHT_AIM_CONTROL.getDefault();
      effectFlightTrailLength = EFFECT_FLIGHT_TRAIL_LENGTH.getDefault();
      effectFlightTrailSpeedThreshold = EFFECT_FLIGHT_TRAIL_SPEED_THRESHOLD.getDefault();
      fcBaseDistance = FC_BASE_DISTANCE.getDefault();
      fcMaxDistance = FC_MAX_DISTANCE.getDefault();
      fcSpeedSensitivity = FC_SPEED_SENSITIVITY.getDefault();
      fcFovMaxBoost = FC_FOV_MAX_BOOST.getDefault();
      fcDiveTiltAmount = FC_DIVE_TILT_AMOUNT.getDefault();
      fcBankRollAmount = FC_BANK_ROLL_AMOUNT.getDefault();
      fcMaxTotalRoll = FC_MAX_TOTAL_ROLL.getDefault();
      fcSpeedThreshold = FC_SPEED_THRESHOLD.getDefault();
      fcMaxModelPitch = FC_MAX_MODEL_PITCH.getDefault();
      fcLerpSpeed = FC_LERP_SPEED.getDefault();
      fcShakeBase = FC_SHAKE_BASE.getDefault();
      effectNuclearExplosion = EFFECT_NUCLEAR_EXPLOSION.getDefault();
      effectMagicCircle = EFFECT_MAGIC_CIRCLE.getDefault();
      effectDecayZone = EFFECT_DECAY_ZONE.getDefault();
      effectFissionBeam = EFFECT_FISSION_BEAM.getDefault();
      effectRadiationAura = EFFECT_RADIATION_AURA.getDefault();
      effectsQualityPreset = EFFECTS_QUALITY_PRESET.getDefault();
      effectQualityLaser = EFFECT_QUALITY_LASER.getDefault();
      effectQualityFlightTrailOpacity = EFFECT_QUALITY_FLIGHT_TRAIL_OPACITY.getDefault();
      effectQualityNuclearDensity = EFFECT_QUALITY_NUCLEAR_DENSITY.getDefault();
      effectQualityMagicCircleSpeed = EFFECT_QUALITY_MAGIC_CIRCLE_SPEED.getDefault();
      effectQualityMagicCircleGlow = EFFECT_QUALITY_MAGIC_CIRCLE_GLOW.getDefault();
      particleDensityMultiplier = PARTICLE_DENSITY_MULTIPLIER.getDefault();
      effectRenderDistance = EFFECT_RENDER_DISTANCE.getDefault();
      explosionEffectComplexity = EXPLOSION_EFFECT_COMPLEXITY.getDefault();
      cameraShakeEnabled = CAMERA_SHAKE_ENABLED.getDefault();
      radiationParticlesEnabled = RADIATION_PARTICLES_ENABLED.getDefault();
      particleBlockGlowChance = PARTICLE_BLOCK_GLOW_CHANCE.getDefault();
      particleBlockFumeChance = PARTICLE_BLOCK_FUME_CHANCE.getDefault();
      particleItemGlowChance = PARTICLE_ITEM_GLOW_CHANCE.getDefault();
      particleInventoryInterval = PARTICLE_INVENTORY_INTERVAL.getDefault();
      enableOverloadHUD = ENABLE_OVERLOAD_HUD.getDefault();
      showRenderModeIndicator = SHOW_RENDER_MODE_INDICATOR.getDefault();
      quantumMaxDuration = QUANTUM_MAX_DURATION.getDefault();
      quantumMaxStacks = QUANTUM_MAX_STACKS.getDefault();
      flightEffectsForAllDragons = FLIGHT_EFFECTS_FOR_ALL_DRAGONS.getDefault();
      forestDragonRadiationResistance = FOREST_DRAGON_RADIATION_RESISTANCE.getDefault();
      seaDragonRadiationResistance = SEA_DRAGON_RADIATION_RESISTANCE.getDefault();
      caveDragonRadiationResistance = CAVE_DRAGON_RADIATION_RESISTANCE.getDefault();
      barrelRollEnabled = BARREL_ROLL_ENABLED.getDefault();
      barrelRollDuration = BARREL_ROLL_DURATION.getDefault();
      enableDoubleTapBoost = ENABLE_DOUBLE_TAP_BOOST.getDefault();
      enableFlightAnimations = ENABLE_FLIGHT_ANIMATIONS.getDefault();
      realisticPhysicsEnabled = REALISTIC_PHYSICS_ENABLED.getDefault();
      physicsSensitivityPitch = PHYSICS_SENSITIVITY_PITCH.getDefault();
      physicsSensitivityYaw = PHYSICS_SENSITIVITY_YAW.getDefault();
      physicsSensitivityRoll = PHYSICS_SENSITIVITY_ROLL.getDefault();
      physicsSmoothingPitch = PHYSICS_SMOOTHING_PITCH.getDefault();
      physicsSmoothingYaw = PHYSICS_SMOOTHING_YAW.getDefault();
      physicsSmoothingRoll = PHYSICS_SMOOTHING_ROLL.getDefault();
      physicsPitchLimit = PHYSICS_PITCH_LIMIT.getDefault();
      physicsLiftCoefficient = PHYSICS_LIFT_COEFFICIENT.getDefault();
      physicsDragCoefficient = PHYSICS_DRAG_COEFFICIENT.getDefault();
      physicsEnergyRetention = PHYSICS_ENERGY_RETENTION.getDefault();
      physicsStallSpeed = PHYSICS_STALL_SPEED.getDefault();
      physicsMaxSpeed = PHYSICS_MAX_SPEED.getDefault();
      physicsGravityFactor = PHYSICS_GRAVITY_FACTOR.getDefault();
      physicsThrustEfficiency = PHYSICS_THRUST_EFFICIENCY.getDefault();
      physicsStallWarning = PHYSICS_STALL_WARNING.getDefault();
      // Same handling as the "effects" reset: the list becomes every known id, which matches what
      // an empty stored list bakes to.
      enabledDragonSpecies = getAllDragonSpeciesIds();
   }

   static {
      // Static initializers run in textual order, so LOGGER and the field initializers above are
      // already set when this block runs. Each ConfigValue constant is final and must be assigned
      // exactly once here.
      ModConfigSpec.Builder b = new ModConfigSpec.Builder();
      // push opens a section, and each define until the matching pop becomes a key inside it, so
      // this key is written as visual_effects.effects_master_enabled. Every push below is closed
      // by a pop before the next section opens.
      b.push("visual_effects");
      // The string array passed to comment becomes the comment text written above this key in the
      // config file.
      EFFECTS_MASTER_ENABLED = b.comment(new String[]{"特效总开关"}).define("effects_master_enabled", true);
      EFFECT_LASER_GUIDANCE = b.comment(new String[]{"激光制导特效"}).define("effect_laser_guidance", true);
      EFFECT_LASER_SKY_BEAM = b.comment(new String[]{"激光制导·天降光柱"}).define("effect_laser_sky_beam", true);
      EFFECT_FLIGHT_TRAIL = b.comment(new String[]{"飞行拖尾特效"}).define("effect_flight_trail", true);
      EFFECT_FLIGHT_TRAIL_PARTICLES = b.comment(new String[]{"飞行拖尾粒子效果"}).define("effect_flight_trail_particles", false);
      EFFECT_FLIGHT_CAMERA = b.comment(new String[]{"飞行镜头效果"}).define("effect_flight_camera", true);
      EFFECT_FLIGHT_AIM_CONTROL = b.comment(new String[]{"准星方向飞行控制"}).define("effect_flight_aim_control", true);
      // defineInRange takes the default, minimum and maximum in that order; here the trail length
      // defaults to 64 and must lie between 16 and 160. The literal types choose the value type:
      // int literals give Integer entries and double literals give Double entries.
      EFFECT_FLIGHT_TRAIL_LENGTH = b.comment(new String[]{"飞行拖尾长度"}).defineInRange("effect_flight_trail_length", 64, 16, 160);
      EFFECT_FLIGHT_TRAIL_SPEED_THRESHOLD = b.comment(new String[]{"飞行拖尾触发速度阈值"}).defineInRange("effect_flight_trail_speed_threshold", 0.25, 0.05, 1.0);
      // Defined between the trail and camera entries, so it belongs to the visual_effects section
      // even though its field is declared further down the field list.
      FLIGHT_EFFECTS_FOR_ALL_DRAGONS = b.comment(new String[]{"允许所有龙使用飞行特效（旧版，将逐步废弃）"}).define("flight_effects_for_all_dragons", false);
      FC_BASE_DISTANCE = b.comment(new String[]{"第三人称镜头基础距离"}).defineInRange("fc_base_distance", 4.0, 2.0, 50.0);
      FC_MAX_DISTANCE = b.comment(new String[]{"第三人称镜头最大距离"}).defineInRange("fc_max_distance", 30.0, 8.0, 80.0);
      FC_SPEED_SENSITIVITY = b.comment(new String[]{"速度对镜头距离影响系数"}).defineInRange("fc_speed_sensitivity", 18.0, 2.0, 50.0);
      FC_FOV_MAX_BOOST = b.comment(new String[]{"FOV最大增量"}).defineInRange("fc_fov_max_boost", 45.0, 5.0, 80.0);
      FC_DIVE_TILT_AMOUNT = b.comment(new String[]{"俯冲倾斜最大幅度"}).defineInRange("fc_dive_tilt_amount", 16.0, 0.0, 45.0);
      FC_BANK_ROLL_AMOUNT = b.comment(new String[]{"转向bank roll最大幅度"}).defineInRange("fc_bank_roll_amount", 8.0, 0.0, 30.0);
      // The three roll and tilt limits are independent entries: for example, the dive tilt default
      // of 16 and the bank roll default of 8 are not checked against the total roll default of 25
      // here.
      FC_MAX_TOTAL_ROLL = b.comment(new String[]{"全局最大总横滚"}).defineInRange("fc_max_total_roll", 25.0, 5.0, 60.0);
      FC_SPEED_THRESHOLD = b.comment(new String[]{"触发飞行镜头的速度阈值"}).defineInRange("fc_speed_threshold", 0.3, 0.05, 2.0);
      FC_MAX_MODEL_PITCH = b.comment(new String[]{"模型俯仰最大限制"}).defineInRange("fc_max_model_pitch", 45.0, 10.0, 90.0);
      FC_LERP_SPEED = b.comment(new String[]{"镜头平滑速度系数"}).defineInRange("fc_lerp_speed", 0.22, 0.05, 0.8);
      FC_SHAKE_BASE = b.comment(new String[]{"气流抖动基础幅度"}).defineInRange("fc_shake_base", 0.2, 0.0, 2.0);
      EFFECT_NUCLEAR_EXPLOSION = b.comment(new String[]{"核爆特效"}).define("effect_nuclear_explosion", true);
      EFFECT_MAGIC_CIRCLE = b.comment(new String[]{"魔法阵特效"}).define("effect_magic_circle", true);
      EFFECT_DECAY_ZONE = b.comment(new String[]{"辐射衰变区域特效"}).define("effect_decay_zone", true);
      EFFECT_FISSION_BEAM = b.comment(new String[]{"裂变光束特效"}).define("effect_fission_beam", true);
      EFFECT_RADIATION_AURA = b.comment(new String[]{"辐射光环特效"}).define("effect_radiation_aura", true);
      b.pop();
      b.push("visual_effects_quality");
      // define with a String default accepts any non-null string, so the spec does not limit the
      // preset to a fixed set of names.
      EFFECTS_QUALITY_PRESET = b.comment(new String[]{"质量预设"}).define("effects_quality_preset", "standard");
      // Every quality entry uses the range 0 to 2, giving three levels; the defaults sit at the
      // top level 2, except magic circle speed, which defaults to 1.
      EFFECT_QUALITY_LASER = b.comment(new String[]{"激光精细度"}).defineInRange("effect_quality_laser", 2, 0, 2);
      EFFECT_QUALITY_FLIGHT_TRAIL_OPACITY = b.comment(new String[]{"拖尾透明度"}).defineInRange("effect_quality_flight_trail_opacity", 2, 0, 2);
      EFFECT_QUALITY_NUCLEAR_DENSITY = b.comment(new String[]{"核爆粒子密度"}).defineInRange("effect_quality_nuclear_density", 2, 0, 2);
      EFFECT_QUALITY_MAGIC_CIRCLE_SPEED = b.comment(new String[]{"魔法阵旋转速度"}).defineInRange("effect_quality_magic_circle_speed", 1, 0, 2);
      EFFECT_QUALITY_MAGIC_CIRCLE_GLOW = b.comment(new String[]{"魔法阵发光强度"}).defineInRange("effect_quality_magic_circle_glow", 2, 0, 2);
      b.pop();
      b.push("performance");
      // The three performance levels use the same 0 to 2 range and default to 2.
      PARTICLE_DENSITY_MULTIPLIER = b.comment(new String[]{"粒子整体密度"}).defineInRange("particle_density_multiplier", 2, 0, 2);
      EFFECT_RENDER_DISTANCE = b.comment(new String[]{"特效渲染距离"}).defineInRange("effect_render_distance", 2, 0, 2);
      EXPLOSION_EFFECT_COMPLEXITY = b.comment(new String[]{"爆炸特效复杂度"}).defineInRange("explosion_effect_complexity", 2, 0, 2);
      CAMERA_SHAKE_ENABLED = b.comment(new String[]{"启用镜头震动"}).define("camera_shake_enabled", true);
      b.pop();
      b.push("particles");
      // The key is just enabled, so its full path is particles.enabled; the constant's name does
      // not appear in the file.
      RADIATION_PARTICLES_ENABLED = b.comment(new String[]{"启用粒子"}).define("enabled", true);
      PARTICLE_BLOCK_GLOW_CHANCE = b.comment(new String[]{"方块辉光概率"}).defineInRange("block_glow_chance", 0.15, 0.0, 1.0);
      PARTICLE_BLOCK_FUME_CHANCE = b.comment(new String[]{"方块烟雾概率"}).defineInRange("block_fume_chance", 0.1, 0.0, 1.0);
      PARTICLE_ITEM_GLOW_CHANCE = b.comment(new String[]{"物品辉光概率"}).defineInRange("item_glow_chance", 0.2, 0.0, 1.0);
      // Integer range 1 to 200 with a default of 20, so a stored interval within range is never
      // zero.
      PARTICLE_INVENTORY_INTERVAL = b.comment(new String[]{"背包粒子间隔"}).defineInRange("inventory_interval", 20, 1, 200);
      b.pop();
      b.push("hud");
      ENABLE_OVERLOAD_HUD = b.comment(new String[]{"启用超载HUD"}).define("enable_overload_hud", true);
      SHOW_RENDER_MODE_INDICATOR = b.comment(new String[]{"显示渲染模式指示器"}).define("show_render_mode_indicator", true);
      b.pop();
      b.push("quantum");
      // Keys are relative to the quantum section, for example quantum.max_duration, with a default
      // of 300 in the range 10 to 600; max_stacks defaults to 5 in the range 1 to 10.
      QUANTUM_MAX_DURATION = b.comment(new String[]{"量子化最大时长"}).defineInRange("max_duration", 300, 10, 600);
      QUANTUM_MAX_STACKS = b.comment(new String[]{"量子化最大堆叠"}).defineInRange("max_stacks", 5, 1, 10);
      b.pop();
      b.push("radiation_resistance");
      // Each resistance is a fraction from 0 to 1; the defaults 0.3, 0.5 and 0.7 equal the
      // initializers on the matching public fields.
      FOREST_DRAGON_RADIATION_RESISTANCE = b.comment(new String[]{"森林龙辐射抗性"}).defineInRange("forest_dragon_resistance", 0.3, 0.0, 1.0);
      SEA_DRAGON_RADIATION_RESISTANCE = b.comment(new String[]{"海洋龙辐射抗性"}).defineInRange("sea_dragon_resistance", 0.5, 0.0, 1.0);
      CAVE_DRAGON_RADIATION_RESISTANCE = b.comment(new String[]{"洞穴龙辐射抗性"}).defineInRange("cave_dragon_resistance", 0.7, 0.0, 1.0);
      b.pop();
      b.push("barrel_roll");
      BARREL_ROLL_ENABLED = b.comment(new String[]{"启用翻滚动作"}).define("barrel_roll_enabled", true);
      // Double range 0.3 to 2.0 with a default of 0.8, matching the barrelRollDuration
      // initializer.
      BARREL_ROLL_DURATION = b.comment(new String[]{"翻滚持续时间"}).defineInRange("barrel_roll_duration", 0.8, 0.3, 2.0);
      b.pop();
      b.push("flight_controls");
      ENABLE_DOUBLE_TAP_BOOST = b.comment(new String[]{"允许双击W键冲刺加速"}).define("enable_double_tap_boost", true);
      ENABLE_FLIGHT_ANIMATIONS = b.comment(new String[]{"启用自定义飞行动画"}).define("enable_flight_animations", true);
      b.pop();
      b.push("dragon_species");
      // Uses the single-string comment overload. The supplier ArrayList::new makes the default an
      // empty list, which bake turns into every known species, and the validator approves only
      // String elements.
      ENABLED_DRAGON_SPECIES = b.comment("启用飞行特效的龙种ID列表（为空则所有）").defineList("enabled_species", ArrayList::new, (o) -> {
         return o instanceof String;
      });
      b.pop();
      b.push("realistic_physics");
      // The only physics toggle, off by default; the coefficients below carry the same defaults as
      // the field initializers, for example drag at 0.02 within 0 to 0.1.
      REALISTIC_PHYSICS_ENABLED = b.comment(new String[]{"启用真实物理模拟"}).define("physics_enabled", false);
      PHYSICS_SENSITIVITY_PITCH = b.comment(new String[]{"俯仰灵敏度"}).defineInRange("sensitivity_pitch", 6.0, 0.1, 20.0);
      PHYSICS_SENSITIVITY_YAW = b.comment(new String[]{"偏航灵敏度"}).defineInRange("sensitivity_yaw", 6.0, 0.1, 20.0);
      PHYSICS_SENSITIVITY_ROLL = b.comment(new String[]{"滚转灵敏度"}).defineInRange("sensitivity_roll", 6.0, 0.1, 20.0);
      PHYSICS_SMOOTHING_PITCH = b.comment(new String[]{"俯仰平滑"}).defineInRange("smoothing_pitch", 0.4, 0.0, 5.0);
      PHYSICS_SMOOTHING_YAW = b.comment(new String[]{"偏航平滑"}).defineInRange("smoothing_yaw", 0.2, 0.0, 5.0);
      PHYSICS_SMOOTHING_ROLL = b.comment(new String[]{"滚转平滑"}).defineInRange("smoothing_roll", 0.8, 0.0, 5.0);
      // Range 10 to 180 with a default of 90, matching physicsPitchLimit's initializer.
      PHYSICS_PITCH_LIMIT = b.comment(new String[]{"俯仰角限制(°)"}).defineInRange("pitch_limit", 90.0, 10.0, 180.0);
      PHYSICS_LIFT_COEFFICIENT = b.comment(new String[]{"升力系数"}).defineInRange("lift_coefficient", 0.5, 0.0, 1.0);
      PHYSICS_DRAG_COEFFICIENT = b.comment(new String[]{"阻力系数"}).defineInRange("drag_coefficient", 0.02, 0.0, 0.1);
      PHYSICS_ENERGY_RETENTION = b.comment(new String[]{"能量保持系数"}).defineInRange("energy_retention", 0.8, 0.0, 1.0);
      PHYSICS_STALL_SPEED = b.comment(new String[]{"失速速度"}).defineInRange("stall_speed", 0.3, 0.0, 1.0);
      PHYSICS_MAX_SPEED = b.comment(new String[]{"最大速度"}).defineInRange("max_speed", 3.0, 0.5, 10.0);
      PHYSICS_GRAVITY_FACTOR = b.comment(new String[]{"重力系数"}).defineInRange("gravity_factor", 1.0, 0.0, 2.0);
      PHYSICS_THRUST_EFFICIENCY = b.comment(new String[]{"推力效率"}).defineInRange("thrust_efficiency", 0.8, 0.0, 1.0);
      PHYSICS_STALL_WARNING = b.comment(new String[]{"失速警告"}).define("stall_warning", true);
      b.pop();
      // build turns the builder's entries into the spec. The ConfigValue handles return values
      // only once a config backed by this spec has been loaded, which is when bake can first run.
      SPEC = b.build();
   }
}
