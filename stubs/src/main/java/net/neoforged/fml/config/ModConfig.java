// Stand-in for NeoForge 21.1: ModConfig, written from what the mod calls.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import java.nio.file.Path;

/** A config a mod registered: its spec, its kind and the file it lives in. */
public class ModConfig {
    /** CLIENT configs live in the game's config folder; SERVER configs in the world's serverconfig folder. */
    public enum Type {
        /**
         * Only CLIENT and SERVER exist here; NeoForge's ModConfig.Type also has COMMON and
         * STARTUP.
         */
        CLIENT,
        SERVER
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    /** The file name, relative to the folder for its type. */
    public String getFileName() {
        return fileName;
    }

    /** Loads the spec from this config's file under the given folder. */
    public void load(Path folder) {
        spec.load(folder.resolve(fileName));
    }
}
