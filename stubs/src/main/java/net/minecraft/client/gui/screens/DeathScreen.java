// Stand-in for Minecraft 1.21.1: DeathScreen, shown by the launcher's client when its player has died.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** "You Died!" with a Respawn button, which asks the server to respawn the player. */
public class DeathScreen extends Screen {
    private final Runnable respawn;

    public DeathScreen(Runnable respawn) {
        super(Component.literal("You Died!"));
        this.respawn = respawn;
    }

    @Override
    protected void init() {
        // Only Respawn, active at once; Minecraft also offers Title Screen and keeps both disabled
        // for a second.
        addRenderableWidget(Button.builder(Component.literal("Respawn"), b -> {
            minecraft.setScreen(null);
            respawn.run();
        }).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 30, 0xFFFFFF);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0x60500000, 0xA0803030);
    }

    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public boolean isPauseScreen() { return false; }
}
