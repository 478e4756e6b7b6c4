// Stand-in for NeoForge 21.1: RenderPlayerEvent, written from what the mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Fired on the game bus around drawing a player. */
public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final PoseStack poseStack;

    /**
     * Unlike NeoForge's, this stub carries no renderer, partial tick, buffer source or packed
     * light.
     */
    protected RenderPlayerEvent(Player player, PoseStack poseStack) {
        this.player = player;
        this.poseStack = poseStack;
    }

    public Player getEntity() { return player; }

    public PoseStack getPoseStack() { return poseStack; }

    /** Before the player is drawn; cancelling it skips the drawing. */
    public static class Pre extends RenderPlayerEvent implements ICancellableEvent {
        public Pre(Player player, PoseStack poseStack) {
            super(player, poseStack);
        }
    }
}
