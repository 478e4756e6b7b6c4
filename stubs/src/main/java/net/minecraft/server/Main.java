// Stand-in for Minecraft 1.21.1: the dedicated server's entry point, net.minecraft.server.Main.
package net.minecraft.server;

import net.neoforged.api.distmarker.Dist;

/** A dedicated server, no client: console commands from standard input. */
public class Main {
    public static void main(String[] args) {
        // Ignores args, unlike Minecraft's Main, which parses options from them.
        GameSession.runInteractive(Dist.DEDICATED_SERVER);
    }
}
