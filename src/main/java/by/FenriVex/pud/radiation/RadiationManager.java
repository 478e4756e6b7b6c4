/*
 * Keeps a radiation level from 0 to 100 for each player on the server and changes it once a second
 * from the sources and protection reported by PlutoniumDragonEvents. Per-second changes are often
 * fractional, so the part not yet applied is carried in a separate map until it adds up to a whole
 * level. The level then sets negative effects, or buffs for plutonium dragons, wears worn
 * radiation suit pieces, and is sent to the client. The same tick handler also decays saved chunk
 * radiation every 600 ticks counted on the first online player. Per-player state lives in three
 * UUID-keyed maps, which are cleared on logout, respawn and reset.
 */
package by.FenriVex.pud.radiation;

import by.FenriVex.pud.PlutoniumDragonEvents;
import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.config.ModConfig;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.handler.OverloadStackManager;
import by.FenriVex.pud.item.RadiationSuitItem;
import by.FenriVex.pud.network.ModNetwork;
import by.FenriVex.pud.registry.ModDimensions;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 辐射管理器
 * 
 * 核心逻辑：
 * 1. 维度辐射、方块、物品栏 → 辐射来源，按辐射保护比例削减后决定增长或衰减
 * 2. 辐射保护影响：
 *    - 自然衰减加成
 *    - 增长速率削减
 *    - ≥100% 完全免疫
 */
@EventBusSubscriber(modid = "pu_dragon")
public class RadiationManager {

    // === 内部状态 ===
    private static final Map<UUID, Integer> RADIATION_LEVELS = new ConcurrentHashMap<>();
    /**
     * Holds the leftover part of the summed deltas that has not yet become a whole level; it stays
     * strictly between -1 and 1 because the int cast truncates toward zero.
     */
    private static final Map<UUID, Float> RADIATION_FRACTION = new ConcurrentHashMap<>();
    /**
     * Ticks since this player's last update; it counts up to TICK_INTERVAL and then resets to 0.
     */
    private static final Map<UUID, Integer> RADIATION_TIMERS = new ConcurrentHashMap<>();

    private static final int MAX_RADIATION = 100;
    private static final int TICK_INTERVAL = 20; // 1秒

    /**
     * Only the first player online advances this counter, so it counts server ticks and the
     * 600-tick cycle keeps its length however many players are online.
     */
    private static int chunkDecayCounter = 0;

    // === 辐射常量 ===
    private static final float BASE_DECAY_PER_TICK = 0.05F;
    /**
     * Used in two ways: as the most a plutonium dragon sheds per interval, and as the effective
     * source strength at or below which a player's level decays instead of growing.
     */
    private static final int DECAY_THRESHOLD = 5;
    /**
     * The number of ticks in which a suit piece at level 100 loses its full maximum durability.
     */
    private static final double TICKS_TO_FULL_WEAR = 24000.0;
    /**
     * The result is floored, so with intensities capped at 100 each chunk loses at least 1 per
     * cycle: 100 becomes floor(99.7) = 99, and 1 becomes floor(0.997) = 0, which removes the
     * chunk.
     */
    private static final double CHUNK_DECAY_RATE = 0.997;
    private static final int CHUNK_DECAY_INTERVAL = 30 * TICK_INTERVAL;
    private static final int CACHE_REFRESH_INTERVAL = 2 * TICK_INTERVAL;

    /**
     * Applies only to the decay branch; growth is not affected by water.
     */
    private static final float WATER_DECAY_MULTIPLIER = 2.0F;
    /**
     * Limits growth to one whole level per second, however strong the sources are.
     */
    private static final float MAX_GROWTH_PER_INTERVAL = 1.0F;

    /**
     * Runs after every player tick, but only on the server; the client-side and non-ServerPlayer
     * cases return before any state is read or written.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) return;

        UUID id = serverPlayer.getUUID();
        int current = RADIATION_LEVELS.getOrDefault(id, 0);
        int timer = RADIATION_TIMERS.getOrDefault(id, 0) + 1;

        // 1. 辐射数值更新 (每20刻)
        if (timer >= TICK_INTERVAL) {
            timer = 0;
            // The delta is in levels per second and is added to the carried fraction. For example,
            // 0.8 carried plus a delta of 0.3 gives 1.1, so the level rises by 1 and 0.1 is kept;
            // -1.3 gives a change of -1 and keeps -0.3.
            float delta = calculateRadiationDeltaFloat(serverPlayer, current);
            float fraction = RADIATION_FRACTION.getOrDefault(id, 0.0F);
            fraction += delta;

            int change = (int) fraction;
            fraction -= change;
            RADIATION_FRACTION.put(id, fraction);

            // The fraction has already been stored without clamping, so at 0 or 100 a leftover
            // part stays carried.
            current = Math.max(0, Math.min(MAX_RADIATION, current + change));

            // A level of 0 removes the map entry, so the maps do not keep players with no
            // radiation.
            if (current <= 0) {
                RADIATION_LEVELS.remove(id);
                clearRadiationEffects(serverPlayer);
            } else {
                RADIATION_LEVELS.put(id, current);
            }

            // At 0 this clears the effects again; that is harmless because clearing returns at
            // once when the radiation effect is absent.
            applyRadiationEffects(serverPlayer, current);

            int chunkRad = RadiationChunkHandler.getChunkRadiationForPlayer(serverPlayer);
            ModNetwork.sendRadiationSync(serverPlayer, current);
            // These shared static fields are written on the server, so they hold the values of
            // whichever player's update ran last.
            syncClientData(current, chunkRad);
        }

        // The timer is stored on every tick, not only on update ticks, so it keeps counting up
        // between updates.
        RADIATION_TIMERS.put(id, timer);
        // Runs every tick with the level just computed; how often a piece is worn is set by
        // tick-count modulo inside.
        consumeSuitDurability(serverPlayer, current);

        // 2. 区块辐射衰减 (每600刻)
        List<ServerPlayer> online = serverPlayer.server.getPlayerList().getPlayers();
        if (!online.isEmpty() && online.get(0) == serverPlayer) chunkDecayCounter++;
        if (chunkDecayCounter >= CHUNK_DECAY_INTERVAL) {
            chunkDecayCounter = 0;
            // The player is used only to reach the server and its overworld.
            decayChunkRadiation(serverPlayer);
        }

        // 3. 每40刻清理辐射保护缓存
        if (serverPlayer.tickCount % CACHE_REFRESH_INTERVAL == 0) {
            PlutoniumDragonEvents.clearProtectionCache(serverPlayer.getUUID());
        }
    }

    /**
     * 区块辐射衰减
     * Radiation chunks are kept in the overworld, which decays whatever dimension the player is in.
     */
    private static void decayChunkRadiation(ServerPlayer player) {
        // All chunk radiation is read from the overworld's saved data.
        ServerLevel serverLevel = player.server.overworld();
        // Chunk decay stops while the radiation damage option is off.
        if (!ModConfig.radiationDamageEnabled) return;

        RadiationWorldData data = RadiationWorldData.get(serverLevel);
        // This is a copy, so removing or setting entries inside the loop does not disturb the
        // iteration.
        Map<Long, Integer> allChunks = data.getAllChunkData();
        if (allChunks.isEmpty()) return;

        // Only used to decide whether to log.
        boolean anyChanged = false;
        for (Map.Entry<Long, Integer> entry : allChunks.entrySet()) {
            long key = entry.getKey();
            int current = entry.getValue();
            int newVal = (int) Math.floor(current * CHUNK_DECAY_RATE);
            if (newVal <= 0) {
                data.removeChunkRadiationByKey(key);
                anyChanged = true;
            } else if (newVal != current) {
                data.setChunkRadiationByKey(key, newVal);
                anyChanged = true;
            }
        }

        if (anyChanged) {
            Pu_Dragon.LOGGER.debug("区块辐射衰减完成，剩余 {} 个辐射区块", data.getAllChunkData().size());
        }
    }

    // =========================================================
    //  核心计算逻辑
    // =========================================================

    /**
     * 计算辐射变化（正值增长/负值衰减）
     */
    private static float calculateRadiationDeltaFloat(ServerPlayer player, int currentRadiation) {
        Level level = player.level();

        // Plutonium dragons never gain radiation: they shed up to DECAY_THRESHOLD a second, so a
        // level of 3 returns -3 and a level of 12 returns -5, and they also get buffs from the
        // chunk they stand in.
        if (PlutoniumDragonEvents.isPlutoniumDragon(player)) {
            int chunkRad = RadiationChunkHandler.getChunkRadiationForPlayer(player);
            if (chunkRad > 0) {
                applyPlutoniumBuffEffects(player, chunkRad);
            }
            if (currentRadiation > 0) {
                return -Math.min(currentRadiation, DECAY_THRESHOLD);
            }
            return 0;
        }

        // --- 辐射源收集 ---
        int base = (level.dimension() == ModDimensions.RADIATION_LEVEL)
                ? Math.max(0, ModConfig.radiationBaseEnv) : 0;
        int blockRad = Math.max(0, PlutoniumDragonEvents.scanBlockRadiationForPlayer(player));
        int itemRad = Math.max(0, PlutoniumDragonEvents.scanInventoryRadiationForPlayer(player));
        float raw = base + blockRad + itemRad;

        // --- 辐射保护判定 ---
        float protection = PlutoniumDragonEvents.getRadiationProtection(player);

        // 过载免疫 = 视为100%辐射保护
        if (OverloadStackManager.isOverloadImmune(player)) {
            // Setting protection to 1.0 both takes the immune branch and doubles that branch's
            // decay through the (1 + protection) factor.
            protection = 1.0F;
        }

        // 免疫：保护≥100% → 固定衰减，不增长
        if (protection >= 1.0F) {
            if (currentRadiation > 0) {
                float decayBoost = PlutoniumDragonEvents.getRadiationDecayBoost(player);
                // With protection 1.0 and no boost this is 0.05 × 1 × 2 = 0.1 a tick, so 2 levels
                // a second; water does not apply in this branch.
                float decayRate = BASE_DECAY_PER_TICK * (1.0F + decayBoost) * (1.0F + protection);
                // Capping at the current level keeps the decay from going past 0.
                return -Math.min(decayRate * TICK_INTERVAL, currentRadiation);
            }
            return 0;
        }

        // 部分保护：按比例降低来源强度
        float effectiveRaw = Math.max(0, raw * (1.0F - protection));

        // --- 辐射保护影响 ---
        // 1. 自然衰减加成
        float decayBoost = PlutoniumDragonEvents.getRadiationDecayBoost(player);
        // 2. 增长速率削减
        float growthReduction = PlutoniumDragonEvents.getRadiationGrowthReduction(player);

        // --- 水中衰减加成 ---
        float waterMultiplier = player.isInWater() ? WATER_DECAY_MULTIPLIER : 1.0F;

        // --- 衰减判定（低于阈值 or 无辐射源） ---
        if (effectiveRaw <= DECAY_THRESHOLD && currentRadiation > 0) {
            float decayRate = BASE_DECAY_PER_TICK
                    * (1.0F + protection)
                    * (1.0F + decayBoost)
                    * waterMultiplier;
            float decayAmount = decayRate * TICK_INTERVAL;
            return -Math.min(decayAmount, currentRadiation);
        }

        // --- 增长判定（有辐射源且高于阈值） ---
        if (effectiveRaw > DECAY_THRESHOLD) {
            // For example, a scaled source of 8 with a reduction of 0.5 gives 4, which is capped
            // to 1; a source of 6 with a reduction of 0.9 gives 0.6. Any result below 0.1,
            // including a negative one from a reduction above 1, becomes 0.1, so growth is at
            // least one level every 10 seconds.
            float growth = effectiveRaw * (1.0F - growthReduction);
            float growthAmount = growth * TICK_INTERVAL / TICK_INTERVAL;
            growthAmount = Math.min(growthAmount, MAX_GROWTH_PER_INTERVAL);
            return Math.max(0.1F, growthAmount);
        }

        // Reached only when the level is already 0 and the effective source is at or below the
        // threshold.
        return 0;
    }

    // =========================================================
    //  辐射效果应用
    // =========================================================

    private static void applyRadiationEffects(ServerPlayer player, int level) {
        if (level <= 0) {
            clearRadiationEffects(player);
            return;
        }

        if (PlutoniumDragonEvents.isPlutoniumDragon(player)) {
            clearRadiationEffects(player);
            return;
        }

        // 过载免疫时不施加辐射负面效果
        if (OverloadStackManager.isOverloadImmune(player)) return;

        // Effects last 100 ticks and are renewed every 20, so they last while the level holds and
        // run out about 5 seconds after it drops.
        int duration = 100;

        // For example, level 45 gives amplifier 2, and level 80 and above gives the cap of 4.
        int baseAmp = Math.min(4, level / 20);
        player.addEffect(new MobEffectInstance(ModEffects.radiationHolder(), duration, baseAmp, false, true));

        // Each tier's amplifier is one step for every 20 levels past its threshold, capped: level
        // 50 gives nausea at 1, and level 70 gives weakness and slowness at 1.
        if (level > 20) {
            int amp = Math.min(1, (level - 20) / 20);
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, duration, amp));
        }

        if (level > 40) {
            int amp = Math.min(2, (level - 40) / 20);
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, amp));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, amp));
        }

        if (level > 60) {
            int amp = Math.min(1, (level - 60) / 20);
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, duration, amp));
        }

        // Called once a second, so at level 90 the player takes 1.0 magic damage a second and at
        // 100 takes 2.0. The four effects are then added again at amplifier 2, above what the
        // earlier tiers give.
        if (level > 80) {
            float damage = Math.min(2.0f, (level - 80) / 10.0f);
            player.hurt(player.damageSources().magic(), damage);
            int amp = 2;
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, duration, amp));
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, amp));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, amp));
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, duration, amp));
        }

        PlutoniumDragonEvents.applyCustomEffects(player, level);
    }

    /**
     * Removes these effect types, including blindness and poison, which this method's counterpart
     * does not add itself. Without the radiation effect there is nothing of radiation to clear, so
     * effects from other sources stay.
     */
    private static void clearRadiationEffects(ServerPlayer player) {
        if (!player.hasEffect(ModEffects.radiationHolder())) return;
        player.removeEffect(ModEffects.radiationHolder());
        player.removeEffect(MobEffects.CONFUSION);
        player.removeEffect(MobEffects.WEAKNESS);
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.BLINDNESS);
        player.removeEffect(MobEffects.DIG_SLOWDOWN);
        player.removeEffect(MobEffects.POISON);
    }

    /**
     * Runs every tick for any worn RadiationSuitItem piece; dragons and players at level 0 cause
     * no wear.
     */
    private static void consumeSuitDurability(ServerPlayer player, int radiationLevel) {
        if (PlutoniumDragonEvents.isPlutoniumDragon(player)) return;
        if (radiationLevel <= 0) return;

        float intensity = radiationLevel / 100.0F;
        EquipmentSlot[] slots = {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET
        };

        for (EquipmentSlot slot : slots) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty() && stack.getItem() instanceof RadiationSuitItem) {
                int maxDamage = stack.getMaxDamage();
                if (maxDamage > 0) {
                    // With 240 max damage at level 50: 0.5 × 240 / 24000 = 0.005 a tick, so the
                    // piece loses 1 every 200 ticks. At level 100 it lasts 24000 ticks.
                    double damagePerTick = intensity * (maxDamage / TICKS_TO_FULL_WEAR);
                    // A very low rate gives a long interval: level 1 with 240 max damage is 0.01 ×
                    // 0.01 = 0.0001 a tick, so one point every 10000 ticks. The interval never
                    // falls below 1 tick.
                    int everyTicks = Math.max(1, (int) Math.round(1.0 / damagePerTick));
                    if (player.tickCount % everyTicks == 0) stack.hurtAndBreak(1, player, slot);
                }
            }
        }
    }

    /**
     * Removes all per-player state, so radiation does not carry over into the next login.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        RADIATION_LEVELS.remove(id);
        RADIATION_TIMERS.remove(id);
        RADIATION_FRACTION.remove(id);
        RadiationChunkHandler.resetPlayerState(id);
    }

    /**
     * Respawning starts the player at 0 radiation and removes the radiation effects left from
     * before death.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            UUID id = serverPlayer.getUUID();
            RADIATION_LEVELS.remove(id);
            RADIATION_TIMERS.remove(id);
            RADIATION_FRACTION.remove(id);
            clearRadiationEffects(serverPlayer);
            RadiationChunkHandler.resetPlayerState(id);
        }
    }

    /**
     * Reads the server-side map; a player with no entry is at 0.
     */
    public static int getRadiationLevel(Player player) {
        return RADIATION_LEVELS.getOrDefault(player.getUUID(), 0);
    }

    /**
     * Values for the client display, volatile because they are written and read from different
     * threads.
     */
    private static volatile int clientRadiationLevel = 0;
    private static volatile int clientChunkRadiation = 0;
    private static volatile boolean clientInRadiationChunk = false;

    /**
     * Leaves clientInRadiationChunk unchanged.
     */
    public static void syncClientData(int radiationLevel, int chunkRadiation) {
        clientRadiationLevel = radiationLevel;
        clientChunkRadiation = chunkRadiation;
    }

    public static void updateClientData(int radiationLevel, int chunkRadiation, boolean inRadiationChunk) {
        clientRadiationLevel = radiationLevel;
        clientChunkRadiation = chunkRadiation;
        clientInRadiationChunk = inRadiationChunk;
    }

    public static int getClientRadiationLevel() { return clientRadiationLevel; }
    public static int getClientChunkRadiation() { return clientChunkRadiation; }
    public static boolean isClientInRadiationChunk() { return clientInRadiationChunk; }

    /**
     * Sends nothing to the client itself; the next once-a-second update sends the new level of 0.
     */
    public static void resetRadiation(Player player) {
        UUID id = player.getUUID();
        RADIATION_LEVELS.remove(id);
        RADIATION_TIMERS.remove(id);
        RADIATION_FRACTION.remove(id);
        RadiationChunkHandler.resetPlayerState(id);
        if (player instanceof ServerPlayer serverPlayer) {
            clearRadiationEffects(serverPlayer);
        }
    }

    /**
     * Clamps the level, for example 150 to 100 and -5 to 0, and resets the carried fraction so no
     * earlier leftover moves the new value. The timer is kept, and the client is told of the new
     * value at once.
     */
    public static void setRadiationLevel(ServerPlayer player, int level) {
        UUID id = player.getUUID();
        int clamped = Math.max(0, Math.min(MAX_RADIATION, level));
        if (clamped <= 0) {
            RADIATION_LEVELS.remove(id);
            RADIATION_FRACTION.remove(id);
            clearRadiationEffects(player);
        } else {
            RADIATION_LEVELS.put(id, clamped);
            RADIATION_FRACTION.put(id, 0.0F);
            applyRadiationEffects(player, clamped);
        }
        ModNetwork.sendRadiationSync(player, clamped);
        Pu_Dragon.LOGGER.debug("辐射值已设置为 {} (玩家: {})",
                clamped, player.getName().getString());
    }

    /**
     * Buff strength grows with chunk radiation up to 60. At 30 the intensity is 0.5, giving
     * strength round(1.5) = 2 and speed and resistance at round(1.0) = 1. At 45, regeneration is
     * round(0.5) = 1, haste is round(1.5) = 2 and jump boost is 1.
     */
    private static void applyPlutoniumBuffEffects(ServerPlayer player, int chunkRadiation) {
        // 过载免疫时不施加辐射增益效果
        if (OverloadStackManager.isOverloadImmune(player)) return;

        int duration = 100;
        float intensity = Math.min(1.0F, chunkRadiation / 60.0F);

        // === 战斗向 ===
        int strengthAmp = Math.round(intensity * 3.0F);
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, strengthAmp));
        int speedAmp = Math.round(intensity * 2.0F);
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, duration, speedAmp));
        int resistAmp = Math.round(intensity * 2.0F);
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, resistAmp));

        // === 生存向 ===
        if (chunkRadiation > 30) {
            int regenAmp = Math.round((float) (chunkRadiation - 30) / 30);
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, regenAmp));
        }

        // === 便利向 ===
        if (chunkRadiation > 15) {
            int hasteAmp = Math.round((float) (chunkRadiation - 15) / 20);
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, duration, hasteAmp));
        }
        if (chunkRadiation > 20) {
            int jumpAmp = Math.round((float) (chunkRadiation - 20) / 25);
            player.addEffect(new MobEffectInstance(MobEffects.JUMP, duration, jumpAmp));
        }

        // Checked on every update where the chunk is at 60 or more; any duplicate grant is left to
        // grantAdvancement.
        if (chunkRadiation >= 60) {
            RadiationChunkHandler.grantAdvancement(player, Pu_Dragon.res("radiation_immunity"));
        }
    }
}
