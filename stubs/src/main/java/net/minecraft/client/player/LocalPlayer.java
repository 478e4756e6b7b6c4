// Stand-in for Minecraft 1.21.1: LocalPlayer, written from what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The player on this client. Messages it is shown are printed and also drawn on the HUD. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        if (actionBar) mc.gui.setOverlayMessage(message);
        else mc.gui.addChatMessage(message);
    }
}
