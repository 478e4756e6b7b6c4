// Stand-in for NeoForge 21.1: ModList, written from what the mod calls.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** The loaded mods by id; the loader adds each container as it loads the mod. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public synchronized void add(ModContainer container) {
        if (containers.putIfAbsent(container.getModId(), container) != null)
            throw new IllegalStateException("Mod " + container.getModId() + " loaded twice");
    }

    public synchronized Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }
}
