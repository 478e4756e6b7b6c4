// Stand-in for Dragon Survival: the key that spreads and folds a dragon's wings (written for the launcher).
package by.dragonsurvivalteam.dragonsurvival.client;

import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.registry.attachments.FlightData;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.entity.player.Player;

/** G: a dragon that can fly spreads or folds its wings; off the ground with wings spread, it flies. */
public final class WingsKey {
    public static final KeyMapping TOGGLE_WINGS = new KeyMapping("key.dragonsurvival.toggle_wings", 71, "key.categories.dragonsurvival");

    private WingsKey() {}

    /** Toggles the client's wings and tells the server, which keeps the same state. */
    public static void toggle(Player player) {
        if (player == null || !DragonStateProvider.isDragon(player)) return;
        FlightData flight = FlightData.getData(player);
        if (!flight.hasFlight) return;
        flight.areWingsSpread = !flight.areWingsSpread;
        flight.syncToServer();
    }
}
