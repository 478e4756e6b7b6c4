// Stand-in for Dragon Survival: ServerFlightHandler, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.server.handlers;

import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.registry.attachments.FlightData;
import net.minecraft.world.entity.player.Player;

public class ServerFlightHandler {
    /** Flying = a dragon that can fly, with its wings spread, off the ground. */
    public static boolean isFlying(Player player) {
        if (!DragonStateProvider.isDragon(player)) return false;
        FlightData flight = FlightData.getData(player);
        return flight.hasFlight && flight.areWingsSpread && !player.onGround();
    }
}
