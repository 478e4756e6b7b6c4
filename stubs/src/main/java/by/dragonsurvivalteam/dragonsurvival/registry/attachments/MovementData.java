// Stand-in for Dragon Survival: MovementData, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.registry.attachments;

import by.dragonsurvivalteam.dragonsurvival.common.capability.PlayerDataStore;
import net.minecraft.world.entity.player.Player;

/** The body yaw and previous pitch the dragon model is drawn with. */
public class MovementData {
    private static final PlayerDataStore<MovementData> STORE = new PlayerDataStore<>((client, id) -> new MovementData());

    public double bodyYaw;
    public double prevXRot;

    public static MovementData getData(Player player) {
        return STORE.get(player);
    }
}
