/*
 * Turns overworld chunks near players into "radiation chunks" and tracks when players come close
 * to them. Every 100 ticks each overworld player's 3x3 chunk neighbourhood is rolled with a
 * chunk-seeded Random, and each winning chunk gets a radiation value stored in RadiationWorldData
 * and a task in a shared queue. The overworld level tick drains at most two tasks per tick,
 * rewriting blocks into drill columns, scattered ores and loot chests. Separately, every player
 * tick reads the stored values within 25 blocks, keeps an in-memory inside/outside flag per player
 * and grants an advancement on entry.
 */
package by.FenriVex.pud.radiation;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 辐射区块处理器：仅在主世界生成辐射区块
 * 选中的区块先排入待生成队列，LevelTick 中每帧只消费有限的队列任务。
 */
@EventBusSubscriber(modid = "pu_dragon")
public class RadiationChunkHandler {

    // 生成稀有度控制
    private static final int RADIATION_CHUNK_RARITY = 32;
    /**
     * Second roll, made only for chunks that already passed the first one: 1 in 32 of radiation
     * chunks get the high 81 to 100 range instead of 3 to 59.
     */
    private static final int HIGH_RADIATION_RARITY = 32;
    private static final int MAX_OVERWORLD_RADIATION = 60;
    /**
     * A radius of 1 scans the player's chunk plus its eight neighbours.
     */
    private static final int PLAYER_SCAN_RADIUS_CHUNKS = 1;
    /**
     * Compared against the player's own tickCount, so each player is scanned on a different beat
     * rather than all at once.
     */
    private static final int SCAN_INTERVAL_TICKS = 100;

    // ==================== 分帧生成任务队列 ====================

    // 队列中存放的数据：哪个世界、哪个区块、赋予什么辐射值、种子
    private record PendingChunk(ServerLevel level, int chunkX, int chunkZ, int radiationValue, long seed) {}

    // 并发安全的队列，专门用来存放刚刷出来的辐射区块
    private static final Queue<PendingChunk> PENDING_CHUNKS = new ConcurrentLinkedQueue<>();

    // 每 tick 最多生成的区块数量
    private static final int MAX_CHUNKS_PER_TICK = 2;

    // ==================================================================

    private static final Map<UUID, Boolean> PLAYER_IN_RADIATION_CHUNK = new HashMap<>();

    /**
     * Blocks from the c:ores tag outside the vanilla and pu_dragon namespaces, rebuilt by
     * refreshOtherModOres and drawn from by getRandomOre and getRandomMixedBlock.
     */
    private static final List<Block> OTHER_MOD_ORES = new ArrayList<>();
    /**
     * Starts at 0, so the first refresh always runs.
     */
    private static long otherModOresLastRefresh = 0L;
    /**
     * 300000 ms is five minutes of wall-clock time, not game ticks.
     */
    private static final long OTHER_MOD_ORES_REFRESH_MS = 300000L;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        if (player instanceof ServerPlayer serverPlayer) {
            ServerLevel serverLevel = (ServerLevel) serverPlayer.level();

            // 节流扫描：在主世界每 5 秒（100 tick）扫描一次当前所在位置的周围区块
            if (serverLevel.dimension() == Level.OVERWORLD && serverPlayer.tickCount % SCAN_INTERVAL_TICKS == 0) {
                scanAndGenerate(serverLevel, serverPlayer);
            }

            // Runs on every server tick in every dimension and reads the radiation data of
            // whatever level the player is in.
            checkRadiationChunkProximity(serverPlayer, serverLevel);
        }
    }

    // ==================== 世界每 Tick 消费队列的机制 ====================
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel().isClientSide()) return;

        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // Queued tasks are drained only here, so they wait until the overworld ticks.
            if (serverLevel.dimension() != Level.OVERWORLD) return;

            int processed = 0;

            // 从队列头部取出一定数量的区块进行生成
            while (processed < MAX_CHUNKS_PER_TICK) {
                // The queue is FIFO, so chunks are generated in the order the scans found them.
                PendingChunk pc = PENDING_CHUNKS.poll();
                if (pc == null) break; // 队列空了就退出

                // 区块未加载时直接丢弃该任务（辐射值已记录，下次扫描不会重复生成它）
                if (!serverLevel.hasChunk(pc.chunkX, pc.chunkZ)) {
                    // A skipped task does not raise processed, so a run of unloaded chunks can be
                    // discarded in one tick without using up the two-chunk budget.
                    continue;
                }

                // 执行替换方块、放置资源箱的操作
                generateChunkResources(pc.level, pc.chunkX, pc.chunkZ, pc.radiationValue, pc.seed);
                processed++;
            }
        }
    }
    // ======================================================================


    /**
     * 扫描玩家周围区块并按概率生成辐射区块（只将结果入队，不直接修改方块）
     */
    private static void scanAndGenerate(ServerLevel level, ServerPlayer player) {
        // Shifting by 4 floors toward negative infinity, so block x = -1 gives chunk -1, not 0.
        int chunkX = player.blockPosition().getX() >> 4;
        int chunkZ = player.blockPosition().getZ() >> 4;
        RadiationWorldData data = RadiationWorldData.get(level);

        for (int dx = -PLAYER_SCAN_RADIUS_CHUNKS; dx <= PLAYER_SCAN_RADIUS_CHUNKS; dx++) {
            for (int dz = -PLAYER_SCAN_RADIUS_CHUNKS; dz <= PLAYER_SCAN_RADIUS_CHUNKS; dz++) {
                int cx = chunkX + dx;
                int cz = chunkZ + dz;

                long chunkKey = getChunkKey(cx, cz);
                // 如果存储里没有，且区块已加载，则抽卡
                if (!data.hasChunkRadiationByKey(chunkKey) && level.hasChunk(cx, cz)) {
                    // Seeding from the world seed and the packed chunk key makes the roll
                    // repeatable: the same chunk in the same world always wins or loses the same
                    // way. Only chunks with no stored value reach this point.
                    Random random = new Random(level.getSeed() + chunkKey * 31L);

                    if (random.nextInt(RADIATION_CHUNK_RARITY) == 0) {
                        // nextInt(57) yields 0 to 56, so the base value runs from 3 to 59.
                        int baseRadiation = 3 + random.nextInt(57);
                        int radiationValue;

                        if (random.nextInt(HIGH_RADIATION_RARITY) == 0) {
                            // nextInt(20) yields 0 to 19, giving 81 to 100.
                            radiationValue = 81 + random.nextInt(20);
                        } else {
                            radiationValue = baseRadiation;
                        }

                        // Together with the two ranges above, this keeps every stored value
                        // between 3 and 100.
                        radiationValue = Math.min(radiationValue, 100);

                        // 在存储中标记为“辐射区块”，此处不修改任何方块
                        data.setChunkRadiationByKey(chunkKey, radiationValue);

                        // 放入待执行队列，由 onLevelTick 逐步处理
                        PENDING_CHUNKS.add(new PendingChunk(level, cx, cz, radiationValue, level.getSeed() + chunkKey * 31L));
                        Pu_Dragon.LOGGER.debug("辐射区块生成于 Chunk [{}, {}] (辐射值={})", cx, cz, radiationValue);
                    }
                }
            }
        }
    }

    /**
     * 在区块内进行方块替换，生成空间不连续的小块矿区
     */
    private static void generateChunkResources(ServerLevel level, int chunkX, int chunkZ, int radiationValue, long seed) {
        // The queue consumer only gets here for chunks hasChunk reported, so this reads a chunk
        // that is already loaded.
        ChunkAccess chunk = level.getChunk(chunkX, chunkZ);
        Random random = new Random(seed);

        int minY = chunk.getMinBuildHeight();
        // maxY is exclusive, so the top usable block is maxY - 1.
        int maxY = chunk.getMaxBuildHeight();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;

        // 刷新其他模组矿石缓存
        refreshOtherModOres(level);

        // 1. 地表钻头式生成 (Drill Effect)
        int surfacePatches = 3 + random.nextInt(3);
        for (int p = 0; p < surfacePatches; p++) {
            int px = baseX + random.nextInt(16);
            int pz = baseZ + random.nextInt(16);
            int surfaceY = getSurfaceY(level, px, pz, minY, maxY);

            // getSurfaceY falls back to 64 when it finds nothing, so this guard mainly skips
            // columns whose surface sits just above the build floor.
            if (surfaceY > minY + 5) {
                int depth = 5 + random.nextInt(16);
                // Depth is 5 to 20, clamped to stay above the bottom layer; for example surfaceY
                // 70 and depth 12 give bottomY 58, so 13 blocks are visited.
                int bottomY = Math.max(minY + 1, surfaceY - depth);

                for (int dy = surfaceY; dy >= bottomY; dy--) {
                    pos.set(px, dy, pz);
                    BlockState existing = level.getBlockState(pos);

                    // Only stone-like blocks, gravel and dirt are replaced, so grass, sand or air
                    // at the surface stay as they are and the column starts at the first matching
                    // block below.
                    if (canReplaceWithOre(existing)) {
                        float drillRoll = random.nextFloat();
                        BlockState replacement;

                        if (drillRoll < 0.55f) {
                            // 55% 辐射土
                            replacement = ModBlocks.RADIATION_DIRT.get().defaultBlockState();
                        } else if (drillRoll < 0.75f) {
                            // 20% 纯PU矿
                            replacement = getRandomPuOre(random);
                        } else if (drillRoll < 0.90f) {
                            // 15% 原版矿石 (或石头)
                            replacement = getRandomVanillaOre(random, dy);
                        } else {
                            // 10% 混合其他模组
                            replacement = getRandomMixedBlock(random, dy);
                        }
                        // Only the client-sync flag is passed, so the change is sent to clients
                        // but neighbours get no block update.
                        level.setBlock(pos, replacement, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        // 2. 深部普通矿石撒点
        int oreCount = 2 + random.nextInt(6);
        for (int i = 0; i < oreCount; i++) {
            int x = baseX + random.nextInt(16);
            int z = baseZ + random.nextInt(16);
            // nextInt(maxY - minY) gives an offset in [0, height), so y spans minY to maxY - 1.
            int y = minY + random.nextInt(maxY - minY);
            pos.set(x, y, z);

            BlockState existing = level.getBlockState(pos);
            if (canReplaceWithOre(existing)) {
                level.setBlock(pos, getRandomOre(random, y), Block.UPDATE_CLIENTS);
            }
        }

        // 3. 生成宝箱
        int chestCount = 1 + random.nextInt(4);
        for (int i = 0; i < chestCount; i++) {
            int attempts = 0;
            while (attempts++ < 15) {
                int x = baseX + random.nextInt(16);
                int z = baseZ + random.nextInt(16);
                int surfaceY = getSurfaceY(level, x, z, minY, maxY);

                if (surfaceY > minY + 1) {
                    // The chest goes on the block directly above the topmost non-air block.
                    int y = surfaceY + 1;
                    pos.set(x, y, z);
                    // Needs two air blocks of headroom and a solid block underneath, so chests are
                    // not placed on leaves or plants that report as non-solid.
                    if (level.getBlockState(pos).isAir() &&
                            level.getBlockState(pos.above()).isAir() &&
                            level.getBlockState(pos.below()).isSolid()) {

                        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
                        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
                            // The loot table and its seed are stored on the chest, and the
                            // contents are rolled from them later; the seed comes from the chunk
                            // Random, so it is repeatable too.
                            chest.setLootTable(
                                    ResourceKey.create(Registries.LOOT_TABLE,
                                            ResourceLocation.fromNamespaceAndPath("pu_dragon", "chests/radiation_chunk")),
                                    random.nextLong()
                            );
                        }
                        // Ends only the attempt loop for this chest; the outer loop moves on to
                        // the next one.
                        break;
                    }
                }
            }
        }
    }

    /**
     * 检测玩家是否靠近辐射区块（直接读取存储数据）
     */
    private static void checkRadiationChunkProximity(ServerPlayer player, ServerLevel level) {
        RadiationWorldData data = RadiationWorldData.get(level);
        BlockPos playerPos = player.blockPosition();
        UUID pid = player.getUUID();
        // 25 blocks each way spans 51 blocks; for x = 100 that is chunks (75 >> 4) = 4 through
        // (125 >> 4) = 7, four chunks on that axis.
        int searchRadius = 25;

        int minChunkX = (playerPos.getX() - searchRadius) >> 4;
        int maxChunkX = (playerPos.getX() + searchRadius) >> 4;
        int minChunkZ = (playerPos.getZ() - searchRadius) >> 4;
        int maxChunkZ = (playerPos.getZ() + searchRadius) >> 4;

        int maxRadiation = 0;

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                int rad = data.getChunkRadiationByKey(getChunkKey(cx, cz));
                if (rad > 0) {
                    maxRadiation = Math.max(maxRadiation, rad);
                }
            }
        }
        // Any stored value above zero counts; only the presence of radiation, not its level,
        // drives the state change.
        boolean inRadiationChunk = maxRadiation > 0;

        // Null for a player never checked since start-up or since resetPlayerState, which the
        // branches below treat like false.
        Boolean wasIn = PLAYER_IN_RADIATION_CHUNK.get(pid);
        // Runs on every entry, also after leaving. grantAdvancement does nothing once the
        // advancement is done.
        if (inRadiationChunk && !Boolean.TRUE.equals(wasIn)) {
            grantAdvancement(player, Pu_Dragon.res("enter_radiation_chunk"));
            Pu_Dragon.LOGGER.debug("玩家 {} 进入辐射区块", player.getName().getString());
            // Storing true suppresses the grant and log on later ticks until the player leaves.
            PLAYER_IN_RADIATION_CHUNK.put(pid, true);
        } else if (!inRadiationChunk && Boolean.TRUE.equals(wasIn)) {
            Pu_Dragon.LOGGER.debug("玩家 {} 离开辐射区块", player.getName().getString());
            PLAYER_IN_RADIATION_CHUNK.put(pid, false);
        }
    }

    /**
     * Packs x into the high 32 bits and z into the low 32; masking stops negative z from
     * sign-extending over x, e.g. x = -1, z = 2 gives 0xFFFFFFFF00000002.
     */
    private static long getChunkKey(int x, int z) {
        return (x & 0xFFFFFFFFL) << 32 | (z & 0xFFFFFFFFL);
    }

    /**
     * The whitelist of host blocks shared by all three placement passes.
     */
    private static boolean canReplaceWithOre(BlockState state) {
        return state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE) ||
                state.is(Blocks.GRANITE) || state.is(Blocks.DIORITE) ||
                state.is(Blocks.ANDESITE) || state.is(Blocks.TUFF) || state.is(Blocks.GRAVEL) || state.is(Blocks.DIRT);
    }

    /**
     * Cumulative thresholds on one roll: 0 to 0.65 are vanilla ores, and the deepslate bands up to
     * 0.71 apply only below y 0, otherwise those rolls fall through to uranium ore. Rolls of 0.91
     * and up pick a random other-mod ore when the cache has any, consuming one more random draw;
     * with an empty cache they give iron below 0.96 and diamond above.
     */
    private static BlockState getRandomOre(Random random, int y) {
        float roll = random.nextFloat();
        if (roll < 0.14f) return Blocks.COAL_ORE.defaultBlockState();
        if (roll < 0.27f) return Blocks.IRON_ORE.defaultBlockState();
        if (roll < 0.36f) return Blocks.COPPER_ORE.defaultBlockState();
        if (roll < 0.43f) return Blocks.GOLD_ORE.defaultBlockState();
        if (roll < 0.50f) return Blocks.REDSTONE_ORE.defaultBlockState();
        if (roll < 0.56f) return Blocks.LAPIS_ORE.defaultBlockState();
        if (roll < 0.61f) return Blocks.DIAMOND_ORE.defaultBlockState();
        if (roll < 0.65f) return Blocks.EMERALD_ORE.defaultBlockState();

        if (roll < 0.67f && y < 0) return Blocks.DEEPSLATE_IRON_ORE.defaultBlockState();
        if (roll < 0.69f && y < 0) return Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState();
        if (roll < 0.71f && y < 0) return Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState();

        if (roll < 0.77f) return ModBlocks.URANIUM_ORE.get().defaultBlockState();
        if (roll < 0.80f) return ModBlocks.RADIATION_ORE.get().defaultBlockState();
        if (roll < 0.83f) return ModBlocks.DEEPSLATE_URANIUM_ORE.get().defaultBlockState();

        if (roll < 0.86f) return Blocks.NETHER_GOLD_ORE.defaultBlockState();
        if (roll < 0.89f) return Blocks.NETHER_QUARTZ_ORE.defaultBlockState();
        if (roll < 0.91f) return Blocks.ANCIENT_DEBRIS.defaultBlockState();

        if (!OTHER_MOD_ORES.isEmpty()) {
            Block otherModBlock = OTHER_MOD_ORES.get(random.nextInt(OTHER_MOD_ORES.size()));
            return otherModBlock.defaultBlockState();
        }

        if (roll < 0.96f) return Blocks.IRON_ORE.defaultBlockState();
        return Blocks.DIAMOND_ORE.defaultBlockState();
    }

    /**
     * Splits 35% uranium, 30% radiation ore, 20% deepslate uranium and 15% radiation dirt.
     */
    private static BlockState getRandomPuOre(Random random) {
        float roll = random.nextFloat();
        if (roll < 0.35f) return ModBlocks.URANIUM_ORE.get().defaultBlockState();
        if (roll < 0.65f) return ModBlocks.RADIATION_ORE.get().defaultBlockState();
        if (roll < 0.85f) return ModBlocks.DEEPSLATE_URANIUM_ORE.get().defaultBlockState();
        return ModBlocks.RADIATION_DIRT.get().defaultBlockState();
    }

    /**
     * Below y 0 rolls from 0.87 up give stone; at y 0 or above the deepslate bands are skipped, so
     * every roll from 0.75 up gives stone.
     */
    private static BlockState getRandomVanillaOre(Random random, int y) {
        float roll = random.nextFloat();
        if (roll < 0.20f) return Blocks.COAL_ORE.defaultBlockState();
        if (roll < 0.35f) return Blocks.IRON_ORE.defaultBlockState();
        if (roll < 0.45f) return Blocks.COPPER_ORE.defaultBlockState();
        if (roll < 0.53f) return Blocks.GOLD_ORE.defaultBlockState();
        if (roll < 0.60f) return Blocks.REDSTONE_ORE.defaultBlockState();
        if (roll < 0.66f) return Blocks.LAPIS_ORE.defaultBlockState();
        if (roll < 0.71f) return Blocks.DIAMOND_ORE.defaultBlockState();
        if (roll < 0.75f) return Blocks.EMERALD_ORE.defaultBlockState();
        if (roll < 0.80f && y < 0) return Blocks.DEEPSLATE_IRON_ORE.defaultBlockState();
        if (roll < 0.84f && y < 0) return Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState();
        if (roll < 0.87f && y < 0) return Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    /**
     * With cached other-mod ores, rolls under 0.5 pick one of them; with an empty cache, e.g. roll
     * 0.3, the result is plain stone.
     */
    private static BlockState getRandomMixedBlock(Random random, int y) {
        float roll = random.nextFloat();
        if (!OTHER_MOD_ORES.isEmpty() && roll < 0.5f) {
            Block otherModBlock = OTHER_MOD_ORES.get(random.nextInt(OTHER_MOD_ORES.size()));
            return otherModBlock.defaultBlockState();
        }
        if (roll < 0.75f) return Blocks.STONE.defaultBlockState();
        if (roll < 0.9f) return Blocks.COBBLESTONE.defaultBlockState();
        return Blocks.GRAVEL.defaultBlockState();
    }

    /**
     * Skips only when the cache is both recent and non-empty; an empty cache, as when the tag is
     * absent or lists only vanilla and pu_dragon blocks, repeats the lookup on every generated
     * chunk.
     */
    private static void refreshOtherModOres(ServerLevel level) {
        long now = System.currentTimeMillis();
        if (now - otherModOresLastRefresh < OTHER_MOD_ORES_REFRESH_MS && !OTHER_MOD_ORES.isEmpty()) return;
        otherModOresLastRefresh = now;
        OTHER_MOD_ORES.clear();

        HolderLookup.RegistryLookup<Block> blockLookup = level.registryAccess().lookupOrThrow(Registries.BLOCK);
        // c:ores is the shared convention tag that mods use to list their ore blocks.
        TagKey<Block> oreTag = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores"));
        Optional<HolderSet.Named<Block>> optionalTag = blockLookup.get(oreTag);

        if (optionalTag.isEmpty()) {
            Pu_Dragon.LOGGER.debug("[其他模组矿石] c:ores 标签不存在，跳过动态扫描");
            return;
        }

        for (Holder<Block> holder : optionalTag.get()) {
            Block block = holder.value();
            ResourceLocation id = holder.getKey().location();
            if (id == null) continue;

            String namespace = id.getNamespace();
            // Vanilla and this mod's own ores are left out, since the selectors above already name
            // them directly.
            if (namespace.equals("minecraft") || namespace.equals("pu_dragon")) continue;
            OTHER_MOD_ORES.add(block);
            Pu_Dragon.LOGGER.debug("[其他模组矿石] 发现: {}:{}", namespace, id.getPath());
        }
        Pu_Dragon.LOGGER.info("[其他模组矿石] 扫描完成，共发现 {} 种其他模组矿石", OTHER_MOD_ORES.size());
    }

    /**
     * Walks down from the top block and returns the first non-air block, so leaves, water or snow
     * count as surface. The walk stops above minY + 10, and columns with no hit there report the
     * fixed fallback of 64.
     */
    private static int getSurfaceY(ServerLevel level, int x, int z, int minY, int maxY) {
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int y = maxY - 1; y > minY + 10; y--) {
            mp.set(x, y, z);
            if (!level.getBlockState(mp).isAir()) {
                return y;
            }
        }
        return 64;
    }

    /**
     * Removing the entry makes the next proximity check treat the player as newly entering, so the
     * entry branch runs again.
     */
    public static void resetPlayerState(UUID playerId) {
        PLAYER_IN_RADIATION_CHUNK.remove(playerId);
    }

    /**
     * Silently does nothing when there is no server or the id names no loaded advancement;
     * otherwise it awards each remaining criterion, which completes the advancement.
     */
    public static void grantAdvancement(ServerPlayer player, ResourceLocation advancementId) {
        if (player.server == null) return;
        AdvancementHolder adv = player.server.getAdvancements().get(advancementId);
        if (adv == null) return;
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(adv);
        if (!progress.isDone()) {
            for (String criterion : progress.getRemainingCriteria()) {
                player.getAdvancements().award(adv, criterion);
            }
        }
    }

    /**
     * Uses the same 25-block chunk box as the proximity check but returns the highest stored
     * value, with 0 on the client, for a null player or when no chunk nearby has radiation.
     */
    public static int getChunkRadiationForPlayer(Player player) {
        if (player == null || player.level().isClientSide()) return 0;
        if (player.level() instanceof ServerLevel serverLevel) {
            RadiationWorldData data = RadiationWorldData.get(serverLevel);
            BlockPos p = player.blockPosition();
            int minCX = (p.getX() - 25) >> 4;
            int maxCX = (p.getX() + 25) >> 4;
            int minCZ = (p.getZ() - 25) >> 4;
            int maxCZ = (p.getZ() + 25) >> 4;

            int maxRad = 0;
            for (int cx = minCX; cx <= maxCX; cx++) {
                for (int cz = minCZ; cz <= maxCZ; cz++) {
                    int rad = data.getChunkRadiationByKey(getChunkKey(cx, cz));
                    if (rad > maxRad) maxRad = rad;
                }
            }
            return maxRad;
        }
        return 0;
    }

    /**
     * Reports the flag from the last proximity check, not a fresh lookup, and false for players
     * with no entry.
     */
    public static boolean isPlayerInRadiationChunk(Player player) {
        return PLAYER_IN_RADIATION_CHUNK.getOrDefault(player.getUUID(), false);
    }
}
