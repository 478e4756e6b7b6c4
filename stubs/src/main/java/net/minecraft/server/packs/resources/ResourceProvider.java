// Stand-in for Minecraft 1.21.1: ResourceProvider, written from what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;

/** Opens a resource file (assets/<namespace>/<path>); a missing file is an IOException. */
@FunctionalInterface
public interface ResourceProvider {
    /**
     * In the game, open is a default method built on getResource; this stub has open alone.
     */
    InputStream open(ResourceLocation location) throws IOException;

    /** Resources from the class path, the way the game's resource packs hold the mods' assets. */
    static ResourceProvider fromClasspath(ClassLoader loader) {
        return location -> {
            String file = "assets/" + location.getNamespace() + "/" + location.getPath();
            InputStream in = loader.getResourceAsStream(file);
            if (in == null) throw new FileNotFoundException(file);
            return in;
        };
    }
}
