/*
 * Declares every mod setting in one ModConfigSpec, copies the loaded values into public static
 * fields that the rest of the mod reads directly, and writes edited fields back to the file. The
 * static initializer builds the spec section by section. bake() then reads each value: it raises
 * many numbers to their default as a floor, caps the growth thresholds at theirs, forces some
 * flags to true, and turns each list into a fixed-length array before telling the growth handler
 * to reload. Editing code changes the static fields, may reset them by category, then calls
 * saveClientConfig or saveServerConfig. Those push the fields into the spec, save the file and
 * re-bake, and the server variant also broadcasts a sync payload. Until the first bake, most baked
 * fields hold Java zero values and the arrays are null.
 */
package by.FenriVex.pud.config;

import by.FenriVex.pud.growth.PlutoniumDragonGrowthHandler;
import by.FenriVex.pud.network.ConfigSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static and the class is never instantiated here; the static initializer runs
 * once on first access, so SPEC and all ConfigValue handles exist before any handler can read
 * them.
 */
public class ModConfig {

    /**
     * Built once at the end of the static block. Every ConfigValue below belongs to this one spec,
     * so a single save() writes client-edited and server-edited entries together.
     */
    public static final ModConfigSpec SPEC;
    public static final Logger LOGGER = LoggerFactory.getLogger("PuDragonConfig");

    /**
     * Handles into SPEC, one per key: get() returns the stored value and set() replaces it, and
     * SPEC.save() persists it. The handles are package-private, so other packages go through the
     * baked static copies further down.
     */
    static final ModConfigSpec.ConfigValue<Integer> ORE_VEIN_SIZE;
    static final ModConfigSpec.ConfigValue<Integer> ORE_VEINS_PER_CHUNK;
    static final ModConfigSpec.ConfigValue<Integer> ORE_MAX_HEIGHT;
    static final ModConfigSpec.ConfigValue<Integer> ORE_MIN_HEIGHT;
    static final ModConfigSpec.ConfigValue<Double> ORE_AIR_EXPOSURE_DISCARD;

    static final ModConfigSpec.ConfigValue<Double> BLAST_RADIUS;
    static final ModConfigSpec.ConfigValue<Double> BLAST_EXPLOSION_POWER;
    static final ModConfigSpec.ConfigValue<Boolean> BLAST_BREAK_BLOCKS;
    static final ModConfigSpec.ConfigValue<Boolean> BLAST_SPAWN_FIRE;
    static final ModConfigSpec.ConfigValue<Double> BLAST_RADIATION_DAMAGE;
    static final ModConfigSpec.ConfigValue<Double> BLAST_FIRE_DAMAGE;
    static final ModConfigSpec.ConfigValue<Integer> BLAST_CLEANUP_BATCH;
    /**
     * Three parallel lists with one element per ring, holding radius, count and power at the same
     * index; bake turns each into an array of exactly five entries.
     */
    static final ModConfigSpec.ConfigValue<List<Integer>> BLAST_RING_RADII;
    static final ModConfigSpec.ConfigValue<List<Integer>> BLAST_RING_COUNTS;
    static final ModConfigSpec.ConfigValue<List<Double>> BLAST_RING_POWERS;

    static final ModConfigSpec.ConfigValue<Double> FLIGHT_SPEED_NEWBORN;
    static final ModConfigSpec.ConfigValue<Boolean> FLIGHT_ENABLED_NEWBORN;

    static final ModConfigSpec.ConfigValue<Boolean> WHITE_HOLE_BREAK_BLOCKS;

    static final ModConfigSpec.ConfigValue<Double> MANA_REGEN_BASE;
    static final ModConfigSpec.ConfigValue<Double> GROWTH_SPEED_MULTIPLIER;
    static final ModConfigSpec.ConfigValue<List<Double>> GROWTH_SPEED_BONUSES;
    static final ModConfigSpec.ConfigValue<List<Double>> GROWTH_FLIGHT_SPEED_BONUSES;
    static final ModConfigSpec.ConfigValue<List<Double>> GROWTH_ARMOR_BONUSES;
    static final ModConfigSpec.ConfigValue<List<Double>> GROWTH_ARMOR_TOUGH_BONUSES;
    static final ModConfigSpec.ConfigValue<List<Double>> GROWTH_REACH_BONUSES;
    static final ModConfigSpec.ConfigValue<List<Double>> GROWTH_KNOCKBACK_BONUSES;
    static final ModConfigSpec.ConfigValue<List<Double>> GROWTH_PENALTY_RESIST_BONUSES;
    /**
     * Three thresholds that split growth into four stages, which matches the four entries of each
     * bonus list.
     */
    static final ModConfigSpec.ConfigValue<List<Double>> GROWTH_STAGE_THRESHOLDS;

    static final ModConfigSpec.ConfigValue<Boolean> RADIATION_DAMAGE_ENABLED;
    static final ModConfigSpec.ConfigValue<Integer> RADIATION_CHECK_INTERVAL;
    static final ModConfigSpec.ConfigValue<Integer> RADIATION_BLOCK_SCAN_RADIUS;
    static final ModConfigSpec.ConfigValue<Double> RADIATION_DAMAGE_RADIUS;
    static final ModConfigSpec.ConfigValue<Double> RADIATION_BASE_BLOCK_DAMAGE;
    static final ModConfigSpec.ConfigValue<Double> RADIATION_BASE_ITEM_DAMAGE;
    static final ModConfigSpec.ConfigValue<Double> RADIATION_MAX_DAMAGE_PER_TICK;
    static final ModConfigSpec.ConfigValue<Boolean> RADIATION_AFFECTS_PLAYERS;
    static final ModConfigSpec.ConfigValue<Integer> RADIATION_BASE_ENV;

    static final ModConfigSpec.ConfigValue<Boolean> RADIATION_PARTICLES_ENABLED;
    static final ModConfigSpec.ConfigValue<Double> PARTICLE_BLOCK_GLOW_CHANCE;
    static final ModConfigSpec.ConfigValue<Double> PARTICLE_BLOCK_FUME_CHANCE;
    static final ModConfigSpec.ConfigValue<Double> PARTICLE_ITEM_GLOW_CHANCE;
    static final ModConfigSpec.ConfigValue<Integer> PARTICLE_INVENTORY_INTERVAL;

    static final ModConfigSpec.ConfigValue<Boolean> ENABLE_OVERLOAD_HUD;
    static final ModConfigSpec.ConfigValue<Boolean> SHOW_RENDER_MODE_INDICATOR;
    static final ModConfigSpec.ConfigValue<Integer> QUANTUM_MAX_DURATION;
    static final ModConfigSpec.ConfigValue<Integer> QUANTUM_MAX_STACKS;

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
     * These camera values sit in the visual_effects section, but two reset categories restore
     * them: the client "effects" category and the server "flight" category.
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

    /**
     * The preset name is stored as a plain string; each numeric level below is limited to 0..2 by
     * its range.
     */
    static final ModConfigSpec.ConfigValue<String> EFFECTS_QUALITY_PRESET;
    static final ModConfigSpec.ConfigValue<Integer> EFFECT_QUALITY_LASER;
    static final ModConfigSpec.ConfigValue<Integer> EFFECT_QUALITY_FLIGHT_TRAIL_OPACITY;
    static final ModConfigSpec.ConfigValue<Integer> EFFECT_QUALITY_NUCLEAR_DENSITY;
    static final ModConfigSpec.ConfigValue<Integer> EFFECT_QUALITY_MAGIC_CIRCLE_SPEED;
    static final ModConfigSpec.ConfigValue<Integer> EFFECT_QUALITY_MAGIC_CIRCLE_GLOW;

    static final ModConfigSpec.ConfigValue<Boolean> HIGH_SPEED_DAMAGE_ENABLED;
    static final ModConfigSpec.ConfigValue<Double> HIGH_SPEED_DAMAGE_THRESHOLD;
    static final ModConfigSpec.ConfigValue<Double> HIGH_SPEED_DAMAGE_MULTIPLIER;
    static final ModConfigSpec.ConfigValue<Double> HIGH_SPEED_DAMAGE_RADIUS;
    static final ModConfigSpec.ConfigValue<Integer> HIGH_SPEED_DAMAGE_INTERVAL;
    static final ModConfigSpec.ConfigValue<Boolean> NUCLEAR_COLLISION_ENABLED;
    static final ModConfigSpec.ConfigValue<Double> NUCLEAR_COLLISION_SPEED_THRESHOLD;

    // 矿石生成 / 核爆
    public static int oreVeinSize; public static int oreVeinsPerChunk; public static int oreMaxHeight; public static int oreMinHeight; public static double oreAirExposureDiscard;
    /**
     * After bake, each of the three ring arrays has exactly five entries, and each entry is at
     * least the matching default.
     */
    public static double nuclearBlastRadius; public static double nuclearBlastExplosionPower; public static double nuclearBlastRadiationDamage; public static double nuclearBlastFireDamage; public static boolean nuclearBlastBreakBlocks; public static boolean nuclearBlastSpawnFire; public static boolean whiteHoleBlockDestruction; public static int nuclearBlastBlockCleanupBatchSize; public static int[] nuclearBlastRingRadii; public static int[] nuclearBlastRingCounts; public static float[] nuclearBlastRingPowers;
    // 飞行
    public static double flightSpeedNewborn; public static boolean flightEnabledNewborn;
    // 龙属性与成长
    public static double manaRegenBase; public static double growthSpeedMultiplier;
    /**
     * Each bonus array holds four entries, one per growth stage; growthStageThresholds holds
     * three, and each is no greater than its default.
     */
    public static double[] growthSpeedBonuses; public static double[] growthFlightSpeedBonuses; public static double[] growthArmorBonuses; public static double[] growthArmorToughBonuses; public static double[] growthReachBonuses; public static double[] growthKnockbackBonuses; public static double[] growthPenaltyResistBonuses; public static double[] growthStageThresholds;
    // 辐射
    public static boolean radiationDamageEnabled; public static boolean radiationAffectsPlayers; public static boolean radiationParticlesEnabled; public static int radiationCheckInterval; public static int radiationBlockScanRadius; public static int particleInventoryInterval; public static int quantumMaxDuration; public static int quantumMaxStacks;
    /**
     * bake never leaves these radiation numbers below their defaults, even when the file holds
     * lower ones.
     */
    public static double radiationDamageRadius; public static double radiationBaseBlockDamage; public static double radiationBaseItemDamage; public static double radiationMaxDamagePerTick; public static int radiationBaseEnv;
    // HUD
    public static boolean enableOverloadHUD; public static boolean showRenderModeIndicator;
    // 粒子
    public static double particleBlockGlowChance; public static double particleBlockFumeChance; public static double particleItemGlowChance;
    // 视觉特效
    public static boolean effectsMasterEnabled; public static boolean effectLaserGuidance; public static boolean effectLaserSkyBeam; public static boolean effectFlightTrail; public static boolean effectFlightTrailParticles; public static boolean effectFlightCamera; public static boolean effectFlightAimControl; public static int effectFlightTrailLength; public static double effectFlightTrailSpeedThreshold;
    /**
     * The camera values are copied from the spec without change, so each stays inside its
     * defineInRange bounds; of the two save methods, only saveClientConfig writes them back.
     */
    public static double fcBaseDistance; public static double fcMaxDistance; public static double fcSpeedSensitivity; public static double fcFovMaxBoost; public static double fcDiveTiltAmount; public static double fcBankRollAmount; public static double fcMaxTotalRoll; public static double fcSpeedThreshold; public static double fcMaxModelPitch; public static double fcLerpSpeed; public static double fcShakeBase;
    public static boolean effectNuclearExplosion; public static boolean effectMagicCircle; public static boolean effectDecayZone; public static boolean effectFissionBeam; public static boolean effectRadiationAura;
    // 特效质量
    public static String effectsQualityPreset = "balanced"; public static int effectQualityLaser = 2, effectQualityFlightTrailOpacity = 2, effectQualityNuclearDensity = 2, effectQualityMagicCircleSpeed = 1, effectQualityMagicCircleGlow = 2;
    // 高速伤害
    public static boolean highSpeedDamageEnabled; public static double highSpeedDamageThreshold; public static double highSpeedDamageMultiplier; public static double highSpeedDamageRadius; public static int highSpeedDamageInterval;
    public static boolean nuclearCollisionEnabled; public static double nuclearCollisionSpeedThreshold;

    static {
        // Each push opens a section and the matching pop closes it. Keys resolve relative to the
        // open sections, which is why names like break_blocks, enabled and speed_threshold can
        // repeat. Without a pop, every later section would nest under the one before it.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("world_generation");
        // Arguments run key, default, min, max, so 8 is the default and 1..64 is the accepted
        // range; the ore values are baked without any further floor.
        ORE_VEIN_SIZE = b.comment("Size of ore veins").defineInRange("ore_vein_size", 8, 1, 64);
        ORE_VEINS_PER_CHUNK = b.comment("Ore veins per chunk").defineInRange("ore_veins_per_chunk", 2, 1, 32);
        ORE_MAX_HEIGHT = b.comment("Max ore height").defineInRange("ore_max_height", 64, -64, 320);
        ORE_MIN_HEIGHT = b.comment("Min ore height").defineInRange("ore_min_height", -64, -64, 320);
        ORE_AIR_EXPOSURE_DISCARD = b.comment("Air exposure discard chance").defineInRange("ore_air_exposure_discard_chance", 0.5, 0.0, 1.0);
        b.pop();

        b.push("nuclear_blast");
        // The spec accepts 10..500, but bake floors the value at 225, so the baked radius is
        // 225..500: a file value of 100 is baked as 225 and 300 stays 300.
        BLAST_RADIUS = b.comment("核爆半径(格)").defineInRange("blast_radius", 225.0, 10.0, 500.0);
        BLAST_EXPLOSION_POWER = b.comment("爆炸威力").defineInRange("explosion_power", 10.0, 1.0, 100.0);
        BLAST_BREAK_BLOCKS = b.comment("是否破坏方块(默认关闭，防服务器阻塞)").define("break_blocks", false);
        BLAST_SPAWN_FIRE = b.comment("核爆是否生成火焰(默认关闭，防服务器阻塞)").define("spawn_fire", false);
        BLAST_RADIATION_DAMAGE = b.comment("辐射伤害").defineInRange("radiation_damage", 15.0, 0.0, 100.0);
        BLAST_FIRE_DAMAGE = b.comment("火焰伤害").defineInRange("fire_damage", 10.0, 0.0, 100.0);
        // The spec accepts 10..2000, and bake raises anything below 200 to 200, so 50 is baked as
        // 200.
        BLAST_CLEANUP_BATCH = b.comment("每 tick 清理方块上限").defineInRange("block_cleanup_batch_size", 200, 10, 2000);
        // A plain define with a list default, so no range applies here. bake pads or trims the
        // list to five entries and raises each entry that is below its default.
        BLAST_RING_RADII = b.comment("环爆半径数组").define("ring_radii", List.of(40, 80, 120, 170, 225));
        BLAST_RING_COUNTS = b.comment("环爆数量数组").define("ring_counts", List.of(8, 12, 16, 20, 24));
        BLAST_RING_POWERS = b.comment("环爆威力数组").define("ring_powers", List.of(70.0, 55.0, 45.0, 35.0, 25.0));
        b.pop();

        b.push("flight");
        // The spec accepts 0.01..1.0, but bake floors the value at 0.15, so 0.05 in the file is
        // baked as 0.15.
        FLIGHT_SPEED_NEWBORN = b.comment("飞行速度").defineInRange("newborn_flight_speed", 0.15, 0.01, 1.0);
        // This value is stored and saved, but bake sets flightEnabledNewborn to true without
        // reading it.
        FLIGHT_ENABLED_NEWBORN = b.comment("幼龙可飞行").define("newborn_can_fly", true);
        b.pop();

        b.push("white_hole");
        WHITE_HOLE_BREAK_BLOCKS = b.comment("白洞是否破坏方块（默认关闭，防服务器阻塞）").define("break_blocks", false);
        b.pop();

        b.push("dragon_stats");
        MANA_REGEN_BASE = b.comment("基础法力回复").defineInRange("mana_regen_base", 0.05, 0.0, 1.0);
        // The spec accepts 0.1..10, but bake floors the value at 1.0, so 0.5 is baked as 1.0 while
        // 2.0 stays 2.0.
        GROWTH_SPEED_MULTIPLIER = b.comment("成长速度倍率").defineInRange("growth_speed_multiplier", 1.0, 0.1, 10.0);
        b.pop();

        b.push("growth_stages");
        // bake caps each threshold at its default instead of flooring it: 0.3, 0.6, 0.9 in the
        // file bake to 0.25, 0.5, 0.75, while 0.1, 0.4, 0.7 stay as written.
        GROWTH_STAGE_THRESHOLDS = b.comment("阶段阈值(3个值0~1,划分4个阶段)").define("stage_thresholds", List.of(0.25, 0.5, 0.75));
        GROWTH_SPEED_BONUSES = b.comment("速度加成").define("speed_bonuses", List.of(0.0, 0.1, 0.22, 0.38));
        GROWTH_FLIGHT_SPEED_BONUSES = b.comment("飞行速度加成").define("flight_speed_bonuses", List.of(0.0, 0.12, 0.25, 0.42));
        GROWTH_ARMOR_BONUSES = b.comment("护甲加成").define("armor_bonuses", List.of(0.0, 3.0, 7.0, 12.0));
        GROWTH_ARMOR_TOUGH_BONUSES = b.comment("护甲韧性加成").define("armor_tough_bonuses", List.of(0.0, 1.5, 4.0, 7.0));
        GROWTH_REACH_BONUSES = b.comment("触及加成").define("reach_bonuses", List.of(0.0, 0.5, 1.2, 2.0));
        GROWTH_KNOCKBACK_BONUSES = b.comment("击退抗性加成").define("knockback_bonuses", List.of(0.0, 0.25, 0.5, 0.8));
        GROWTH_PENALTY_RESIST_BONUSES = b.comment("惩罚抗性加成").define("penalty_resist_bonuses", List.of(0.0, 0.2, 0.4, 0.65));
        b.pop();

        b.push("radiation_damage");
        // bake sets radiationDamageEnabled and radiationAffectsPlayers to true whatever this entry
        // and affects_players hold.
        RADIATION_DAMAGE_ENABLED = b.comment("启用辐射伤害").define("enabled", true);
        // The spec accepts 1..200 ticks, and bake raises anything below 20 to 20.
        RADIATION_CHECK_INTERVAL = b.comment("检测间隔(tick)").defineInRange("check_interval", 20, 1, 200);
        RADIATION_BLOCK_SCAN_RADIUS = b.comment("方块扫描半径").defineInRange("block_scan_radius", 3, 1, 10);
        RADIATION_DAMAGE_RADIUS = b.comment("伤害半径").defineInRange("damage_radius", 3.0, 0.5, 10.0);
        RADIATION_BASE_BLOCK_DAMAGE = b.comment("基础方块伤害").defineInRange("base_block_damage", 0.5, 0.0, 10.0);
        RADIATION_BASE_ITEM_DAMAGE = b.comment("基础物品伤害").defineInRange("base_item_damage", 0.3, 0.0, 10.0);
        RADIATION_MAX_DAMAGE_PER_TICK = b.comment("最大每tick伤害").defineInRange("max_damage_per_tick", 2.0, 0.1, 20.0);
        RADIATION_AFFECTS_PLAYERS = b.comment("影响玩家").define("affects_players", true);
        RADIATION_BASE_ENV = b.comment("环境基础辐射值").defineInRange("base_env_radiation", 5, 0, 100);
        b.pop();

        b.push("particles");
        RADIATION_PARTICLES_ENABLED = b.comment("启用粒子").define("enabled", true);
        PARTICLE_BLOCK_GLOW_CHANCE = b.comment("方块辉光概率").defineInRange("block_glow_chance", 0.15, 0.0, 1.0);
        PARTICLE_BLOCK_FUME_CHANCE = b.comment("方块烟雾概率").defineInRange("block_fume_chance", 0.1, 0.0, 1.0);
        PARTICLE_ITEM_GLOW_CHANCE = b.comment("物品辉光概率").defineInRange("item_glow_chance", 0.2, 0.0, 1.0);
        PARTICLE_INVENTORY_INTERVAL = b.comment("背包粒子间隔").defineInRange("inventory_interval", 20, 1, 200);
        b.pop();

        b.push("hud");
        // bake sets both HUD flags to true without reading these two entries.
        ENABLE_OVERLOAD_HUD = b.comment("启用超载HUD").define("enable_overload_hud", true);
        SHOW_RENDER_MODE_INDICATOR = b.comment("显示渲染模式指示器").define("show_render_mode_indicator", true);
        b.pop();

        b.push("quantum");
        // The duration range 10..600 and the stack range 1..10 both become narrower after bake,
        // which floors them at 300 and 5.
        QUANTUM_MAX_DURATION = b.comment("量子化最大时长(s)").defineInRange("max_duration", 300, 10, 600);
        QUANTUM_MAX_STACKS = b.comment("量子化最大堆叠").defineInRange("max_stacks", 5, 1, 10);
        b.pop();

        b.push("visual_effects");
        EFFECTS_MASTER_ENABLED = b.comment("特效总开关（关闭时禁用所有特效）").define("effects_master_enabled", true);
        EFFECT_LASER_GUIDANCE = b.comment("激光制导特效").define("effect_laser_guidance", true);
        EFFECT_LASER_SKY_BEAM = b.comment("激光制导·天降光柱").define("effect_laser_sky_beam", true);
        EFFECT_FLIGHT_TRAIL = b.comment("飞行拖尾特效").define("effect_flight_trail", true);
        EFFECT_FLIGHT_TRAIL_PARTICLES = b.comment("飞行拖尾粒子效果（默认关闭）").define("effect_flight_trail_particles", false);
        EFFECT_FLIGHT_CAMERA = b.comment("飞行镜头效果（FOV/距离/抖动）").define("effect_flight_camera", true);
        EFFECT_FLIGHT_AIM_CONTROL = b.comment("准星方向飞行控制（默认开启，关闭后使用龙生原版朝向逻辑）").define("effect_flight_aim_control", true);
        EFFECT_FLIGHT_TRAIL_LENGTH = b.comment("飞行拖尾长度(点数)").defineInRange("effect_flight_trail_length", 64, 16, 160);
        EFFECT_FLIGHT_TRAIL_SPEED_THRESHOLD = b.comment("飞行拖尾触发速度阈值").defineInRange("effect_flight_trail_speed_threshold", 0.25, 0.05, 1.0);
        FC_BASE_DISTANCE = b.comment("第三人称镜头基础距离(格)").defineInRange("fc_base_distance", 4.0, 2.0, 50.0);
        FC_MAX_DISTANCE = b.comment("第三人称镜头最大距离(格)").defineInRange("fc_max_distance", 30.0, 8.0, 80.0);
        FC_SPEED_SENSITIVITY = b.comment("速度对镜头距离影响系数").defineInRange("fc_speed_sensitivity", 18.0, 2.0, 50.0);
        FC_FOV_MAX_BOOST = b.comment("FOV最大增量(°)").defineInRange("fc_fov_max_boost", 45.0, 5.0, 80.0);
        FC_DIVE_TILT_AMOUNT = b.comment("俯冲倾斜最大幅度(°)").defineInRange("fc_dive_tilt_amount", 16.0, 0.0, 45.0);
        FC_BANK_ROLL_AMOUNT = b.comment("转向bank roll最大幅度(°)").defineInRange("fc_bank_roll_amount", 8.0, 0.0, 30.0);
        FC_MAX_TOTAL_ROLL = b.comment("全局最大总横滚(°)").defineInRange("fc_max_total_roll", 25.0, 5.0, 60.0);
        FC_SPEED_THRESHOLD = b.comment("触发飞行镜头的速度阈值").defineInRange("fc_speed_threshold", 0.3, 0.05, 2.0);
        FC_MAX_MODEL_PITCH = b.comment("模型俯仰最大限制(°)").defineInRange("fc_max_model_pitch", 45.0, 10.0, 90.0);
        FC_LERP_SPEED = b.comment("镜头平滑速度系数").defineInRange("fc_lerp_speed", 0.22, 0.05, 0.8);
        FC_SHAKE_BASE = b.comment("气流抖动基础幅度(°)").defineInRange("fc_shake_base", 0.2, 0.0, 2.0);
        EFFECT_NUCLEAR_EXPLOSION = b.comment("核爆特效").define("effect_nuclear_explosion", true);
        EFFECT_MAGIC_CIRCLE = b.comment("魔法阵特效").define("effect_magic_circle", true);
        EFFECT_DECAY_ZONE = b.comment("辐射衰变区域特效").define("effect_decay_zone", true);
        EFFECT_FISSION_BEAM = b.comment("裂变光束特效").define("effect_fission_beam", true);
        EFFECT_RADIATION_AURA = b.comment("辐射光环特效").define("effect_radiation_aura", true);
        b.pop();

        b.push("visual_effects_quality");
        // bake copies this string unchanged, and nothing in this class derives the numeric quality
        // levels below from the preset name.
        EFFECTS_QUALITY_PRESET = b.comment("质量预设: performance(性能优先) | balanced(平衡) | quality(质量优先) | custom(自定义)").define("effects_quality_preset", "balanced");
        EFFECT_QUALITY_LASER = b.comment("激光精细度(0=低,1=中,2=高)").defineInRange("effect_quality_laser", 2, 0, 2);
        EFFECT_QUALITY_FLIGHT_TRAIL_OPACITY = b.comment("拖尾透明度(0=低,1=中,2=高)").defineInRange("effect_quality_flight_trail_opacity", 2, 0, 2);
        EFFECT_QUALITY_NUCLEAR_DENSITY = b.comment("核爆粒子密度(0=低,1=中,2=高)").defineInRange("effect_quality_nuclear_density", 2, 0, 2);
        EFFECT_QUALITY_MAGIC_CIRCLE_SPEED = b.comment("魔法阵旋转速度(0=慢,1=中,2=快)").defineInRange("effect_quality_magic_circle_speed", 1, 0, 2);
        EFFECT_QUALITY_MAGIC_CIRCLE_GLOW = b.comment("魔法阵发光强度(0=低,1=中,2=高)").defineInRange("effect_quality_magic_circle_glow", 2, 0, 2);
        b.pop();

        b.push("high_speed_damage");
        HIGH_SPEED_DAMAGE_ENABLED = b.comment("启用高速飞行碰撞伤害").define("enabled", true);
        HIGH_SPEED_DAMAGE_THRESHOLD = b.comment("触发伤害的最低速度（格/秒）").defineInRange("speed_threshold", 1.5, 0.5, 10.0);
        HIGH_SPEED_DAMAGE_MULTIPLIER = b.comment("伤害倍率（速度超过阈值后每格/秒增加伤害）").defineInRange("damage_multiplier", 2.0, 0.1, 10.0);
        HIGH_SPEED_DAMAGE_RADIUS = b.comment("伤害半径（格）").defineInRange("damage_radius", 3.0, 0.5, 10.0);
        HIGH_SPEED_DAMAGE_INTERVAL = b.comment("伤害检测间隔（tick）").defineInRange("damage_interval", 10, 1, 40);
        b.pop();

        b.push("nuclear_collision");
        NUCLEAR_COLLISION_ENABLED = b.comment("启用高速撞击地面触发核爆").define("enabled", true);
        NUCLEAR_COLLISION_SPEED_THRESHOLD = b.comment("触发核爆的最低垂直速度（格/秒）").defineInRange("speed_threshold", 3.0, 1.0, 10.0);
        b.pop();

        // build() has to follow the last pop, because the spec is built from whatever sections and
        // keys the builder holds at this point.
        SPEC = b.build();
    }

    /**
     * Both framework events run the same full re-bake, so the static fields follow the file after
     * the first load and after any reload.
     */
    public static void onLoad(ModConfigEvent.Loading event) { bake(); }
    public static void onReload(ModConfigEvent.Reloading event) { bake(); }

    /**
     * Reads every ConfigValue and rewrites all baked fields, so it needs a loaded spec, and it
     * replaces any edits made to the static fields since the last bake. Settings passed through
     * Math.max with their default get that default as a floor, the thresholds get it as a ceiling,
     * and the rest are copied as stored.
     */
    public static void bake() {
        // Ore settings are copied without a floor, limited only by their spec ranges.
        oreVeinSize = ORE_VEIN_SIZE.get(); oreVeinsPerChunk = ORE_VEINS_PER_CHUNK.get(); oreMaxHeight = ORE_MAX_HEIGHT.get(); oreMinHeight = ORE_MIN_HEIGHT.get(); oreAirExposureDiscard = ORE_AIR_EXPOSURE_DISCARD.get();
        // Each blast number is floored at its default: explosion power 5 becomes 10, fire damage 0
        // becomes 10, and radiation damage 40 stays 40. The two booleans are copied as stored.
        nuclearBlastRadius = Math.max(BLAST_RADIUS.get(), 225); nuclearBlastExplosionPower = Math.max(BLAST_EXPLOSION_POWER.get(), 10); nuclearBlastBreakBlocks = BLAST_BREAK_BLOCKS.get(); nuclearBlastSpawnFire = BLAST_SPAWN_FIRE.get(); nuclearBlastRadiationDamage = Math.max(BLAST_RADIATION_DAMAGE.get(), 15); nuclearBlastFireDamage = Math.max(BLAST_FIRE_DAMAGE.get(), 10); nuclearBlastBlockCleanupBatchSize = Math.max(BLAST_CLEANUP_BATCH.get(), 200);
        whiteHoleBlockDestruction = WHITE_HOLE_BREAK_BLOCKS.get();
        // Each ring list becomes a five-element array. With ring_radii set to [30, 100], index 0
        // rises to 40, index 1 stays 100, and the missing three come from the fallback, giving
        // [40, 100, 120, 170, 225].
        nuclearBlastRingRadii = clampIntArray(BLAST_RING_RADII.get(), new int[]{40, 80, 120, 170, 225}); nuclearBlastRingCounts = clampIntArray(BLAST_RING_COUNTS.get(), new int[]{8, 12, 16, 20, 24}); nuclearBlastRingPowers = clampFloatArray(BLAST_RING_POWERS.get(), new float[]{70f, 55f, 45f, 35f, 25f});
        // flightEnabledNewborn is assigned true without reading FLIGHT_ENABLED_NEWBORN.
        flightSpeedNewborn = Math.max(FLIGHT_SPEED_NEWBORN.get(), 0.15); flightEnabledNewborn = true;
        manaRegenBase = Math.max(MANA_REGEN_BASE.get(), 0.05); growthSpeedMultiplier = Math.max(GROWTH_SPEED_MULTIPLIER.get(), 1.0);
        // Each stage bonus array is exactly four long, and every entry is at least its default.
        // For example, a speed list [0, 0.05] gives [0, 0.10, 0.22, 0.38], and entries past the
        // fourth are dropped.
        growthSpeedBonuses = clampDoubleArray(GROWTH_SPEED_BONUSES.get(), new double[]{0, 0.10, 0.22, 0.38});
        growthFlightSpeedBonuses = clampDoubleArray(GROWTH_FLIGHT_SPEED_BONUSES.get(), new double[]{0, 0.12, 0.25, 0.42});
        growthArmorBonuses = clampDoubleArray(GROWTH_ARMOR_BONUSES.get(), new double[]{0, 3.0, 7.0, 12.0});
        growthArmorToughBonuses = clampDoubleArray(GROWTH_ARMOR_TOUGH_BONUSES.get(), new double[]{0, 1.5, 4.0, 7.0});
        growthReachBonuses = clampDoubleArray(GROWTH_REACH_BONUSES.get(), new double[]{0, 0.5, 1.2, 2.0});
        growthKnockbackBonuses = clampDoubleArray(GROWTH_KNOCKBACK_BONUSES.get(), new double[]{0, 0.25, 0.5, 0.8});
        growthPenaltyResistBonuses = clampDoubleArray(GROWTH_PENALTY_RESIST_BONUSES.get(), new double[]{0, 0.2, 0.4, 0.65});
        // Unlike the bonus arrays, this one goes through the capping helper. A list shorter than
        // three takes its missing thresholds from the defaults.
        growthStageThresholds = clampMaxDoubleArray(GROWTH_STAGE_THRESHOLDS.get(), new double[]{0.25, 0.5, 0.75});
        // Both flags are assigned true regardless of the stored entries.
        radiationDamageEnabled = true; radiationAffectsPlayers = true;
        // The radiation numbers from here to the base environment value are floored at their
        // defaults: an interval of 5 ticks bakes as 20, while a scan radius of 8 stays 8.
        radiationCheckInterval = Math.max(RADIATION_CHECK_INTERVAL.get(), 20);
        radiationBlockScanRadius = Math.max(RADIATION_BLOCK_SCAN_RADIUS.get(), 3);
        radiationDamageRadius = Math.max(RADIATION_DAMAGE_RADIUS.get(), 3.0);
        radiationBaseBlockDamage = Math.max(RADIATION_BASE_BLOCK_DAMAGE.get(), 0.5);
        radiationBaseItemDamage = Math.max(RADIATION_BASE_ITEM_DAMAGE.get(), 0.3);
        radiationMaxDamagePerTick = Math.max(RADIATION_MAX_DAMAGE_PER_TICK.get(), 2.0);
        radiationBaseEnv = Math.max(RADIATION_BASE_ENV.get(), 5);
        // Particle toggles, chances and the inventory interval are copied as stored.
        radiationParticlesEnabled = RADIATION_PARTICLES_ENABLED.get();
        particleBlockGlowChance = PARTICLE_BLOCK_GLOW_CHANCE.get(); particleBlockFumeChance = PARTICLE_BLOCK_FUME_CHANCE.get(); particleItemGlowChance = PARTICLE_ITEM_GLOW_CHANCE.get();
        particleInventoryInterval = PARTICLE_INVENTORY_INTERVAL.get();
        // Both HUD flags are assigned true without reading their entries.
        enableOverloadHUD = true; showRenderModeIndicator = true;
        // A duration of 60 bakes as 300, and 2 stacks bakes as 5; values above the floor, such as
        // 450 and 8, stay as they are.
        quantumMaxDuration = Math.max(QUANTUM_MAX_DURATION.get(), 300);
        quantumMaxStacks = Math.max(QUANTUM_MAX_STACKS.get(), 5);
        // The visual-effect toggles, trail, camera, quality, high-speed and collision settings
        // from here on are copied as stored, with no floor.
        effectsMasterEnabled = EFFECTS_MASTER_ENABLED.get();
        effectLaserGuidance = EFFECT_LASER_GUIDANCE.get(); effectLaserSkyBeam = EFFECT_LASER_SKY_BEAM.get(); effectFlightTrail = EFFECT_FLIGHT_TRAIL.get(); effectFlightTrailParticles = EFFECT_FLIGHT_TRAIL_PARTICLES.get(); effectFlightCamera = EFFECT_FLIGHT_CAMERA.get(); effectFlightAimControl = EFFECT_FLIGHT_AIM_CONTROL.get(); effectFlightTrailLength = EFFECT_FLIGHT_TRAIL_LENGTH.get(); effectFlightTrailSpeedThreshold = EFFECT_FLIGHT_TRAIL_SPEED_THRESHOLD.get();
        effectNuclearExplosion = EFFECT_NUCLEAR_EXPLOSION.get(); effectMagicCircle = EFFECT_MAGIC_CIRCLE.get(); effectDecayZone = EFFECT_DECAY_ZONE.get(); effectFissionBeam = EFFECT_FISSION_BEAM.get(); effectRadiationAura = EFFECT_RADIATION_AURA.get();
        fcBaseDistance = FC_BASE_DISTANCE.get(); fcMaxDistance = FC_MAX_DISTANCE.get(); fcSpeedSensitivity = FC_SPEED_SENSITIVITY.get(); fcFovMaxBoost = FC_FOV_MAX_BOOST.get(); fcDiveTiltAmount = FC_DIVE_TILT_AMOUNT.get(); fcBankRollAmount = FC_BANK_ROLL_AMOUNT.get(); fcMaxTotalRoll = FC_MAX_TOTAL_ROLL.get(); fcSpeedThreshold = FC_SPEED_THRESHOLD.get(); fcMaxModelPitch = FC_MAX_MODEL_PITCH.get(); fcLerpSpeed = FC_LERP_SPEED.get(); fcShakeBase = FC_SHAKE_BASE.get();
        effectsQualityPreset = EFFECTS_QUALITY_PRESET.get(); effectQualityLaser = EFFECT_QUALITY_LASER.get(); effectQualityFlightTrailOpacity = EFFECT_QUALITY_FLIGHT_TRAIL_OPACITY.get(); effectQualityNuclearDensity = EFFECT_QUALITY_NUCLEAR_DENSITY.get(); effectQualityMagicCircleSpeed = EFFECT_QUALITY_MAGIC_CIRCLE_SPEED.get(); effectQualityMagicCircleGlow = EFFECT_QUALITY_MAGIC_CIRCLE_GLOW.get();
        highSpeedDamageEnabled = HIGH_SPEED_DAMAGE_ENABLED.get(); highSpeedDamageThreshold = HIGH_SPEED_DAMAGE_THRESHOLD.get(); highSpeedDamageMultiplier = HIGH_SPEED_DAMAGE_MULTIPLIER.get(); highSpeedDamageRadius = HIGH_SPEED_DAMAGE_RADIUS.get(); highSpeedDamageInterval = HIGH_SPEED_DAMAGE_INTERVAL.get();
        nuclearCollisionEnabled = NUCLEAR_COLLISION_ENABLED.get(); nuclearCollisionSpeedThreshold = NUCLEAR_COLLISION_SPEED_THRESHOLD.get();
        // This call runs after the multiplier and every stage array have been assigned, so
        // anything the handler reads from these fields sees the new values rather than the
        // previous ones, or null arrays on the first load.
        PlutoniumDragonGrowthHandler.loadBonusesFromConfig();
        LOGGER.info("Configuration baked");
    }

    /**
     * Pushes the client-facing static fields into their ConfigValues, writes SPEC and re-bakes.
     * Because bake reapplies its floors and forced values, some fields change right after saving:
     * quantumMaxDuration set to 60 stores 60 in the file but reads 300 afterwards, and
     * enableOverloadHUD reads true again even when false was saved.
     */
    public static void saveClientConfig() {
        RADIATION_PARTICLES_ENABLED.set(radiationParticlesEnabled); ENABLE_OVERLOAD_HUD.set(enableOverloadHUD); SHOW_RENDER_MODE_INDICATOR.set(showRenderModeIndicator); QUANTUM_MAX_DURATION.set(quantumMaxDuration); QUANTUM_MAX_STACKS.set(quantumMaxStacks);
        PARTICLE_BLOCK_GLOW_CHANCE.set(particleBlockGlowChance); PARTICLE_BLOCK_FUME_CHANCE.set(particleBlockFumeChance); PARTICLE_ITEM_GLOW_CHANCE.set(particleItemGlowChance); PARTICLE_INVENTORY_INTERVAL.set(particleInventoryInterval);
        EFFECTS_MASTER_ENABLED.set(effectsMasterEnabled); EFFECT_LASER_GUIDANCE.set(effectLaserGuidance); EFFECT_LASER_SKY_BEAM.set(effectLaserSkyBeam); EFFECT_FLIGHT_TRAIL.set(effectFlightTrail); EFFECT_FLIGHT_TRAIL_PARTICLES.set(effectFlightTrailParticles); EFFECT_FLIGHT_CAMERA.set(effectFlightCamera); EFFECT_FLIGHT_AIM_CONTROL.set(effectFlightAimControl);
        EFFECT_FLIGHT_TRAIL_LENGTH.set(effectFlightTrailLength); EFFECT_FLIGHT_TRAIL_SPEED_THRESHOLD.set(effectFlightTrailSpeedThreshold);
        EFFECT_NUCLEAR_EXPLOSION.set(effectNuclearExplosion); EFFECT_MAGIC_CIRCLE.set(effectMagicCircle); EFFECT_DECAY_ZONE.set(effectDecayZone); EFFECT_FISSION_BEAM.set(effectFissionBeam); EFFECT_RADIATION_AURA.set(effectRadiationAura);
        EFFECTS_QUALITY_PRESET.set(effectsQualityPreset); EFFECT_QUALITY_LASER.set(effectQualityLaser); EFFECT_QUALITY_FLIGHT_TRAIL_OPACITY.set(effectQualityFlightTrailOpacity); EFFECT_QUALITY_NUCLEAR_DENSITY.set(effectQualityNuclearDensity); EFFECT_QUALITY_MAGIC_CIRCLE_SPEED.set(effectQualityMagicCircleSpeed); EFFECT_QUALITY_MAGIC_CIRCLE_GLOW.set(effectQualityMagicCircleGlow);
        FC_BASE_DISTANCE.set(fcBaseDistance); FC_MAX_DISTANCE.set(fcMaxDistance); FC_SPEED_SENSITIVITY.set(fcSpeedSensitivity); FC_FOV_MAX_BOOST.set(fcFovMaxBoost); FC_DIVE_TILT_AMOUNT.set(fcDiveTiltAmount); FC_BANK_ROLL_AMOUNT.set(fcBankRollAmount); FC_MAX_TOTAL_ROLL.set(fcMaxTotalRoll); FC_SPEED_THRESHOLD.set(fcSpeedThreshold); FC_MAX_MODEL_PITCH.set(fcMaxModelPitch); FC_LERP_SPEED.set(fcLerpSpeed); FC_SHAKE_BASE.set(fcShakeBase);
        SPEC.save(); bake();
        LOGGER.info("Client config saved from GUI");
    }

    /**
     * Applies the same set, save and re-bake sequence to the gameplay fields, then broadcasts
     * them. The stage and ring arrays go back into lists. Float ring powers widen to double, so
     * 70f is stored as 70.0, while a fraction such as 0.1f would be stored as 0.10000000149011612.
     */
    public static void saveServerConfig() {
        BLAST_RADIUS.set(nuclearBlastRadius); BLAST_EXPLOSION_POWER.set(nuclearBlastExplosionPower); BLAST_BREAK_BLOCKS.set(nuclearBlastBreakBlocks); BLAST_SPAWN_FIRE.set(nuclearBlastSpawnFire); BLAST_RADIATION_DAMAGE.set(nuclearBlastRadiationDamage); BLAST_FIRE_DAMAGE.set(nuclearBlastFireDamage); BLAST_CLEANUP_BATCH.set(nuclearBlastBlockCleanupBatchSize);
        BLAST_RING_RADII.set(toList(nuclearBlastRingRadii)); BLAST_RING_COUNTS.set(toList(nuclearBlastRingCounts)); BLAST_RING_POWERS.set(toDoubleList(nuclearBlastRingPowers));
        FLIGHT_SPEED_NEWBORN.set(flightSpeedNewborn); FLIGHT_ENABLED_NEWBORN.set(flightEnabledNewborn);
        MANA_REGEN_BASE.set(manaRegenBase); GROWTH_SPEED_MULTIPLIER.set(growthSpeedMultiplier); GROWTH_SPEED_BONUSES.set(toList(growthSpeedBonuses)); GROWTH_FLIGHT_SPEED_BONUSES.set(toList(growthFlightSpeedBonuses)); GROWTH_ARMOR_BONUSES.set(toList(growthArmorBonuses)); GROWTH_ARMOR_TOUGH_BONUSES.set(toList(growthArmorToughBonuses)); GROWTH_REACH_BONUSES.set(toList(growthReachBonuses)); GROWTH_KNOCKBACK_BONUSES.set(toList(growthKnockbackBonuses)); GROWTH_PENALTY_RESIST_BONUSES.set(toList(growthPenaltyResistBonuses)); GROWTH_STAGE_THRESHOLDS.set(toList(growthStageThresholds));
        WHITE_HOLE_BREAK_BLOCKS.set(whiteHoleBlockDestruction);
        RADIATION_DAMAGE_ENABLED.set(radiationDamageEnabled); RADIATION_CHECK_INTERVAL.set(radiationCheckInterval); RADIATION_BLOCK_SCAN_RADIUS.set(radiationBlockScanRadius); RADIATION_DAMAGE_RADIUS.set(radiationDamageRadius); RADIATION_BASE_BLOCK_DAMAGE.set(radiationBaseBlockDamage); RADIATION_BASE_ITEM_DAMAGE.set(radiationBaseItemDamage); RADIATION_MAX_DAMAGE_PER_TICK.set(radiationMaxDamagePerTick); RADIATION_AFFECTS_PLAYERS.set(radiationAffectsPlayers); RADIATION_BASE_ENV.set(radiationBaseEnv);
        HIGH_SPEED_DAMAGE_ENABLED.set(highSpeedDamageEnabled); HIGH_SPEED_DAMAGE_THRESHOLD.set(highSpeedDamageThreshold); HIGH_SPEED_DAMAGE_MULTIPLIER.set(highSpeedDamageMultiplier); HIGH_SPEED_DAMAGE_RADIUS.set(highSpeedDamageRadius); HIGH_SPEED_DAMAGE_INTERVAL.set(highSpeedDamageInterval);
        NUCLEAR_COLLISION_ENABLED.set(nuclearCollisionEnabled); NUCLEAR_COLLISION_SPEED_THRESHOLD.set(nuclearCollisionSpeedThreshold);
        // Re-baking before the broadcast means the payload carries the floored values, not the raw
        // ones just written: a radius of 100 goes into the file, but 225 is sent.
        SPEC.save(); bake();
        // 同步服务器配置到所有客户端
        try {
            // The payload takes the fields by position, so this argument order has to match its
            // constructor. Ring arrays, stage bonuses, high-speed and collision settings are not
            // included. Any exception is caught and logged as a warning, so the save and re-bake
            // above still hold if the broadcast fails.
            PacketDistributor.sendToAllPlayers(new ConfigSyncPayload(
                nuclearBlastRadius, nuclearBlastExplosionPower, nuclearBlastBreakBlocks, nuclearBlastRadiationDamage, nuclearBlastFireDamage, nuclearBlastBlockCleanupBatchSize,
                flightEnabledNewborn, flightSpeedNewborn, whiteHoleBlockDestruction,
                growthSpeedMultiplier, manaRegenBase,
                radiationDamageEnabled, radiationAffectsPlayers, radiationBaseEnv, radiationBlockScanRadius, radiationBaseBlockDamage,
                quantumMaxDuration, quantumMaxStacks));
        } catch (Exception e) { LOGGER.warn("配置同步广播失败: {}", e.getMessage()); }
        LOGGER.info("Server config saved from GUI");
    }

    /**
     * Restores only the static fields to their spec defaults, and nothing reaches the file until a
     * save method runs. A category name that matches no case changes nothing, while a null name
     * throws NullPointerException from the String switch.
     */
    public static void resetClientCategoryDefaults(String category) {
        switch (category) {
            // Besides the particle toggle, the visual category also restores both HUD flags; the
            // particle chances and inventory interval keep their current values.
            case "visual" -> { radiationParticlesEnabled = RADIATION_PARTICLES_ENABLED.getDefault(); showRenderModeIndicator = SHOW_RENDER_MODE_INDICATOR.getDefault(); enableOverloadHUD = ENABLE_OVERLOAD_HUD.getDefault(); }
            case "hud" -> {}
            case "quantum" -> { quantumMaxDuration = QUANTUM_MAX_DURATION.getDefault(); quantumMaxStacks = QUANTUM_MAX_STACKS.getDefault(); }
            // Restores every effect toggle, the trail length and threshold, all camera values, and
            // the quality preset with its five levels.
            case "effects" -> {
                effectsMasterEnabled = EFFECTS_MASTER_ENABLED.getDefault(); effectLaserGuidance = EFFECT_LASER_GUIDANCE.getDefault(); effectLaserSkyBeam = EFFECT_LASER_SKY_BEAM.getDefault(); effectFlightTrail = EFFECT_FLIGHT_TRAIL.getDefault(); effectFlightTrailParticles = EFFECT_FLIGHT_TRAIL_PARTICLES.getDefault(); effectFlightCamera = EFFECT_FLIGHT_CAMERA.getDefault(); effectFlightAimControl = EFFECT_FLIGHT_AIM_CONTROL.getDefault(); effectFlightTrailLength = EFFECT_FLIGHT_TRAIL_LENGTH.getDefault(); effectFlightTrailSpeedThreshold = EFFECT_FLIGHT_TRAIL_SPEED_THRESHOLD.getDefault();
                fcBaseDistance = FC_BASE_DISTANCE.getDefault(); fcMaxDistance = FC_MAX_DISTANCE.getDefault(); fcSpeedSensitivity = FC_SPEED_SENSITIVITY.getDefault(); fcFovMaxBoost = FC_FOV_MAX_BOOST.getDefault(); fcDiveTiltAmount = FC_DIVE_TILT_AMOUNT.getDefault(); fcBankRollAmount = FC_BANK_ROLL_AMOUNT.getDefault(); fcMaxTotalRoll = FC_MAX_TOTAL_ROLL.getDefault(); fcSpeedThreshold = FC_SPEED_THRESHOLD.getDefault(); fcMaxModelPitch = FC_MAX_MODEL_PITCH.getDefault(); fcLerpSpeed = FC_LERP_SPEED.getDefault(); fcShakeBase = FC_SHAKE_BASE.getDefault();
                effectNuclearExplosion = EFFECT_NUCLEAR_EXPLOSION.getDefault(); effectMagicCircle = EFFECT_MAGIC_CIRCLE.getDefault(); effectDecayZone = EFFECT_DECAY_ZONE.getDefault(); effectFissionBeam = EFFECT_FISSION_BEAM.getDefault(); effectRadiationAura = EFFECT_RADIATION_AURA.getDefault();
                effectsQualityPreset = EFFECTS_QUALITY_PRESET.getDefault(); effectQualityLaser = EFFECT_QUALITY_LASER.getDefault(); effectQualityFlightTrailOpacity = EFFECT_QUALITY_FLIGHT_TRAIL_OPACITY.getDefault(); effectQualityNuclearDensity = EFFECT_QUALITY_NUCLEAR_DENSITY.getDefault(); effectQualityMagicCircleSpeed = EFFECT_QUALITY_MAGIC_CIRCLE_SPEED.getDefault(); effectQualityMagicCircleGlow = EFFECT_QUALITY_MAGIC_CIRCLE_GLOW.getDefault();
            }
        }
    }

    /**
     * Follows the same rules as the client reset: it changes fields only and ignores unknown
     * names. Several categories overlap: growth and flight both restore the newborn flight pair,
     * nuclear and other both restore the cleanup batch size, and flight also restores the camera
     * values, which only saveClientConfig writes back.
     */
    public static void resetServerCategoryDefaults(String category) {
        switch (category) {
            case "nuclear" -> {
                nuclearBlastRadius = BLAST_RADIUS.getDefault(); nuclearBlastExplosionPower = BLAST_EXPLOSION_POWER.getDefault(); nuclearBlastBreakBlocks = BLAST_BREAK_BLOCKS.getDefault(); nuclearBlastSpawnFire = BLAST_SPAWN_FIRE.getDefault(); nuclearBlastRadiationDamage = BLAST_RADIATION_DAMAGE.getDefault(); nuclearBlastFireDamage = BLAST_FIRE_DAMAGE.getDefault(); nuclearBlastBlockCleanupBatchSize = BLAST_CLEANUP_BATCH.getDefault();
                // These literals match the list defaults in the spec and the fallbacks in bake;
                // the three places must stay in step, or a reset would differ from a fresh config.
                nuclearBlastRingRadii = new int[]{40,80,120,170,225}; nuclearBlastRingCounts = new int[]{8,12,16,20,24}; nuclearBlastRingPowers = new float[]{70f,55f,45f,35f,25f};
            }
            // Stage bonus arrays and thresholds are not restored by any category.
            case "growth" -> {
                growthSpeedMultiplier = GROWTH_SPEED_MULTIPLIER.getDefault(); manaRegenBase = MANA_REGEN_BASE.getDefault(); flightEnabledNewborn = FLIGHT_ENABLED_NEWBORN.getDefault(); flightSpeedNewborn = FLIGHT_SPEED_NEWBORN.getDefault();
            }
            // Only five radiation fields are restored; the check interval, damage radius, item
            // damage and per-tick cap keep their current values.
            case "radiation" -> {
                radiationDamageEnabled = RADIATION_DAMAGE_ENABLED.getDefault(); radiationAffectsPlayers = RADIATION_AFFECTS_PLAYERS.getDefault(); radiationBaseEnv = RADIATION_BASE_ENV.getDefault(); radiationBlockScanRadius = RADIATION_BLOCK_SCAN_RADIUS.getDefault(); radiationBaseBlockDamage = RADIATION_BASE_BLOCK_DAMAGE.getDefault();
            }
            case "other" -> { quantumMaxDuration = QUANTUM_MAX_DURATION.getDefault(); quantumMaxStacks = QUANTUM_MAX_STACKS.getDefault(); nuclearBlastBlockCleanupBatchSize = BLAST_CLEANUP_BATCH.getDefault(); }
            case "flight" -> {
                flightEnabledNewborn = FLIGHT_ENABLED_NEWBORN.getDefault(); flightSpeedNewborn = FLIGHT_SPEED_NEWBORN.getDefault();
                fcBaseDistance = FC_BASE_DISTANCE.getDefault(); fcMaxDistance = FC_MAX_DISTANCE.getDefault(); fcSpeedSensitivity = FC_SPEED_SENSITIVITY.getDefault(); fcFovMaxBoost = FC_FOV_MAX_BOOST.getDefault(); fcDiveTiltAmount = FC_DIVE_TILT_AMOUNT.getDefault(); fcBankRollAmount = FC_BANK_ROLL_AMOUNT.getDefault(); fcMaxTotalRoll = FC_MAX_TOTAL_ROLL.getDefault(); fcSpeedThreshold = FC_SPEED_THRESHOLD.getDefault(); fcMaxModelPitch = FC_MAX_MODEL_PITCH.getDefault(); fcLerpSpeed = FC_LERP_SPEED.getDefault(); fcShakeBase = FC_SHAKE_BASE.getDefault();
            }
            case "high_speed" -> {
                highSpeedDamageEnabled = HIGH_SPEED_DAMAGE_ENABLED.getDefault(); highSpeedDamageThreshold = HIGH_SPEED_DAMAGE_THRESHOLD.getDefault(); highSpeedDamageMultiplier = HIGH_SPEED_DAMAGE_MULTIPLIER.getDefault(); highSpeedDamageRadius = HIGH_SPEED_DAMAGE_RADIUS.getDefault(); highSpeedDamageInterval = HIGH_SPEED_DAMAGE_INTERVAL.getDefault();
                nuclearCollisionEnabled = NUCLEAR_COLLISION_ENABLED.getDefault(); nuclearCollisionSpeedThreshold = NUCLEAR_COLLISION_SPEED_THRESHOLD.getDefault();
            }
        }
    }

    /**
     * Runs every category of both resets, so overlapping fields are just assigned the same default
     * twice. It persists nothing, and fields outside every category keep their values, for example
     * the ore settings, the stage arrays, the particle chances and the remaining radiation
     * numbers.
     */
    public static void resetAllDefaults() {
        resetClientCategoryDefaults("visual"); resetClientCategoryDefaults("hud"); resetClientCategoryDefaults("quantum"); resetClientCategoryDefaults("effects");
        resetServerCategoryDefaults("nuclear"); resetServerCategoryDefaults("growth"); resetServerCategoryDefaults("radiation"); resetServerCategoryDefaults("other"); resetServerCategoryDefaults("flight"); resetServerCategoryDefaults("high_speed");
    }

    /**
     * Converts baked arrays back into list values for the save methods. Each call returns a new
     * ArrayList, and an empty array gives an empty list.
     */
    private static List<Integer> toList(int[] a) { List<Integer> l = new ArrayList<>(); for (int v : a) l.add(v); return l; }
    private static List<Double> toList(double[] a) { List<Double> l = new ArrayList<>(); for (double v : a) l.add(v); return l; }
    /**
     * Widens each float to double, because the ring power entry is typed as List<Double>.
     */
    private static List<Double> toDoubleList(float[] a) { List<Double> l = new ArrayList<>(); for (float v : a) l.add((double) v); return l; }
    private static int[] toIntArray(List<Integer> l) { int[] a = new int[l.size()]; for (int i = 0; i < l.size(); i++) a[i] = l.get(i); return a; }
    private static double[] toDoubleArray(List<Double> l) { double[] a = new double[l.size()]; for (int i = 0; i < l.size(); i++) a[i] = l.get(i); return a; }
    private static float[] toFloatArray(List<Double> l) { float[] a = new float[l.size()]; for (int i = 0; i < l.size(); i++) a[i] = l.get(i).floatValue(); return a; }
    /**
     * Returns an array as long as the fallback. Index i takes the source entry if there is one and
     * the fallback otherwise, then is capped at fb[i]. Source entries past the fallback length are
     * ignored, and an empty source yields a copy of the fallback.
     */
    private static double[] clampMaxDoubleArray(List<Double> src, double[] fb) { double[] r = new double[fb.length]; for (int i = 0; i < fb.length; i++) { double v = i < src.size() ? src.get(i) : fb[i]; r[i] = Math.min(v, fb[i]); } return r; }
    /**
     * Builds the array the same way as the capping helper, but raises each entry to at least
     * fb[i]. Against [40, 80, 120, 170, 225], the source [50, 60, 500, 10, 300, 999] gives [50,
     * 80, 500, 170, 300]. A null element throws NullPointerException when it is unboxed.
     */
    private static int[] clampIntArray(List<Integer> src, int[] fb) { int[] r = new int[fb.length]; for (int i = 0; i < fb.length; i++) { int v = i < src.size() ? src.get(i) : fb[i]; r[i] = Math.max(v, fb[i]); } return r; }
    /**
     * Converts each Double to float before comparing, so the floor test and the stored result both
     * use float precision.
     */
    private static float[] clampFloatArray(List<Double> src, float[] fb) { float[] r = new float[fb.length]; for (int i = 0; i < fb.length; i++) { float v = i < src.size() ? src.get(i).floatValue() : fb[i]; r[i] = Math.max(v, fb[i]); } return r; }

    /**
     * Floor variant for doubles, used for all seven stage bonus arrays; the result length always
     * equals fb.length, which is four for those calls.
     */
    private static double[] clampDoubleArray(List<Double> src, double[] fb) {
        double[] r = new double[fb.length];
        // A source list shorter than the fallback leaves the later stages at their defaults rather
        // than failing on a missing index.
        for (int i = 0; i < fb.length; i++) { double v = i < src.size() ? src.get(i) : fb[i]; r[i] = Math.max(v, fb[i]); }
        return r;
    }
}
