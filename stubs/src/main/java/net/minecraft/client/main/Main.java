// Stand-in for Minecraft 1.21.1: the client's entry point, net.minecraft.client.main.Main.
package net.minecraft.client.main;

import net.minecraft.server.GameSession;
import net.neoforged.api.distmarker.Dist;

/** Single player: the client and its integrated server in one process, driven by console lines on standard input. */
public class Main {
    public static void main(String[] args) {
        // Ignores args, which Minecraft's Main parses.
        GameSession.runInteractive(Dist.CLIENT);
    }
}
