// Stand-in for NeoForge 21.1 (FML): FMLEnvironment, written from what the mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/**
 * Unlike NeoForge, dist here is not final.
 */
public class FMLEnvironment {
    /** The side this game runs as; set by ModLoader before the mod is constructed. */
    public static Dist dist;
}
