// Stand-in for NeoForge 21.1: ModContainer, written from what the mod calls.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** One loaded mod: its metadata from neoforge.mods.toml and the configs it registered. */
public class ModContainer {
    private final ModInfo modInfo;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(ModInfo modInfo) {
        this.modInfo = modInfo;
    }

    public String getModId() {
        return modInfo.getModId();
    }

    public ModInfo getModInfo() {
        return modInfo;
    }

    /** Registers a config under the default file name, {@code <modid>-<type>.toml}. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        // Only this mod's configs of the same type are checked here, while NeoForge's config
        // tracker rejects a file name already used by any mod's config.
        for (ModConfig c : configs)
            if (c.getFileName().equals(fileName) && c.getType() == type)
                throw new IllegalStateException("Config file " + fileName + " registered twice by " + getModId());
        configs.add(new ModConfig(type, spec, getModId(), fileName));
    }

    /** The configs registered so far, in order. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }

    /** A mod's entry in neoforge.mods.toml. */
    public static class ModInfo {
        private final String modId;
        private final String version;
        private final String displayName;
        private final String description;
        private final Map<String, Object> modProperties;

        public ModInfo(String modId, String version, String displayName, String description, Map<String, Object> modProperties) {
            this.modId = modId;
            this.version = version;
            this.displayName = displayName;
            this.description = description;
            this.modProperties = Map.copyOf(modProperties);
        }

        public String getModId() { return modId; }
        public String getVersion() { return version; }
        public String getDisplayName() { return displayName; }
        public String getDescription() { return description; }
        public Map<String, Object> getModProperties() { return modProperties; }
    }
}
