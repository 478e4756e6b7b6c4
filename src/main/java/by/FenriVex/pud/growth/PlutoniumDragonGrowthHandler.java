/*
 * Grants a dragon-species growth bonus on the server: on every player tick, a player whose dragon
 * species key equals plutonium_dragon gets a tier from 0 to 3, taken from their growth and the
 * configured thresholds. The tier picks one value from each of seven bonus arrays, and those
 * values become transient attribute modifiers. A "level_N" marker in the player's persistent data,
 * together with a check of the live modifier amounts, lets most ticks return early. Modifiers are
 * rebuilt when the tier changes or the modifiers drift. The clone handler carries the marker to
 * the new entity, and leaving the species strips the modifiers once. loadBonusesFromConfig
 * replaces the active arrays, which start as copies of the defaults.
 */
package by.FenriVex.pud.growth;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.config.ModConfig;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateHandler;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.registry.DSAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "pu_dragon")
public class PlutoniumDragonGrowthHandler {

    /**
     * Compared in isPlutoniumDragon with the location of the species' registry key.
     */
    private static final ResourceLocation PLUTONIUM_DRAGON_ID = Pu_Dragon.res("plutonium_dragon");

    /**
     * Each id is used both to add and to remove, so each attribute carries at most one growth
     * modifier per id from this handler.
     */
    private static final ResourceLocation
            SPEED_MOD_ID = Pu_Dragon.res("growth_speed"),
            FLIGHT_SPEED_MOD_ID = Pu_Dragon.res("growth_flight_speed"),
            ARMOR_MOD_ID = Pu_Dragon.res("growth_armor"),
            ARMOR_TOUGH_MOD_ID = Pu_Dragon.res("growth_armor_toughness"),
            REACH_MOD_ID = Pu_Dragon.res("growth_reach"),
            KNOCKBACK_MOD_ID = Pu_Dragon.res("growth_knockback"),
            PENALTY_RESIST_MOD_ID = Pu_Dragon.res("growth_penalty_resist");

    /** Ключ в persistent data игрока для последнего применённого тира. */
    private static final String LAST_LEVEL_KEY = "pu_dragon_last_growth_level";

    // Значения по умолчанию для бонусов. Также действуют как нижняя граница — конфиг не может их уменьшить.
    private static final double[]
            DEFAULT_SPEED_BONUSES = { 0.0, 0.10, 0.22, 0.38 },
            DEFAULT_FLIGHT_SPEED_BONUSES = { 0.0, 0.12, 0.25, 0.42 },
            DEFAULT_ARMOR_BONUSES = { 0.0, 3.0, 7.0, 12.0 },
            DEFAULT_ARMOR_TOUGH_BONUSES = { 0.0, 1.5, 4.0, 7.0 },
            DEFAULT_REACH_BONUSES = { 0.0, 0.5, 1.2, 2.0 },
            DEFAULT_KNOCKBACK_BONUSES = { 0.0, 0.25, 0.50, 0.80 },
            DEFAULT_PENALTY_RESIST_BONUSES = { 0.0, 0.20, 0.40, 0.65 };

    // Активные значения бонусов — заполняются в loadBonusesFromConfig().
    private static double[]
            SPEED_BONUSES = DEFAULT_SPEED_BONUSES.clone(),
            FLIGHT_SPEED_BONUSES = DEFAULT_FLIGHT_SPEED_BONUSES.clone(),
            ARMOR_BONUSES = DEFAULT_ARMOR_BONUSES.clone(),
            ARMOR_TOUGH_BONUSES = DEFAULT_ARMOR_TOUGH_BONUSES.clone(),
            REACH_BONUSES = DEFAULT_REACH_BONUSES.clone(),
            KNOCKBACK_BONUSES = DEFAULT_KNOCKBACK_BONUSES.clone(),
            PENALTY_RESIST_BONUSES = DEFAULT_PENALTY_RESIST_BONUSES.clone();

    // ─────────────────────────────────────────────────────────────────────────
    // Загрузка бонусов из конфига
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Значения читаются из {@link ModConfig} и ограничиваются снизу
     * значениями по умолчанию, чтобы конфиг не мог уменьшить бонусы.
     */
    public static void loadBonusesFromConfig () {
        // Every active array ends up with exactly four entries, indexed by tier 0 to 3. Any
        // changed amount makes modifiersAreApplied fail on each online player's next tick, so new
        // values reach players without further calls.
        SPEED_BONUSES = clampToDefaults(ModConfig.growthSpeedBonuses, DEFAULT_SPEED_BONUSES);
        FLIGHT_SPEED_BONUSES = clampToDefaults(ModConfig.growthFlightSpeedBonuses, DEFAULT_FLIGHT_SPEED_BONUSES);
        ARMOR_BONUSES = clampToDefaults(ModConfig.growthArmorBonuses, DEFAULT_ARMOR_BONUSES);
        ARMOR_TOUGH_BONUSES = clampToDefaults(ModConfig.growthArmorToughBonuses, DEFAULT_ARMOR_TOUGH_BONUSES);
        REACH_BONUSES = clampToDefaults(ModConfig.growthReachBonuses, DEFAULT_REACH_BONUSES);
        KNOCKBACK_BONUSES = clampToDefaults(ModConfig.growthKnockbackBonuses, DEFAULT_KNOCKBACK_BONUSES);
        PENALTY_RESIST_BONUSES = clampToDefaults(ModConfig.growthPenaltyResistBonuses, DEFAULT_PENALTY_RESIST_BONUSES);
    }

    /**
     * Возвращает массив, где каждый элемент из конфига не меньше соответствующего значения по умолчанию.
     * Конфиг не может уменьшить бонусы. Если в конфиге меньше 4 элементов — недостающие добираются из defaults.
     */
    private static double[] clampToDefaults (double[] config, double[] defaults) {
        // Returns a copy, so later code can never alter the DEFAULT arrays through the active
        // ones.
        if (config == null || config.length == 0) return defaults.clone();
        // Fixed at four tiers; config entries past index 3 are ignored.
        double[] result = new double[4];
        for (int i = 0; i < 4; i++) {
            // Example with the speed defaults and config {0.05, 0.30}: i=0 gives max(0.05,
            // 0.0)=0.05, i=1 gives max(0.30, 0.10)=0.30, and i=2 and i=3 fall back to 0.22 and
            // 0.38.
            double configVal = i < config.length ? config[i] : (i < defaults.length ? defaults[i] : 0.0);
            double defaultVal = i < defaults.length ? defaults[i] : 0.0;
            result[i] = Math.max(configVal, defaultVal);
        }
        return result;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Основной обработчик — каждый серверный тик
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Быстрый путь: если тир не изменился и модификаторы правильные — две проверки
     * и return. Тяжёлая работа происходит только при смене тира или потере модификаторов.
     */
    @SubscribeEvent
    public static void onPlayerTick (final PlayerTickEvent.Post event) {
        // Modifiers and persistent data are only changed on the server side.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Players without the dragon capability are not touched at all.
        DragonStateProvider.getOptional(player).ifPresent(dragon -> {
            if (!dragon.isDragon() || !isPlutoniumDragon(dragon)) {
                // A player who left the species loses the growth modifiers once; the saved key
                // marks that they were applied.
                if (player.getPersistentData ().contains (LAST_LEVEL_KEY)) {
                    // Guarded by contains, so players of other species pay only one map lookup per
                    // tick.
                    removeAllModifiers (player);
                    player.getPersistentData ().remove (LAST_LEVEL_KEY);
                }
                return;
            }

            // Narrowed to float before it is compared with the double thresholds.
            float growth = (float) dragon.getGrowth();
            int tier = getGrowthLevel (growth);

            // Быстрый путь: тир тот же И все модификаторы на месте → ничего делать.
            String lastSaved = player.getPersistentData ().getString (LAST_LEVEL_KEY);
            // getString yields an empty string when the key is absent, so a player's first tick
            // never matches the marker and takes the slow path.
            String current = "level_" + tier;
            // The marker alone cannot detect lost or outdated modifiers. Transient modifiers are
            // gone after respawn or relog, and a config reload changes the expected amounts, so
            // the live values are checked as well.
            if (current.equals (lastSaved) && modifiersAreApplied (player, tier)) return;

            // Медленный путь: тир изменился или модификаторы слетели.
            applyStageModifiers (player, tier);
            // Written only after the modifiers are in place, so later ticks can take the fast
            // path.
            player.getPersistentData ().putString (LAST_LEVEL_KEY, current);
        });
    }

    @SubscribeEvent
    public static void onPlayerClone (final PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        // Переносим последний тир стадии на новую сущность игрока.
        String lastSaved = event.getOriginal ().getPersistentData ().getString (LAST_LEVEL_KEY);
        // An empty string means the original entity never had a tier recorded, so nothing is
        // copied.
        if (!lastSaved.isEmpty ()) {
            // Keeping the marker also lets the species-exit branch run its one-time cleanup on the
            // new entity.
            event.getEntity ().getPersistentData ().putString (LAST_LEVEL_KEY, lastSaved);
        }
        // Следующий тик восстановит модификаторы.
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Хелперы
    // ─────────────────────────────────────────────────────────────────────────

    private static int getGrowthLevel (float growth) {
        // Read again on every call, so threshold edits take effect on the next tick. The checks
        // assume the values rise from index 0 to 2.
        double[] thresholds = ModConfig.growthStageThresholds;
        if (thresholds.length >= 3) {
            // ниже thresholds[0] → тир 0; ниже thresholds[1] → тир 1; ниже thresholds[2] → тир 2; иначе → тир 3.
            if (growth < thresholds[0]) return 0;
            else if (growth < thresholds[1]) return 1;
            else if (growth < thresholds[2]) return 2;
            // Example with thresholds {0.3, 0.6, 0.9} and growth 0.6: 0.6 is not below 0.3 or 0.6
            // but is below 0.9, so the tier is 2. A value exactly on a threshold goes to the
            // higher tier.
            return 3;
        }
        // Запасные пороги, если в конфиге меньше трёх значений.
        if (growth < 0.25f) return 0;
        else if (growth < 0.50f) return 1;
        else if (growth < 0.75f) return 2;
        // Example: growth 0.50 fails the 0.50 check and lands in tier 2.
        return 3;
    }

    /** Возвращает ключ языка для отображения названия текущей стадии. */
    public static String getStageNameKey (int tier) {
        // getGrowthLevel yields only 0 to 3; any other value gets the unknown key.
        return switch (tier) {
            case 0 -> "hud.pu_dragon.stage.hatchling";
            case 1 -> "hud.pu_dragon.stage.young";
            case 2 -> "hud.pu_dragon.stage.adolescent";
            case 3 -> "hud.pu_dragon.stage.adult";
            default-> "hud.pu_dragon.stage.unknown";
        };
    }

    private static void applyStageModifiers (ServerPlayer player, int tier) {
        // Clears every growth id from every listed attribute before the new set is added.
        removeAllModifiers (player);
        // ADD_MULTIPLIED_BASE adds a fraction of the base value (0.22 means +22% of base speed),
        // while ADD_VALUE adds flat points (tier 2 armor adds 7).
        applyMod (player, Attributes.MOVEMENT_SPEED, SPEED_MOD_ID, SPEED_BONUSES[tier], AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        applyMod (player, DSAttributes.FLIGHT_SPEED, FLIGHT_SPEED_MOD_ID, FLIGHT_SPEED_BONUSES[tier], AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        applyMod (player, Attributes.ARMOR, ARMOR_MOD_ID, ARMOR_BONUSES[tier], AttributeModifier.Operation.ADD_VALUE);
        applyMod (player, Attributes.ARMOR_TOUGHNESS, ARMOR_TOUGH_MOD_ID, ARMOR_TOUGH_BONUSES[tier], AttributeModifier.Operation.ADD_VALUE);
        applyMod (player, Attributes.ENTITY_INTERACTION_RANGE, REACH_MOD_ID, REACH_BONUSES[tier], AttributeModifier.Operation.ADD_VALUE);
        applyMod (player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_MOD_ID, KNOCKBACK_BONUSES[tier], AttributeModifier.Operation.ADD_VALUE);
        applyMod (player, DSAttributes.PENALTY_RESISTANCE_TIME, PENALTY_RESIST_MOD_ID, PENALTY_RESIST_BONUSES[tier], AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    /**
     * Сначала removeModifier, затем addTransientModifier —
     * чтобы модификатор с тем же id не добавлялся повторно.
     */
    private static void applyMod (ServerPlayer player, net.minecraft.core.Holder<Attribute> attrHolder, ResourceLocation id, double amount, AttributeModifier.Operation op) {
        AttributeInstance attr = player.getAttribute (attrHolder);
        // An attribute the player does not have is skipped without error.
        if (attr == null) return;
        attr.removeModifier (id);
        // Transient modifiers are not saved with the player, which is why the tick handler must
        // put them back after a reload or respawn.
        attr.addTransientModifier (new AttributeModifier (id, amount, op));
    }

    @SuppressWarnings("unchecked")
    private static void removeAllModifiers (ServerPlayer player) {
        // The two arrays are not paired by index: every id is removed from every attribute, so a
        // growth modifier is cleared wherever it sits.
        net.minecraft.core.Holder<Attribute>[] attrs = new net.minecraft.core.Holder[] {
                Attributes.MOVEMENT_SPEED,
                DSAttributes.FLIGHT_SPEED,
                Attributes.ARMOR,
                Attributes.ARMOR_TOUGHNESS,
                Attributes.ENTITY_INTERACTION_RANGE,
                Attributes.KNOCKBACK_RESISTANCE,
                DSAttributes.PENALTY_RESISTANCE_TIME
        };
        ResourceLocation[] ids = {
                SPEED_MOD_ID, FLIGHT_SPEED_MOD_ID, ARMOR_MOD_ID,
                ARMOR_TOUGH_MOD_ID, REACH_MOD_ID, KNOCKBACK_MOD_ID, PENALTY_RESIST_MOD_ID
        };
        for (net.minecraft.core.Holder<Attribute> holder : attrs) {
            AttributeInstance attr = player.getAttribute (holder);
            if (attr == null) continue;
            for (ResourceLocation id : ids) attr.removeModifier (id);
        }
    }

    /**
     * Быстрая проверка — сравнивает amount каждого модификатора с ожидаемым.
     * Используется для пропуска тяжёлой работы на каждом тике.
     */
    private static boolean modifiersAreApplied (ServerPlayer player, int tier) {
        // Stops at the first mismatch; a missing attribute or modifier counts as a mismatch and
        // forces a rebuild.
        return matches (player.getAttribute (Attributes.MOVEMENT_SPEED), SPEED_MOD_ID, SPEED_BONUSES[tier])
                && matches (player.getAttribute (DSAttributes.FLIGHT_SPEED), FLIGHT_SPEED_MOD_ID, FLIGHT_SPEED_BONUSES[tier])
                && matches (player.getAttribute (Attributes.ARMOR), ARMOR_MOD_ID, ARMOR_BONUSES[tier])
                && matches (player.getAttribute (Attributes.ARMOR_TOUGHNESS), ARMOR_TOUGH_MOD_ID, ARMOR_TOUGH_BONUSES[tier])
                && matches (player.getAttribute (Attributes.ENTITY_INTERACTION_RANGE), REACH_MOD_ID, REACH_BONUSES[tier])
                && matches (player.getAttribute (Attributes.KNOCKBACK_RESISTANCE), KNOCKBACK_MOD_ID, KNOCKBACK_BONUSES[tier])
                && matches (player.getAttribute (DSAttributes.PENALTY_RESISTANCE_TIME), PENALTY_RESIST_MOD_ID, PENALTY_RESIST_BONUSES[tier]);
    }

    private static boolean matches (AttributeInstance attr, ResourceLocation id, double expected) {
        if (attr == null) return false;
        AttributeModifier mod = attr.getModifier (id);
        // The tolerance of 0.0001 absorbs rounding. A config change from 0.22 to 0.30 exceeds it
        // and triggers reapplication.
        return mod != null && Math.abs (mod.amount () - expected) <= 0.0001D;
    }

    private static boolean isPlutoniumDragon (DragonStateHandler dragon) {
        // A null species, or a holder with no registry key, counts as not plutonium.
        return dragon.species () != null
                && dragon.species ().unwrapKey ()
                .map (key -> PLUTONIUM_DRAGON_ID.equals (key.location ()))
                .orElse (false);
    }
}
