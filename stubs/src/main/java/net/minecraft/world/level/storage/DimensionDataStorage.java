// Stand-in for Minecraft 1.21.1: DimensionDataStorage, written from what the mod calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's SavedData by name, each in <dataFolder>/<name>.dat (NbtIo form, holding {"data": ...}). */
public class DimensionDataStorage {
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    private Path file(String name) { return dataFolder.resolve(name + ".dat"); }

    /** The loaded data, else the saved one read from its file, else a new one. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path f = file(name);
            if (Files.exists(f)) {
                try {
                    data = factory.deserializer().apply(NbtIo.read(f).getCompound("data"), registries);
                } catch (IOException e) {
                    // An unreadable file throws here, while Minecraft logs the error and falls
                    // back to fresh data from the constructor.
                    throw new UncheckedIOException("Could not read saved data " + f, e);
                }
            } else {
                data = factory.constructor().get();
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty entry to its file. */
    public synchronized void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            // No DataVersion is written beside data, unlike Minecraft, and a failed write throws
            // here rather than being logged.
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                NbtIo.write(root, file(name));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save data " + name, e);
            }
            data.setDirty(false);
        });
    }
}
