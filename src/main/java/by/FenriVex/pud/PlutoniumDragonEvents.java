/*
 * Runs the server-side game logic for the plutonium dragon species and for radiation. Common setup
 * fills the sets of radioactive blocks and items and the per-item radiation values, then reads
 * per-entity and per-species radiation settings from JSON. Each player tick grants flight, scales
 * attribute boosts with radiation level, and handles the quantumized effect and skill requests
 * sent as entity tags. It also tracks changes into and out of the species, and handles high-speed
 * flight damage and the landing blast. Each level tick damages living entities around a rotating
 * batch of players, using nearby radioactive blocks, chunk radiation and carried items. Per-player
 * state lives in UUID-keyed concurrent maps that are cleared on login, on logout and periodically.
 */
package by.FenriVex.pud;

import by.FenriVex.pud.config.ModConfig;
import by.FenriVex.pud.config.ModConfigClient;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.handler.AbilityEffectHandler;
import by.FenriVex.pud.handler.NuclearBlastHandler;
import by.FenriVex.pud.handler.SkillEffectHandler;
import by.FenriVex.pud.handler.TargetTrackingHandler;
import by.FenriVex.pud.item.RadiationSuitItem;
import by.FenriVex.pud.network.HighlightPayload;
import by.FenriVex.pud.network.ModNetwork;
import by.FenriVex.pud.network.RadiationChunkHighlightPayload;
import by.FenriVex.pud.radiation.RadiationChunkHandler;
import by.FenriVex.pud.radiation.RadiationManager;
import by.FenriVex.pud.radiation.RadiationWorldData;
import by.FenriVex.pud.registry.ModBlocks;
import by.FenriVex.pud.registry.ModDimensions;
import by.FenriVex.pud.registry.ModItems;
import by.FenriVex.pud.registry.ModParticles;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateHandler;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.registry.attachments.FlightData;
import by.dragonsurvivalteam.dragonsurvival.registry.attachments.MagicData;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.DragonSpecies;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability.DragonAbilities;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability.DragonAbility;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability.DragonAbilityInstance;
import by.dragonsurvivalteam.dragonsurvival.server.handlers.ServerFlightHandler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "pu_dragon")
public class PlutoniumDragonEvents {
    /**
     * Compared with the location of a dragon's species key, so only a species registered under
     * exactly this id counts as a plutonium dragon.
     */
    private static final ResourceLocation PLUTONIUM_DRAGON_ID = Pu_Dragon.res("plutonium_dragon");
    /**
     * Read by the block scan and by the quantum highlight. The concurrent set lets
     * addRadioactiveBlock run while tick handlers iterate.
     */
    private static final Set<Block> RADIOACTIVE_BLOCKS = ConcurrentHashMap.newKeySet();
    /**
     * Membership here only answers isRadioactiveItem. Inventory damage is driven by
     * RADIATION_ITEM_VALUES instead.
     */
    private static final Set<Item> RADIOACTIVE_ITEMS = ConcurrentHashMap.newKeySet();

    /**
     * Holds each player's combined species and suit protection. Entries are dropped every 200
     * player ticks and on login and logout, so a change of armor is noticed within that window.
     */
    private static final Map<UUID, Float> SUIT_PROTECTION_CACHE = new ConcurrentHashMap<>();
    /**
     * Cached result of getRadiationGrowthReduction, cleared together with the protection cache.
     */
    private static final Map<UUID, Float> GROWTH_REDUCTION_CACHE = new ConcurrentHashMap<>();
    /**
     * Cached result of getRadiationDecayBoost, cleared together with the protection cache.
     */
    private static final Map<UUID, Float> DECAY_BOOST_CACHE = new ConcurrentHashMap<>();

    /**
     * Radiation per item unit. Each carried unit adds value/100 to inventory damage, and an item
     * with no entry counts as 0.
     */
    private static final Map<Item, Integer> RADIATION_ITEM_VALUES = new ConcurrentHashMap<>();

    /**
     * Callbacks run by applyCustomEffects. Copy-on-write iteration works on a snapshot, so a
     * callback may add or remove effects without breaking the loop.
     */
    private static final List<BiConsumer<Player, Integer>> CUSTOM_EFFECTS = new CopyOnWriteArrayList<>();

    /**
     * Fixed modifier ids. applyMod removes by id before adding, so each tick replaces the boost
     * instead of stacking another copy.
     */
    private static final ResourceLocation RADIATION_BOOST_ATTACK = Pu_Dragon.res("radiation_boost_attack");
    private static final ResourceLocation RADIATION_BOOST_SPEED = Pu_Dragon.res("radiation_boost_speed");
    private static final ResourceLocation RADIATION_BOOST_ARMOR = Pu_Dragon.res("radiation_boost_armor");
    private static final ResourceLocation RADIATION_BOOST_TOUGHNESS = Pu_Dragon.res("radiation_boost_toughness");

    /**
     * Per entity type radiation rules. A type without an entry behaves as not immune, with
     * multiplier 1 and resistance 0.
     */
    private static final Map<EntityType<?>, RadiationEntityConfig> ENTITY_RADIATION_CONFIGS = new ConcurrentHashMap<>();

    /**
     * Maps a dragon species path, without its namespace, to a resistance value. It is consulted
     * before the client config fallbacks in getPlayerSpeciesRadiationResistance.
     */
    private static final Map<String, Float> SPECIES_RESISTANCE_MAP = new ConcurrentHashMap<>();

    /**
     * Species state from the previous player tick, used to detect when a player becomes or stops
     * being a plutonium dragon.
     */
    private static final Map<UUID, Boolean> WAS_PLUTONIUM = new ConcurrentHashMap<>();

    /**
     * Whether the last flying tick was above the collision threshold, used to detect the landing blast.
     */
    private static final Map<UUID, Boolean> WAS_FLYING = new ConcurrentHashMap<>();

    /**
     * Players seen quantumized, so what the effect forced is undone once after it ends.
     */
    private static final Set<UUID> WAS_QUANTUMIZED = ConcurrentHashMap.newKeySet();

    /**
     * Mutable settings for one entity type. The setters below create an instance on first use and
     * then change single fields in place.
     */
    private static class RadiationEntityConfig {
        boolean immune = false;
        float damageMultiplier = 1.0f;
        float resistance = 0.0f;

        /**
         * Returns a fresh instance with the field defaults: not immune, multiplier 1, resistance
         * 0.
         */
        static RadiationEntityConfig defaultConfig() {
            return new RadiationEntityConfig();
        }
    }

    /**
     * Unlisted items yield 0, which scanInventoryRadiation treats as harmless.
     */
    public static int getRadiationValue(Item item) {
        return RADIATION_ITEM_VALUES.getOrDefault(item, 0);
    }

    public static void setEntityRadiationImmune(EntityType<?> entityType, boolean immune) {
        // Creates the entry if absent, so the other two fields keep their defaults.
        ENTITY_RADIATION_CONFIGS.computeIfAbsent(entityType, k -> new RadiationEntityConfig()).immune = immune;
    }

    public static void setEntityRadiationDamageMultiplier(EntityType<?> entityType, float multiplier) {
        // Negative values are raised to 0, and there is no upper bound. A multiplier of 3 triples
        // the damage after resistance.
        ENTITY_RADIATION_CONFIGS.computeIfAbsent(entityType, k -> new RadiationEntityConfig()).damageMultiplier = Math.max(0.0f, multiplier);
    }

    public static void setEntityRadiationResistance(EntityType<?> entityType, float resistance) {
        // Clamped into [0,1]: 1.5 becomes 1.0 and full immunity to damage, while -0.2 becomes 0.
        ENTITY_RADIATION_CONFIGS.computeIfAbsent(entityType, k -> new RadiationEntityConfig()).resistance = Math.max(0.0f, Math.min(1.0f, resistance));
    }

    public static boolean isEntityRadiationImmune(EntityType<?> entityType) {
        // A missing type reads a temporary default instance that is never stored, so lookups do
        // not grow the map.
        return ENTITY_RADIATION_CONFIGS.getOrDefault(entityType, new RadiationEntityConfig()).immune;
    }

    public static float getEntityRadiationDamageMultiplier(EntityType<?> entityType) {
        return ENTITY_RADIATION_CONFIGS.getOrDefault(entityType, new RadiationEntityConfig()).damageMultiplier;
    }

    public static float getEntityRadiationResistance(EntityType<?> entityType) {
        return ENTITY_RADIATION_CONFIGS.getOrDefault(entityType, new RadiationEntityConfig()).resistance;
    }

    /**
     * Runs once at common setup. Both the registry lookups and the JSON load depend on the mod's
     * blocks and items having been registered by this point.
     */
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        RADIOACTIVE_BLOCKS.add(ModBlocks.URANIUM_ORE.get());
        RADIOACTIVE_BLOCKS.add(ModBlocks.DEEPSLATE_URANIUM_ORE.get());
        RADIOACTIVE_BLOCKS.add(ModBlocks.RADIATION_ORE.get());

        // Example: a stack of 64 uranium ingots at value 5 adds 64 × 5 / 100 = 3.2 to inventory
        // damage before protection.
        RADIATION_ITEM_VALUES.put(ModItems.RAW_URANIUM.get(), 2);
        RADIATION_ITEM_VALUES.put(ModItems.URANIUM_COOKIE.get(), 1);
        RADIATION_ITEM_VALUES.put(ModItems.RADIATION_BERRY.get(), 1);
        RADIATION_ITEM_VALUES.put(ModItems.RADIATION_MUSHROOM.get(), 2);
        RADIATION_ITEM_VALUES.put(ModItems.GLOWING_CARROT.get(), 1);
        RADIATION_ITEM_VALUES.put(ModItems.URANIUM_INGOT.get(), 5);
        RADIATION_ITEM_VALUES.put(ModItems.RADIATION_SHARD.get(), 4);
        RADIATION_ITEM_VALUES.put(ModItems.RADIATION_ESSENCE.get(), 6);
        RADIATION_ITEM_VALUES.put(ModItems.RADIATION_APPLE.get(), 7);
        RADIATION_ITEM_VALUES.put(ModItems.RADIATION_INGOT.get(), 10);
        RADIATION_ITEM_VALUES.put(ModItems.RADIATION_ACTIVATOR.get(), 12);
        RADIATION_ITEM_VALUES.put(ModItems.PLUTONIUM_CRYSTAL.get(), 18);
        RADIATION_ITEM_VALUES.put(ModItems.PLUTONIUM_STEW.get(), 15);


        // Every item given a radiation value above is also marked radioactive here.
        RADIOACTIVE_ITEMS.add(ModItems.RAW_URANIUM.get());
        RADIOACTIVE_ITEMS.add(ModItems.URANIUM_INGOT.get());
        RADIOACTIVE_ITEMS.add(ModItems.PLUTONIUM_CRYSTAL.get());
        RADIOACTIVE_ITEMS.add(ModItems.RADIATION_ESSENCE.get());
        RADIOACTIVE_ITEMS.add(ModItems.RADIATION_SHARD.get());
        RADIOACTIVE_ITEMS.add(ModItems.GLOWING_CARROT.get());
        RADIOACTIVE_ITEMS.add(ModItems.RADIATION_APPLE.get());
        RADIOACTIVE_ITEMS.add(ModItems.PLUTONIUM_STEW.get());
        RADIOACTIVE_ITEMS.add(ModItems.URANIUM_COOKIE.get());
        RADIOACTIVE_ITEMS.add(ModItems.RADIATION_INGOT.get());
        RADIOACTIVE_ITEMS.add(ModItems.RADIATION_BERRY.get());
        RADIOACTIVE_ITEMS.add(ModItems.RADIATION_MUSHROOM.get());
        RADIOACTIVE_ITEMS.add(ModItems.RADIATION_ACTIVATOR.get());


        // Loaded last, after the static sets are filled. Entity and species entries merge into the
        // config maps.
        loadEntityRadiationConfig();
    }

    /**
     * An external file is tried first and, if it loads, the bundled resource is skipped. Parsing
     * applies entries as it goes, so a file that fails partway keeps its earlier entries and then
     * has the bundled config applied over them.
     */
    private static void loadEntityRadiationConfig() {
        // A relative path, so it resolves against the process working directory.
        Path configPath = Paths.get("config", "pu_dragon", "entity_radiation_config.json");

        try (InputStream in = Files.newInputStream(configPath)) {
            loadFromStream(in);
            Pu_Dragon.LOGGER.info("已加载外部实体辐射配置: {}", configPath);
            return;
        } catch (Exception e) {
            // A file that exists but cannot be read or parsed is logged as a warning, while a
            // missing file is logged only at debug level. Either way the bundled resource is tried
            // next.
            if (Files.exists(configPath)) {
                Pu_Dragon.LOGGER.warn("读取外部配置失败: {}, 将使用内置配置", e.getMessage());
            } else {
                Pu_Dragon.LOGGER.debug("未找到外部配置，使用内置默认配置");
            }
        }

        // Read from the classpath. getResourceAsStream returns null when the resource is absent,
        // which ends loading with default resistances.
        try (InputStream in = PlutoniumDragonEvents.class.getResourceAsStream("/data/pu_dragon/pud_config/entity_radiation_config.json")) {
            if (in == null) {
                Pu_Dragon.LOGGER.warn("未找到内置实体辐射配置，使用默认抗性");
                return;
            }
            loadFromStream(in);
            Pu_Dragon.LOGGER.info("已加载内置实体辐射配置");
        } catch (Exception e) {
            Pu_Dragon.LOGGER.error("加载实体辐射配置失败", e);
        }
    }

    /**
     * Expects a root object with an "entities" object whose keys are namespaced ids. If "entities"
     * is missing, the loop throws and the caller logs the failure.
     */
    private static void loadFromStream(InputStream in) throws Exception {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
        JsonObject entities = root.getAsJsonObject("entities");
        int count = 0;

        for (Map.Entry<String, JsonElement> entry : entities.entrySet()) {
            String entityId = entry.getKey();
            JsonObject config = entry.getValue().getAsJsonObject();


            // tryParse returns null for malformed ids, which are logged and skipped rather than
            // ending the whole load.
            ResourceLocation rl = ResourceLocation.tryParse(entityId);
            if (rl == null) {
                Pu_Dragon.LOGGER.warn("无效的实体 ID: {}", entityId);
                continue;
            }


            // Dragon species entries hold species resistance rather than entity types
            if (entityId.startsWith("dragonsurvival:") || entityId.startsWith("pu_dragon:")) {

                // Only the path is kept, so "dragonsurvival:cave_dragon" and
                // "pu_dragon:cave_dragon" share one key, and the later entry in the file wins.
                String speciesPath = rl.getPath();

                // Counted but not stored, because getRadiationProtection returns 1.0 for plutonium
                // dragons before it ever reads species resistance.
                if (entityId.equals("pu_dragon:plutonium_dragon")) {
                    count++;
                    continue;
                }


                // Stored unclamped, and a missing field gives 0. getRadiationProtection clamps the
                // combined result instead.
                float resistance = config.has("resistance") ? config.get("resistance").getAsFloat() : 0f;
                SPECIES_RESISTANCE_MAP.put(speciesPath, resistance);


                count++;
            } else {

                // Ids that are valid but not registered as entity types are skipped with a
                // warning.
                Optional<EntityType<?>> optional = BuiltInRegistries.ENTITY_TYPE.getOptional(rl);
                if (optional.isEmpty()) {
                    Pu_Dragon.LOGGER.warn("未找到实体类型: {}", entityId);
                    continue;
                }

                EntityType<?> type = optional.get();
                // An immune entry stops here, so any resistance or multiplier fields beside it are
                // ignored.
                boolean immune = config.has("immune") && config.get("immune").getAsBoolean();

                if (immune) {
                    setEntityRadiationImmune(type, true);
                    count++;
                    continue;
                }

                // Missing fields default to no resistance and a multiplier of 1. The setters then
                // clamp both values.
                float resistance = config.has("resistance") ? config.get("resistance").getAsFloat() : 0f;
                float damageMultiplier = config.has("damage_multiplier") ? config.get("damage_multiplier").getAsFloat() : 1f;

                setEntityRadiationResistance(type, resistance);
                setEntityRadiationDamageMultiplier(type, damageMultiplier);
                count++;
            }
        }
        Pu_Dragon.LOGGER.info("已加载 {} 个实体的辐射抗性配置（含龙种抗性）", count);
    }

    /**
     * Both maps are emptied first, so entries deleted from the file do not survive a reload.
     * Cached player protection is left alone and keeps the old species values until its next
     * clear.
     */
    public static void reloadEntityRadiationConfig() {
        ENTITY_RADIATION_CONFIGS.clear();
        SPECIES_RESISTANCE_MAP.clear();
        loadEntityRadiationConfig();
        Pu_Dragon.LOGGER.info("实体辐射配置已热重载");
    }



    /**
     * Null is ignored. Adding a block already present has no effect.
     */
    public static void addRadioactiveBlock(Block block) {
        if (block != null) RADIOACTIVE_BLOCKS.add(block);
    }

    public static void addRadioactiveItem(Item item) {
        if (item != null) RADIOACTIVE_ITEMS.add(item);
    }

    public static boolean isRadioactiveBlock(Block block) {
        return block != null && RADIOACTIVE_BLOCKS.contains(block);
    }

    public static boolean isRadioactiveItem(Item item) {
        return item != null && RADIOACTIVE_ITEMS.contains(item);
    }

    /**
     * Requires the dragon state to be present, the player to be a dragon, and the species key to
     * match PLUTONIUM_DRAGON_ID.
     */
    public static boolean isPlutoniumDragon(Player player) {
        return DragonStateProvider.getOptional(player)
                .filter(handler -> handler.isDragon() && isPlutoniumDragon(handler))
                .isPresent();
    }

    /**
     * Returns the fraction of radiation blocked, from 0 to 1. Example: a species resistance of 0.3
     * and two suit pieces give 0.5 + 0.05 = 0.55 from the suit, and a total of 1 - 0.7 × 0.45 =
     * 0.685.
     */
    public static float getRadiationProtection(Player player) {
        UUID playerId = player.getUUID();
        Float cached = SUIT_PROTECTION_CACHE.get(playerId);
        if (cached != null) return cached;

        // Plutonium dragons are fully protected, and that value is cached like any other.
        if (isPlutoniumDragon(player)) {
            SUIT_PROTECTION_CACHE.put(playerId, 1.0f);
            return 1.0f;
        }

        float speciesResistance = getPlayerSpeciesRadiationResistance(player);


        float suitProtection = 0f;
        int pieces = 0;
        boolean hasHead = false, hasChest = false, hasLegs = false, hasFeet = false;

        if (player.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof RadiationSuitItem) {
            pieces++;
            hasHead = true;
        }
        if (player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof RadiationSuitItem) {
            pieces++;
            hasChest = true;
        }
        if (player.getItemBySlot(EquipmentSlot.LEGS).getItem() instanceof RadiationSuitItem) {
            pieces++;
            hasLegs = true;
        }
        if (player.getItemBySlot(EquipmentSlot.FEET).getItem() instanceof RadiationSuitItem) {
            pieces++;
            hasFeet = true;
        }

        // Partial suits give 0.25 per piece plus a synergy bonus: 1 piece gives 0.25, 2 give 0.55
        // and 3 give 0.85. Only all four slots give 1.0.
        if (pieces == 0) {
            suitProtection = 0f;
        } else if (hasHead && hasChest && hasLegs && hasFeet) {
            suitProtection = 1.0f;
        } else {
            float baseProtection = pieces * 0.25f;

            float synergyBonus = 0f;
            if (pieces >= 3) synergyBonus = 0.10f;
            else if (pieces >= 2) synergyBonus = 0.05f;
            suitProtection = Math.min(0.95f, baseProtection + synergyBonus);
        }


        // Species resistance and suit protection stack multiplicatively
        float totalProtection = 1 - (1 - speciesResistance) * (1 - suitProtection);
        // The clamp covers species resistance values outside [0,1], which the JSON loader stores
        // without checking.
        totalProtection = Math.min(1.0f, Math.max(0.0f, totalProtection));

        // Cached until the next clear, so equipment changes between clears are not seen.
        SUIT_PROTECTION_CACHE.put(playerId, totalProtection);
        return totalProtection;
    }

    /**
     * A config entry for the species path wins. Otherwise three known paths fall back to client
     * config values, and anything else gives 0. Any exception during the lookup also gives 0.
     */
    private static float getPlayerSpeciesRadiationResistance(Player player) {
        try {
            Optional<DragonStateHandler> optionalHandler = DragonStateProvider.getOptional(player);

            if (optionalHandler.isEmpty()) return 0f;

            DragonStateHandler handler = optionalHandler.get();
            if (!handler.isDragon() || handler.species() == null) return 0f;

            Optional<ResourceKey<DragonSpecies>> speciesKey = handler.species().unwrapKey();
            if (speciesKey.isEmpty()) return 0f;

            String speciesPath = speciesKey.get().location().getPath();


            if (SPECIES_RESISTANCE_MAP.containsKey(speciesPath)) {
                return SPECIES_RESISTANCE_MAP.get(speciesPath);
            }


            if (speciesPath.equals("forest_dragon")) {
                return (float) ModConfigClient.forestDragonRadiationResistance;
            }
            // Two species paths share the sea dragon setting.
            if (speciesPath.equals("sea_dragon") || speciesPath.equals("ocean_dragon")) {
                return (float) ModConfigClient.seaDragonRadiationResistance;
            }
            if (speciesPath.equals("cave_dragon")) {
                return (float) ModConfigClient.caveDragonRadiationResistance;
            }

            return 0f;
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * Requires a RadiationSuitItem in each of the four armor slots. Any other item type in any
     * slot fails the check.
     */
    public static boolean isWearingFullRadiationSuit(Player player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof RadiationSuitItem
                && player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof RadiationSuitItem
                && player.getItemBySlot(EquipmentSlot.LEGS).getItem() instanceof RadiationSuitItem
                && player.getItemBySlot(EquipmentSlot.FEET).getItem() instanceof RadiationSuitItem;
    }

    /**
     * Public entry point that forwards directly to NuclearBlastHandler.
     */
    public static void triggerNuclearBlast(ServerPlayer player) {
        NuclearBlastHandler.triggerNuclearBlast(player);
    }

    /**
     * Null is ignored, but duplicates are allowed. A callback added twice runs twice, and remove
     * takes out only one occurrence.
     */
    public static void addCustomRadiationEffect(BiConsumer<Player, Integer> effect) {
        if (effect != null) CUSTOM_EFFECTS.add(effect);
    }

    public static void removeCustomRadiationEffect(BiConsumer<Player, Integer> effect) {
        CUSTOM_EFFECTS.remove(effect);
    }

    /**
     * Each callback runs in its own try/catch, so one that throws is logged and the rest still
     * run.
     */
    public static void applyCustomEffects(Player player, int radiationLevel) {
        for (BiConsumer<Player, Integer> effect : CUSTOM_EFFECTS) {
            try {
                effect.accept(player, radiationLevel);
            } catch (Exception e) {
                Pu_Dragon.LOGGER.error("Custom effect error", e);
            }
        }
    }

    /**
     * Returns a read-only view backed by the live set, so blocks added later show up in it.
     */
    public static Set<Block> getRadioactiveBlocks() {
        return Collections.unmodifiableSet(RADIOACTIVE_BLOCKS);
    }

    /**
     * Returns a read-only view backed by the live set, so items added later show up in it.
     */
    public static Set<Item> getRadioactiveItems() {
        return Collections.unmodifiableSet(RADIOACTIVE_ITEMS);
    }

    /**
     * On login the player is granted flight, their caches are cleared, and the "pu_dragon" tag is
     * brought in line with their current species. Chunk radiation tracking is reset, and
     * transition and landing state are forgotten.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            tryGrantFlight(sp);
            clearCache(sp.getUUID());


            // Removes modifiers and the tag that may remain from an earlier session as a plutonium
            // dragon.
            if (!isPlutoniumDragon(sp)) {

                SkillEffectHandler.removeAllPlutoniumModifiers(sp);
                sp.removeTag("pu_dragon");


                Pu_Dragon.LOGGER.debug("登录时清理非钚龙玩家的残留效果: {}", sp.getName().getString());
            } else {

                sp.addTag("pu_dragon");
            }
            RadiationChunkHandler.resetPlayerState(sp.getUUID());


            // With the entry removed, the first tick reads wasPlutonium as false, so a plutonium
            // dragon goes through the add-tag branch again.
            WAS_PLUTONIUM.remove(sp.getUUID());
            WAS_FLYING.remove(sp.getUUID());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer sp)) return;

        tryGrantFlight(sp);

        // Keyed to each player's own tickCount, so players clear at different times. At 20 ticks
        // per second this is every 10 seconds.
        if (player.tickCount % 200 == 0) clearCache(player.getUUID());

        applyRadiationBoost(sp);
        handleQuantumizedState(sp);
        handleDecayZoneSpawn(sp);


        handleSkillTags(sp);


        UUID playerId = sp.getUUID();
        boolean isPlutonium = isPlutoniumDragon(sp);
        // A player with no entry, such as one who just logged in, is treated as not having been a
        // plutonium dragon.
        Boolean wasPlutonium = WAS_PLUTONIUM.get(playerId);
        if (wasPlutonium == null) wasPlutonium = false;

        // Changing from plutonium to something else triggers a full cleanup. Changing the other
        // way adds the tag, and no change just records the current state.
        if (wasPlutonium && !isPlutonium) {

            Pu_Dragon.LOGGER.info("玩家 {} 不再是钚龙，清理所有钚龙效果", sp.getName().getString());


            SkillEffectHandler.removeAllPlutoniumModifiers(sp);


            sp.removeTag("pu_dragon");


            clearCache(playerId);


            // Removing the entry reads the same as false on the next tick.
            WAS_PLUTONIUM.remove(playerId);


        } else if (!wasPlutonium && isPlutonium) {

            sp.addTag("pu_dragon");
            WAS_PLUTONIUM.put(playerId, true);

        } else {

            WAS_PLUTONIUM.put(playerId, isPlutonium);
        }

        // The flight damage and landing blast logic below applies only to plutonium dragons, and
        // only when high-speed damage is enabled in config.
        if (isPlutonium && ModConfig.highSpeedDamageEnabled) {
            boolean isFly = ServerFlightHandler.isFlying(sp);

            if (isFly) {
                Vec3 vel = sp.getDeltaMovement();
                double speed = vel.length();
                double verticalSpeed = Math.abs(vel.y);


                // Example with threshold 1.0, multiplier 10 and radius 4: a speed of 1.5 gives an
                // excess of 0.5 and damage 5, so a target 2 blocks away takes 5 × (1 - 2/4) = 2.5.
                // This runs only on ticks that are multiples of the interval.
                if (speed > ModConfig.highSpeedDamageThreshold && sp.tickCount % ModConfig.highSpeedDamageInterval == 0) {
                    double excessSpeed = speed - ModConfig.highSpeedDamageThreshold;
                    double damage = excessSpeed * ModConfig.highSpeedDamageMultiplier;
                    double radius = ModConfig.highSpeedDamageRadius;

                    // The search box is a cube around the block position. The distance check below
                    // narrows it to a sphere, and a target exactly at the radius is hit for 0.
                    AABB area = new AABB(sp.blockPosition()).inflate(radius);
                    List<LivingEntity> entities = sp.level().getEntitiesOfClass(LivingEntity.class, area,
                            e -> e != sp && e.isAlive() && !(e instanceof Player p && p.isCreative()));

                    for (LivingEntity target : entities) {
                        double dist = target.distanceTo(sp);
                        if (dist <= radius) {
                            float dmg = (float) (damage * (1.0 - dist / radius));
                            target.hurt(sp.damageSources().mobAttack(sp), dmg);
                            // Sets fire for 60 ticks, which is 3 seconds at 20 ticks per second.
                            target.setRemainingFireTicks(60);
                            if (sp.level() instanceof ServerLevel sl) {
                                sl.sendParticles(ModParticles.RADIATION_BURST.get(),
                                        target.getX(), target.getY() + 0.5, target.getZ(), 3, 0.2, 0.2, 0.2, 0.02);
                            }
                        }
                    }
                }


                // Each flying tick records whether it was above the vertical threshold; landing
                // stops the motion, so the blast reads the last airborne tick. WAS_FLYING is only
                // written for plutonium dragons with high-speed damage enabled.
                WAS_FLYING.put(playerId, ModConfig.nuclearCollisionEnabled && verticalSpeed > ModConfig.nuclearCollisionSpeedThreshold);
            } else {
                // The blast needs the last flying tick to have been fast and the player now on
                // the ground.
                if (WAS_FLYING.getOrDefault(playerId, false) && sp.onGround()) {
                    // Each landing that meets the condition fires the blast once, together with an
                    // explosion particle.
                    NuclearBlastHandler.triggerNuclearBlast(sp);
                    if (sp.level() instanceof ServerLevel sl) {
                        sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, sp.getX(), sp.getY() + 0.5, sp.getZ(), 1, 0, 0, 0, 0);
                    }
                }

                // Cleared on every non-flying tick, so the blast cannot repeat. If flight stops
                // while still in the air, the flag clears and no blast follows.
                WAS_FLYING.put(playerId, false);
            }
        }
    }

    /**
     * Each tag is a one-shot request. It is removed before the check, so a request made while the
     * effect is already active is dropped rather than deferred.
     */
    private static void handleSkillTags(ServerPlayer sp) {
        if (sp.getTags().contains("pu_dragon_laser_guidance")) {
            sp.removeTag("pu_dragon_laser_guidance");
            if (!sp.hasEffect(ModEffects.laserGuidanceHolder())) {
                SkillEffectHandler.triggerLaserGuidance(sp);
                Pu_Dragon.LOGGER.info("激光制导已触发: {}", sp.getName().getString());
            }
        }
        if (sp.getTags().contains("pu_dragon_gravity_compression")) {
            sp.removeTag("pu_dragon_gravity_compression");
            if (!sp.hasEffect(ModEffects.gravityCompressionHolder())) {
                SkillEffectHandler.triggerGravityCompression(sp);
                Pu_Dragon.LOGGER.info("引力压迫已触发: {}", sp.getName().getString());
            }
        }
    }

    /**
     * The tag is consumed before spawning, so one request spawns one zone. The level comes from
     * the player's "decay_nova" ability, and defaults to 1 if magic data or the ability is missing
     * or the level is below 1.
     */
    private static void handleDecayZoneSpawn(ServerPlayer sp) {
        if (!sp.getTags().contains("pu_dragon_spawn_decay_zone")) return;
        sp.removeTag("pu_dragon_spawn_decay_zone");


        int abilityLevel = 1;
        MagicData magic = MagicData.getData(sp);
        if (magic != null) {
            ResourceKey<DragonAbility> key = DragonAbilities.key(Pu_Dragon.res("decay_nova"));
            DragonAbilityInstance abilityInstance = magic.getAbility(key);
            if (abilityInstance != null) {
                abilityLevel = Math.max(1, abilityInstance.level());
            }
        }
        AbilityEffectHandler.spawnDecayZone((ServerLevel) sp.level(), sp.position(), abilityLevel);
        Pu_Dragon.LOGGER.info("衰变新星残留辐射区已生成 (等级{}) 在 {}", abilityLevel, sp.blockPosition());
    }

    /**
     * While quantumized, vanilla flight and noPhysics are forced every tick, and markers refresh
     * every 20 ticks. On the first tick after the effect ends, what it forced is undone.
     */
    private static void handleQuantumizedState(ServerPlayer player) {
        if (player.hasEffect(ModEffects.quantumizedHolder())) {
            WAS_QUANTUMIZED.add(player.getUUID());
            if (!player.getAbilities().mayfly) player.getAbilities().mayfly = true;
            if (!player.getAbilities().flying) player.getAbilities().flying = true;
            // Sends the changed abilities to the client. Without this, the client would not know
            // it may fly.
            player.onUpdateAbilities();
            // Set every tick, which lets the player pass through blocks for as long as the effect
            // lasts.
            player.noPhysics = true;
            // Markers are resent every 20 ticks rather than every tick, which limits the block
            // scans and network traffic.
            if (player.tickCount % 20 == 0) {
                sendQuantumHighlight(player);
                sendRadiationChunkMarkers(player);
            }
        } else if (WAS_QUANTUMIZED.remove(player.getUUID())) {
            // For a non-creative, non-spectator player, vanilla flight is turned off and flying
            // speed reset to the default 0.05; creative and spectator players keep theirs.
            if (!player.getAbilities().instabuild && !player.isSpectator()) {
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
                player.getAbilities().setFlyingSpeed(0.05f);
                player.onUpdateAbilities();
            }
            player.noPhysics = false;
            // The flags the effect set are cleared.
            if (player.isInvisible()) player.setInvisible(false);
            if (player.isInvulnerable()) player.setInvulnerable(false);
            if (player.isSilent()) player.setSilent(false);
            // Removes the armor modifier by its fixed id. If the modifier is absent, the removal
            // has no effect.
            AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
            if (armor != null)
                armor.removeModifier(ResourceLocation.fromNamespaceAndPath("pu_dragon", "quantum_armor_removal"));
        }
    }

    /**
     * Scans a cube of side 49 around the player three times: for container block entities, for
     * ores and for radioactive blocks. Entries are tagged 0 for non-player entities, 1 for
     * containers, 2 for ores, 3 for players, 4 for radioactive blocks and 5 for the locked target.
     */
    private static void sendQuantumHighlight(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        List<HighlightPayload.HighlightEntry> entries = new ArrayList<>();
        double r = 24.0;
        BlockPos center = player.blockPosition();


        // The locked target comes from TargetTrackingHandler. It is left out of the general entity
        // list and appended last with its own name and color.
        LivingEntity lockedTarget = TargetTrackingHandler.getTargetEntity(player);
        UUID lockedUUID = lockedTarget != null ? lockedTarget.getUUID() : null;

        // A cube rather than a sphere, so entities in the corners up to about 41 blocks away are
        // included.
        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, new AABB(center).inflate(r), e -> e != player && e.isAlive());
        for (LivingEntity e : entities) {

            // The locked target is added separately with its own highlight type
            if (lockedUUID != null && e.getUUID().equals(lockedUUID)) continue;
            Vec3 pos = e.position();
            if (e instanceof Player p) entries.add(new HighlightPayload.HighlightEntry(pos.x, pos.y, pos.z, 3, p.getDisplayName().getString()));
            else entries.add(new HighlightPayload.HighlightEntry(pos.x, pos.y, pos.z, 0));
        }
        BlockPos.betweenClosedStream(center.offset(-(int)r, -(int)r, -(int)r), center.offset((int)r, (int)r, (int)r)).forEach(bp -> {
            BlockEntity be = level.getBlockEntity(bp);
            if (be != null && (be instanceof ChestBlockEntity || be instanceof BarrelBlockEntity || be instanceof ShulkerBoxBlockEntity || be instanceof EnderChestBlockEntity || be instanceof HopperBlockEntity || be instanceof FurnaceBlockEntity)) {
                entries.add(new HighlightPayload.HighlightEntry(bp.getX(), bp.getY(), bp.getZ(), 1));
            }
        });
        // A uranium or radiation ore is in both isOre and the radioactive set, so it gets one
        // entry of type 2 here and another of type 4 in the next pass.
        BlockPos.betweenClosedStream(center.offset(-(int)r, -(int)r, -(int)r), center.offset((int)r, (int)r, (int)r)).forEach(bp -> {
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(bp);
            Block block = state.getBlock();
            if (isOre(block)) entries.add(new HighlightPayload.HighlightEntry(bp.getX(), bp.getY(), bp.getZ(), 2));
        });
        BlockPos.betweenClosedStream(center.offset(-(int)r, -(int)r, -(int)r), center.offset((int)r, (int)r, (int)r)).forEach(bp -> {
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(bp);
            Block block = state.getBlock();
            if (isRadioactiveBlock(block)) entries.add(new HighlightPayload.HighlightEntry(bp.getX(), bp.getY(), bp.getZ(), 4));
        });

        if (lockedTarget != null && lockedTarget.isAlive()) {
            Vec3 pos = lockedTarget.position();
            // Prefers the custom name, otherwise uses the entity type's description.
            String name = lockedTarget.hasCustomName() ? lockedTarget.getCustomName().getString() : lockedTarget.getType().getDescription().getString();
            var targetData = TargetTrackingHandler.getTargetData(player);
            // A fixed fallback color is used when the tracker has no data for this player.
            int lockColor = (targetData != null) ? targetData.highlightColor() : 0xFFFF4444;
            entries.add(new HighlightPayload.HighlightEntry(pos.x, pos.y, pos.z, 5, name, lockColor));
        }
        // An empty list sends nothing.
        if (!entries.isEmpty()) {
            ModNetwork.sendHighlightData(player, entries);
        }
    }

    /**
     * Sends up to 8 radiated chunks, nearest first, to the player. Example: a player at block
     * x=35, z=-20 is in chunk (2, -2), because the arithmetic shift rounds toward negative
     * infinity.
     */
    private static void sendRadiationChunkMarkers(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        RadiationWorldData data = RadiationWorldData.get(level);
        Map<Long, Integer> allChunks = data.getAllChunkData();
        if (allChunks.isEmpty()) return;


        int playerChunkX = player.blockPosition().getX() >> 4;
        int playerChunkZ = player.blockPosition().getZ() >> 4;


        List<RadiationChunkHighlightPayload.ChunkEntry> entries = new ArrayList<>();

        // Chunk keys pack X in the high 32 bits and Z in the low 32 bits
        allChunks.forEach((key, radiation) -> {
            // The high half gives X. The masked low half cast to int gives a signed Z, so a stored
            // -1 comes back as -1.
            int cx = (int)(key >> 32);
            int cz = (int)(key & 0xFFFFFFFFL);
            entries.add(new RadiationChunkHighlightPayload.ChunkEntry(cx, cz, radiation));
        });


        // Nearest chunks first (Manhattan distance)
        entries.sort((a, b) -> {
            int da = Math.abs(a.chunkX() - playerChunkX) + Math.abs(a.chunkZ() - playerChunkZ);
            int db = Math.abs(b.chunkX() - playerChunkX) + Math.abs(b.chunkZ() - playerChunkZ);
            return Integer.compare(da, db);
        });


        // subList is a view of the sorted list holding its first 8 entries. Chunks at equal
        // distance keep their map iteration order.
        int MAX_MARKED = 8;
        List<RadiationChunkHighlightPayload.ChunkEntry> limited;
        if (entries.size() > MAX_MARKED) {
            limited = entries.subList(0, MAX_MARKED);
        } else {
            limited = entries;
        }

        if (!limited.isEmpty()) {
            ModNetwork.sendRadiationChunkHighlight(player, limited);
        }
    }
    /**
     * Lists vanilla overworld and nether ores plus the mod's three ore blocks. The comparison is
     * by block identity, so any other ore returns false.
     */
    private static boolean isOre(Block block) {
        return block == Blocks.COAL_ORE || block == Blocks.DEEPSLATE_COAL_ORE
                || block == Blocks.IRON_ORE || block == Blocks.DEEPSLATE_IRON_ORE
                || block == Blocks.GOLD_ORE || block == Blocks.DEEPSLATE_GOLD_ORE
                || block == Blocks.REDSTONE_ORE || block == Blocks.DEEPSLATE_REDSTONE_ORE
                || block == Blocks.LAPIS_ORE || block == Blocks.DEEPSLATE_LAPIS_ORE
                || block == Blocks.DIAMOND_ORE || block == Blocks.DEEPSLATE_DIAMOND_ORE
                || block == Blocks.EMERALD_ORE || block == Blocks.DEEPSLATE_EMERALD_ORE
                || block == Blocks.NETHER_QUARTZ_ORE || block == Blocks.NETHER_GOLD_ORE
                || block == Blocks.ANCIENT_DEBRIS
                || block == ModBlocks.URANIUM_ORE.get() || block == ModBlocks.DEEPSLATE_URANIUM_ORE.get()
                || block == ModBlocks.RADIATION_ORE.get();
    }

    /**
     * Entering the radiation dimension awards every remaining criterion of the
     * "enter_radiation_world" advancement. If that advancement is not loaded, nothing is awarded.
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getTo() == ModDimensions.RADIATION_LEVEL && event.getEntity() instanceof ServerPlayer sp) {
            AdvancementHolder adv = sp.server.getAdvancements().get(Pu_Dragon.res("enter_radiation_world"));
            if (adv != null) {
                for (String criterion : sp.getAdvancements().getOrStartProgress(adv).getRemainingCriteria())
                    sp.getAdvancements().award(adv, criterion);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // Caches are dropped, boost modifiers are removed and the tag is cleared, so nothing
        // carries over to the next session.
        clearCache(id);
        removeRadiationBoost(event.getEntity());
        event.getEntity().removeTag("pu_dragon");


        // Removes the player's transition and landing state, the same entries the login handler
        // removes.
        WAS_PLUTONIUM.remove(id);
        WAS_FLYING.remove(id);
    }

    private static void clearCache(UUID id) {
        SUIT_PROTECTION_CACHE.remove(id);
        GROWTH_REDUCTION_CACHE.remove(id);
        DECAY_BOOST_CACHE.remove(id);
    }

    /**
     * Public twin of clearCache, for callers outside this class. It drops the same three entries
     * so the next lookups recompute.
     */
    public static void clearProtectionCache(UUID playerId) {
        SUIT_PROTECTION_CACHE.remove(playerId);
        GROWTH_REDUCTION_CACHE.remove(playerId);
        DECAY_BOOST_CACHE.remove(playerId);
    }

    /**
     * Runs on login and on every tick, but only writes and syncs when flight is off. After the
     * first grant, later calls send nothing. Disabling the config stops new grants but does not
     * take flight away.
     */
    private static void tryGrantFlight(ServerPlayer sp) {
        if (!ModConfig.flightEnabledNewborn) return;
        DragonStateProvider.getOptional(sp).ifPresent(handler -> {
            if (handler.isDragon() && isPlutoniumDragon(handler)) {
                FlightData flightData = FlightData.getData(sp);
                if (flightData != null && !flightData.hasFlight) {
                    flightData.hasFlight = true;
                    flightData.sync(sp);
                }
            }
        });
    }

    /**
     * Boosts scale with min(1, level/100). At level 50 the player gets +20% attack and +15% speed
     * on base values, +4 armor, +2 toughness, and 1 health every 20 ticks. At level 10 the
     * multiplier is 0.1, which does not exceed 0.1, so there is no healing.
     */
    private static void applyRadiationBoost(ServerPlayer player) {
        if (!isPlutoniumDragon(player)) {
            removeRadiationBoost(player);
            return;
        }
        int level = RadiationManager.getRadiationLevel(player);
        if (level <= 0) {
            removeRadiationBoost(player);
            return;
        }
        float multiplier = Math.min(1.0f, level / 100.0f);
        applyMod(player, Attributes.ATTACK_DAMAGE, RADIATION_BOOST_ATTACK, multiplier * 0.4, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        applyMod(player, Attributes.MOVEMENT_SPEED, RADIATION_BOOST_SPEED, multiplier * 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        applyMod(player, Attributes.ARMOR, RADIATION_BOOST_ARMOR, multiplier * 8.0f, AttributeModifier.Operation.ADD_VALUE);
        applyMod(player, Attributes.ARMOR_TOUGHNESS, RADIATION_BOOST_TOUGHNESS, multiplier * 4.0f, AttributeModifier.Operation.ADD_VALUE);
        if (player.tickCount % 20 == 0 && multiplier > 0.1f) player.heal(multiplier * 2.0f);
    }

    /**
     * Only server players are touched, and each attribute is null-checked. Removing a modifier
     * that is not present has no effect, so this is called freely every tick.
     */
    public static void removeRadiationBoost(Player player) {
        if (player instanceof ServerPlayer sp) {
            if (sp.getAttribute(Attributes.ATTACK_DAMAGE) != null)
                sp.getAttribute(Attributes.ATTACK_DAMAGE).removeModifier(RADIATION_BOOST_ATTACK);
            if (sp.getAttribute(Attributes.MOVEMENT_SPEED) != null)
                sp.getAttribute(Attributes.MOVEMENT_SPEED).removeModifier(RADIATION_BOOST_SPEED);
            if (sp.getAttribute(Attributes.ARMOR) != null)
                sp.getAttribute(Attributes.ARMOR).removeModifier(RADIATION_BOOST_ARMOR);
            if (sp.getAttribute(Attributes.ARMOR_TOUGHNESS) != null)
                sp.getAttribute(Attributes.ARMOR_TOUGHNESS).removeModifier(RADIATION_BOOST_TOUGHNESS);
        }
    }

    /**
     * Remove-then-add lets the value change each tick under the same id. A value at or below 0.001
     * leaves the modifier removed.
     */
    private static void applyMod(ServerPlayer player, Holder<Attribute> attr, ResourceLocation id, double value, AttributeModifier.Operation op) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        inst.removeModifier(id);
        // Transient modifiers are not written to the player's save data.
        if (value > 0.001) inst.addTransientModifier(new AttributeModifier(id, value, op));
    }

    /**
     * Stores each dimension's rotating start index into its player list.
     */
    private static final Map<ResourceKey<Level>, Integer> LEVEL_TICK_PLAYER_OFFSETS = new ConcurrentHashMap<>();
    /**
     * Caps the number of players checked in one pass, which spreads scanning cost over several
     * checks.
     */
    private static final int MAX_PLAYERS_PER_TICK = 10;

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        Level level = event.getLevel();
        if (!ModConfig.radiationDamageEnabled) return;

        // An interval of 0 or less is treated as 1, which avoids a modulo by zero.
        int interval = Math.max(1, ModConfig.radiationCheckInterval);
        if (level.getGameTime() % interval != 0L) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Players are processed in batches, rotating the start index each check
        List<ServerPlayer> players = serverLevel.players();
        int totalPlayers = players.size();
        int levelTickPlayerOffset = LEVEL_TICK_PLAYER_OFFSETS.getOrDefault(level.dimension(), 0);
        // Example with 25 players: the offsets go 0, 10, 20, 5, 15 and back to 0. At offset 20
        // only players 20 to 24 are processed, since endIdx stops at the list size. If players
        // leave, the modulo keeps startIdx in range.
        int startIdx = levelTickPlayerOffset % Math.max(1, totalPlayers);
        int endIdx = Math.min(startIdx + MAX_PLAYERS_PER_TICK, totalPlayers);

        // Because of the earlier interval return, environmental damage fires only on game times
        // that are multiples of both 20 and the check interval.
        if (level.dimension() == ModDimensions.RADIATION_LEVEL && level.getGameTime() % 20L == 0L) {
            // The configured base value is spread over 20. Values of 0.01 or less are skipped.
            float envDamage = ModConfig.radiationBaseEnv / 20.0f;
            if (envDamage > 0.01f) {
                double radius = Math.max(1.0, ModConfig.radiationDamageRadius);
                for (int i = startIdx; i < endIdx; i++) {
                    Player source = players.get(i);
                    if (source.isRemoved() || !source.isAlive()) continue;
                    // Covers other players as well as mobs, but not the source itself. An entity
                    // near two batched players is picked up once per source.
                    List<LivingEntity> entities = serverLevel.getEntitiesOfClass(LivingEntity.class,
                            source.getBoundingBox().inflate(radius),
                            entity -> entity.isAlive() && entity != source && shouldTakeRadiationDamage(entity));
                    for (LivingEntity entity : entities) {
                        float actualDamage = applyEntityRadiationConfig(entity, envDamage);
                        if (actualDamage > 0) entity.hurt(serverLevel.damageSources().magic(), actualDamage);
                    }
                }
            }
        }

        if (!ModConfig.radiationDamageEnabled) return;

        for (int i = startIdx; i < endIdx; i++) {
            Player player = players.get(i);
            if (player.isRemoved() || !player.isAlive()) continue;

            BlockPos pos = player.blockPosition();
            // Both parts are recomputed on every check, with no caching.
            double blockDamage = scanBlockRadiation(serverLevel, pos);
            double invDamage = scanInventoryRadiation(player);


            // A plutonium dragon emits nothing, though it may still appear in this check's entity
            // damage lists.
            if (isPlutoniumDragon(player)) {

                blockDamage = 0;
                invDamage = 0;
            } else {

                int radLevel = RadiationManager.getRadiationLevel(player);
                int suitPieces = countSuitPieces(player);
                // Block damage counts only for players at radiation level 80 or above who wear
                // fewer than two suit pieces. Inventory damage is kept in every case.
                if (radLevel < 80 || suitPieces >= 2) {
                    blockDamage = 0;
                }


                float protection = getRadiationProtection(player);
                blockDamage *= (1 - protection);
                invDamage *= (1 - protection);
            }

            // The sum is capped per check, and totals of 0.01 or less end processing for this
            // player.
            double totalDamage = Math.min(blockDamage + invDamage, ModConfig.radiationMaxDamagePerTick);
            if (totalDamage <= 0.01) continue;

            double radius = Math.max(1.0, ModConfig.radiationDamageRadius);
            // Nothing excludes the player, so an exposed non-dragon player is in their own list at
            // distance 0 and takes the full capped damage.
            List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class,
                    new AABB(pos).inflate(radius),
                    entity -> entity.isAlive() && shouldTakeRadiationDamage(entity));

            for (LivingEntity entity : targets) {
                double distance = entity.distanceTo(player);
                // Linear falloff: with total 1.0 and radius 5, an entity 2 blocks away gets 0.6.
                // Entities in the cube corners beyond the radius get 0, and any base damage of 0.1
                // or less is skipped.
                double falloff = Math.max(0.0, 1.0 - distance / radius);
                float baseDamage = (float) (totalDamage * falloff);
                if (baseDamage <= 0.1f) continue;
                float actualDamage = applyEntityRadiationConfig(entity, baseDamage);
                if (actualDamage > 0) entity.hurt(serverLevel.damageSources().magic(), actualDamage);
            }
        }

        // Each level keeps its own offset, so a level with few players does not reset a busy one.
        if (totalPlayers > MAX_PLAYERS_PER_TICK) {
            // Example: 25 players at offset 20 give (20 + 10) % 25 = 5 for the next check. At 10
            // players or fewer, everyone is processed from 0 each time.
            LEVEL_TICK_PLAYER_OFFSETS.put(level.dimension(), (levelTickPlayerOffset + MAX_PLAYERS_PER_TICK) % totalPlayers);
        } else {
            LEVEL_TICK_PLAYER_OFFSETS.put(level.dimension(), 0);
        }
    }

    /**
     * Immunity returns 0. Otherwise damage is scaled by (1 - resistance) and then by the
     * multiplier, so resistance 0.25 and multiplier 2 turn 1.0 into 1.5.
     */
    private static float applyEntityRadiationConfig(LivingEntity entity, float baseDamage) {
        EntityType<?> type = entity.getType();
        if (isEntityRadiationImmune(type)) return 0;
        float resistance = getEntityRadiationResistance(type);
        float multiplier = getEntityRadiationDamageMultiplier(type);
        return baseDamage * (1 - resistance) * multiplier;
    }

    /**
     * Returns 0.08 per suit piece, plus 0.15 for a full suit or 0.08 for three pieces, plus a
     * variance of ±0.03, capped at 0.8. Four pieces give 0.47 ± 0.03, and one piece stays between
     * 0.05 and 0.11.
     */
    public static float getRadiationGrowthReduction(Player player) {
        UUID playerId = player.getUUID();
        Float cached = GROWTH_REDUCTION_CACHE.get(playerId);
        if (cached != null) return cached;
        int suitPieces = countSuitPieces(player);
        if (suitPieces == 0) {
            GROWTH_REDUCTION_CACHE.put(playerId, 0f);
            return 0f;
        }
        boolean fullSuit = isWearingFullRadiationSuit(player);
        float baseReduction = suitPieces * 0.08f;
        float synergyBonus = fullSuit ? 0.15f : (suitPieces >= 3 ? 0.08f : 0f);
        // Deterministic per-player variance seeded from the UUID and piece count
        float variance = (new Random(playerId.hashCode() + suitPieces + 100).nextFloat() - 0.5f) * 0.06f;
        float total = Math.min(0.8f, baseReduction + synergyBonus + variance);
        GROWTH_REDUCTION_CACHE.put(playerId, total);
        return total;
    }

    /**
     * Returns 0.05 per suit piece, plus 0.1 for a full suit or 0.05 for three pieces, capped at
     * 0.5. This gives 0.05, 0.1, 0.2 and 0.3 for one to four pieces.
     */
    public static float getRadiationDecayBoost(Player player) {
        UUID playerId = player.getUUID();
        Float cached = DECAY_BOOST_CACHE.get(playerId);
        if (cached != null) return cached;
        int suitPieces = countSuitPieces(player);
        if (suitPieces == 0) {
            DECAY_BOOST_CACHE.put(playerId, 0f);
            return 0f;
        }
        boolean fullSuit = isWearingFullRadiationSuit(player);
        float baseBoost = suitPieces * 0.05f;
        float synergyBonus = fullSuit ? 0.1f : (suitPieces >= 3 ? 0.05f : 0f);
        float total = Math.min(0.5f, baseBoost + synergyBonus);
        DECAY_BOOST_CACHE.put(playerId, total);
        return total;
    }

    /**
     * Counts armor slots holding a RadiationSuitItem, from 0 to 4.
     */
    private static int countSuitPieces(Player player) {
        int count = 0;
        if (player.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof RadiationSuitItem) count++;
        if (player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof RadiationSuitItem) count++;
        if (player.getItemBySlot(EquipmentSlot.LEGS).getItem() instanceof RadiationSuitItem) count++;
        if (player.getItemBySlot(EquipmentSlot.FEET).getItem() instanceof RadiationSuitItem) count++;
        return count;
    }

    /**
     * Scans a cube of side 2r+1 but counts only blocks within Euclidean distance r, where r is the
     * ceiled config radius. Example with r=3 and base 0.5: a block 1 away adds 0.5 × 2/3 ≈ 0.333,
     * and one exactly 3 away adds 0. Chunk radiation then adds 5% of its value.
     */
    private static double scanBlockRadiation(ServerLevel level, BlockPos center) {
        if (!ModConfig.radiationDamageEnabled) return 0;
        double total = 0;
        int radius = (int) Math.ceil(ModConfig.radiationBlockScanRadius);
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++)
            for (int y = -radius; y <= radius; y++)
                for (int z = -radius; z <= radius; z++) {
                    mutable.set(center.getX() + x, center.getY() + y, center.getZ() + z);
                    Block block = level.getBlockState(mutable).getBlock();
                    if (isRadioactiveBlock(block)) {
                        double dist = Math.sqrt(x * x + y * y + z * z);
                        if (dist <= radius) total += ModConfig.radiationBaseBlockDamage * (1 - dist / radius);
                    }
                }
        RadiationWorldData worldData = RadiationWorldData.get(level);
        double chunkRadiation = worldData.getChunkRadiation(center);
        // Chunk radiation counts even where there are no radioactive blocks. A chunk value of 40
        // adds 2.0.
        total += chunkRadiation * 0.05;
        return total;
    }

    /**
     * Walks every slot of the inventory container, summing value × count / 100. Example: 32 raw
     * uranium at value 2 give 0.64.
     */
    private static double scanInventoryRadiation(Player player) {
        if (!ModConfig.radiationDamageEnabled) return 0;
        double total = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                int radValue = getRadiationValue(stack.getItem());
                if (radValue > 0) total += (radValue * stack.getCount()) / 100.0;
            }
        }
        return total;
    }

    /**
     * Scales the damage-per-check figure by 100 and rounds it for integer reporting, so 0.333
     * becomes 33. A client-side level returns 0.
     */
    public static int scanBlockRadiationForPlayer(Player player) {
        if (player.level() instanceof ServerLevel sl) {
            return (int) Math.round(scanBlockRadiation(sl, player.blockPosition()) * 100);
        }
        return 0;
    }

    /**
     * Same ×100 rounding as the block figure, for the inventory part.
     */
    public static int scanInventoryRadiationForPlayer(Player player) {
        return (int) Math.round(scanInventoryRadiation(player) * 100);
    }

    /**
     * Any living non-player entity qualifies. Players are excluded when player radiation is
     * disabled, when they are in creative or spectator mode, or when they are plutonium dragons.
     */
    private static boolean shouldTakeRadiationDamage(LivingEntity entity) {
        if (entity.isRemoved() || !entity.isAlive()) return false;
        if (entity instanceof Player player) {
            if (!ModConfig.radiationAffectsPlayers) return false;
            if (player.isCreative() || player.isSpectator()) return false;
            if (isPlutoniumDragon(player)) return false;
        }
        return true;
    }

    /**
     * A null species, or a holder with no key, counts as false.
     */
    private static boolean isPlutoniumDragon(DragonStateHandler handler) {
        return handler.species() != null &&
                handler.species().unwrapKey()
                        .map(key -> PLUTONIUM_DRAGON_ID.equals(key.location()))
                        .orElse(false);
    }

    /**
     * Delegates to RadiationManager.getRadiationLevel with no extra logic.
     */
    public static int getRadiationLevel(Player player) {
        return RadiationManager.getRadiationLevel(player);
    }
}
