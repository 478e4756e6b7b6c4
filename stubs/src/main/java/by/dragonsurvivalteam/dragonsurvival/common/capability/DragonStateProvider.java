// Stand-in for Dragon Survival: DragonStateProvider, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.common.capability;

import java.util.Optional;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Where each player's dragon state is kept. */
public class DragonStateProvider {
    static final PlayerDataStore<DragonStateHandler> STORE = new PlayerDataStore<>(DragonStateHandler::new);

    public static DragonStateHandler getData(Player player) {
        return STORE.get(player);
    }

    /** Empty for anything that is not a player. */
    public static Optional<DragonStateHandler> getOptional(Entity entity) {
        return entity instanceof Player player ? Optional.of(getData(player)) : Optional.empty();
    }

    public static boolean isDragon(Entity entity) {
        return getOptional(entity).map(DragonStateHandler::isDragon).orElse(false);
    }
}
