/*
 * Saves chunk radiation for a level as a map from a packed chunk key to an intensity from 0 to
 * 100, written to disk as a list of compound entries under one saved-data name. Every setter
 * clamps the value, removes entries that reach 0 and marks the data dirty only when the stored
 * value really changes, so a save is written only after an actual change. Loading skips malformed
 * entries and clamps the rest, and saving leaves out zeros, so stored and in-memory data keep the
 * same range.
 */
package by.FenriVex.pud.radiation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class RadiationWorldData extends SavedData {

    private static final String DATA_NAME = "pu_dragon_radiation_data";
    private static final String KEY_CHUNKS = "chunks";
    private static final String KEY_CHUNK_POS = "chunkPos";
    private static final String KEY_INTENSITY = "intensity";

    /**
     * The key has the chunk X in the high 32 bits and the chunk Z in the low 32 bits, as built by
     * getChunkKey.
     */
    private final Map<Long, Integer> chunkRadiationMap = new HashMap<>();

    /**
     * Entries without a long chunk key or an int intensity are skipped rather than failing the
     * whole load.
     */
    public static RadiationWorldData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        RadiationWorldData data = new RadiationWorldData();

        if (tag.contains(KEY_CHUNKS, Tag.TAG_LIST)) {
            ListTag list = tag.getList(KEY_CHUNKS, Tag.TAG_COMPOUND);

            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                if (!entry.contains(KEY_CHUNK_POS, Tag.TAG_LONG)
                    || !entry.contains(KEY_INTENSITY, Tag.TAG_INT)) {
                    continue;
                }

                long chunkPos = entry.getLong(KEY_CHUNK_POS);
                int intensity = clampIntensity(entry.getInt(KEY_INTENSITY));
                data.chunkRadiationMap.put(chunkPos, intensity);
            }
        }

        return data;
    }

    /**
     * Loads the data from this level's storage, or creates an empty set the first time; each
     * dimension has its own copy.
     */
    public static RadiationWorldData get(ServerLevel level) {
        DimensionDataStorage storage = level.getDataStorage();
        return storage.computeIfAbsent(
            new SavedData.Factory<>(RadiationWorldData::new, RadiationWorldData::load),
            DATA_NAME
        );
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        ListTag list = new ListTag();

        for (Map.Entry<Long, Integer> entry : chunkRadiationMap.entrySet()) {
            int intensity = clampIntensity(entry.getValue());
            // Leaves out entries clamped to 0, so they are gone after the next load.
            if (intensity <= 0) {
                continue;
            }

            CompoundTag entryTag = new CompoundTag();
            entryTag.putLong(KEY_CHUNK_POS, entry.getKey());
            entryTag.putInt(KEY_INTENSITY, intensity);
            list.add(entryTag);
        }

        tag.put(KEY_CHUNKS, list);
        return tag;
    }

    public void setChunkRadiation(BlockPos pos, int intensity) {
        long key = getChunkKey(pos);
        int clamped = clampIntensity(intensity);

        if (clamped <= 0) {
            if (chunkRadiationMap.remove(key) != null) {
                setDirty();
            }
            return;
        }

        Integer previous = chunkRadiationMap.put(key, clamped);
        // previous is unboxed for the comparison, so this compares values; writing the same
        // intensity again does not mark the data dirty.
        if (previous == null || previous != clamped) {
            setDirty();
        }
    }

    public int getChunkRadiation(BlockPos pos) {
        return chunkRadiationMap.getOrDefault(getChunkKey(pos), 0);
    }

    public void removeChunkRadiation(BlockPos pos) {
        long key = getChunkKey(pos);
        if (chunkRadiationMap.remove(key) != null) {
            setDirty();
        }
    }

    public void removeChunkRadiationByKey(long chunkKey) {
        if (chunkRadiationMap.remove(chunkKey) != null) {
            setDirty();
        }
    }

    public void setChunkRadiationByKey(long chunkKey, int intensity) {
        int clamped = clampIntensity(intensity);

        if (clamped <= 0) {
            if (chunkRadiationMap.remove(chunkKey) != null) {
                setDirty();
            }
            return;
        }

        Integer previous = chunkRadiationMap.put(chunkKey, clamped);
        if (previous == null || previous != clamped) {
            setDirty();
        }
    }

    public boolean hasChunkRadiation(BlockPos pos) {
        return getChunkRadiation(pos) > 0;
    }

    public int getChunkRadiationByKey(long chunkKey) {
        return chunkRadiationMap.getOrDefault(chunkKey, 0);
    }

    public boolean hasChunkRadiationByKey(long chunkKey) {
        return chunkRadiationMap.containsKey(chunkKey) && chunkRadiationMap.get(chunkKey) > 0;
    }

    public Map<Long, Integer> getAllChunkData() {
        // Returns a read-only snapshot, so callers can change this data while iterating over the
        // result.
        return Collections.unmodifiableMap(new HashMap<>(chunkRadiationMap));
    }

    private static int clampIntensity(int intensity) {
        return Math.max(0, Math.min(100, intensity));
    }

    /**
     * The arithmetic shift floors toward negative infinity, so block X -1 gives chunk -1 and X 17
     * gives chunk 1. Masking Z keeps its sign extension out of the high half, so X -1, Z 1 packs
     * to 0xFFFFFFFF00000001.
     */
    private static long getChunkKey(BlockPos pos) {
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        long key = ((long) chunkX & 0xFFFFFFFFL) << 32;
        key |= ((long) chunkZ) & 0xFFFFFFFFL;
        return key;
    }
}
