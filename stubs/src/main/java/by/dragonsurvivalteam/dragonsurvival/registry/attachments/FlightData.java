// Stand-in for Dragon Survival: FlightData, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.registry.attachments;

import by.dragonsurvivalteam.dragonsurvival.common.capability.PlayerDataStore;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** A dragon's flight state: whether it can fly at all and whether its wings are spread. */
public class FlightData {
    private static final PlayerDataStore<FlightData> STORE = new PlayerDataStore<>((client, id) -> new FlightData(id));

    private final UUID owner;
    public boolean hasFlight;
    public boolean areWingsSpread;

    private FlightData(UUID owner) {
        this.owner = owner;
    }

    public static FlightData getData(Player player) {
        return STORE.get(player);
    }

    /** Sends this (client) wing state to the server's copy, as the client's wing key does. */
    public void syncToServer() {
        STORE.get(false, owner).areWingsSpread = areWingsSpread;
    }

    /** Sends this (server) state to the player's client copy. */
    public void sync(ServerPlayer player) {
        FlightData c = STORE.get(true, owner);
        c.hasFlight = hasFlight;
        c.areWingsSpread = areWingsSpread;
    }
}
