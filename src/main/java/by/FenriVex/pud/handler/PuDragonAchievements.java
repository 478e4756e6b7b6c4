/*
 * Turns a short advancement id into a pu_dragon resource location and passes it with the player to
 * RadiationChunkHandler.grantAdvancement, which does the granting.
 */
package by.FenriVex.pud.handler;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.radiation.RadiationChunkHandler;

import net.minecraft.server.level.ServerPlayer;

/**
 * 钚龙成就授予
 * Awards data/pu_dragon/advancement/<id>.json through the server's advancements. An id the server
 * has not loaded, or one already done, is a no-op.
 */
public class PuDragonAchievements {

    public static void grant(ServerPlayer player, String id) {
        RadiationChunkHandler.grantAdvancement(player, Pu_Dragon.res(id));
    }
}
