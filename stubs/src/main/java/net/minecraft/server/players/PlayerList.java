// Stand-in for Minecraft 1.21.1: PlayerList, written from what the mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

/** The players online on a server. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    /** The player joins: listed here and added to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        // No PlayerLoggedInEvent is posted here, unlike NeoForge's placeNewPlayer.
        players.add(player);
        player.serverLevel().addFreshEntity(player);
    }

    /** The player leaves: taken off the list and out of its level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.serverLevel().removeEntityNow(player);
    }
}
