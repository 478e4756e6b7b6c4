// Stand-in for NeoForge 21.1: Dist, written from what the mod calls.
package net.neoforged.api.distmarker;

/** The two kinds of game process: a client (with its integrated server) or a dedicated server. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
