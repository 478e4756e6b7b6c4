// Stand-in for Dragon Survival: ClientDragonRenderer, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.client.render;

import by.dragonsurvivalteam.dragonsurvival.client.render.entity.dragon.DragonRenderer;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.player.Player;

/** Keeps one dragon model per dragon player on the client and draws it in the player's place. */
public class ClientDragonRenderer {
    private static final Map<UUID, DragonEntity> DRAGONS = new ConcurrentHashMap<>();
    public static final DragonRenderer RENDERER = new DragonRenderer();

    /** The player's dragon model, or null while the player is not a dragon. */
    public static DragonEntity getDragon(Player player) {
        if (!DragonStateProvider.isDragon(player)) {
            DRAGONS.remove(player.getUUID());
            return null;
        }
        DragonEntity dragon = DRAGONS.get(player.getUUID());
        if (dragon == null || dragon.getPlayer() != player) {
            dragon = new DragonEntity(player);
            DRAGONS.put(player.getUUID(), dragon);
        }
        return dragon;
    }

    /** Draws the player as a dragon; false (draw the player normally) when it is not one. */
    public static boolean renderDragon(Player player, PoseStack pose, float partialTick) {
        DragonEntity dragon = getDragon(player);
        if (dragon == null) return false;
        pose.pushPose();
        RENDERER.setupRender(dragon, player, pose, partialTick);
        RENDERER.render(dragon, pose);
        pose.popPose();
        return true;
    }
}
