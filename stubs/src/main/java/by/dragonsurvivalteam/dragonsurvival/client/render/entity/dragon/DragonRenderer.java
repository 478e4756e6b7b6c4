// Stand-in for Dragon Survival: DragonRenderer, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.client.render.entity.dragon;

import by.dragonsurvivalteam.dragonsurvival.common.entity.DragonEntity;
import by.dragonsurvivalteam.dragonsurvival.registry.attachments.MovementData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.world.entity.player.Player;

/** Draws a dragon model; drawing only records what it is given. */
public class DragonRenderer {
    /** A record of one drawn dragon: the model, its animation and the pose it was drawn with. */
    public record Drawn(DragonEntity dragon, String animation, PoseStack.Pose pose) {}

    private Drawn lastDrawn;

    /** Turns the pose to the body yaw the movement data holds; mixins add to this at its tail. */
    public void setupRender(DragonEntity dragon, Player player, PoseStack pose, float partialTick) {
        MovementData movement = MovementData.getData(player);
        pose.mulPose(Axis.YP.rotationDegrees((float) -movement.bodyYaw));
    }

    public void render(DragonEntity dragon, PoseStack pose) {
        var anim = dragon.getCurrentAbilityAnimation();
        lastDrawn = new Drawn(dragon, anim == null ? null : anim.getFirst().animationKey(), pose.last());
    }

    public Drawn getLastDrawn() {
        return lastDrawn;
    }
}
