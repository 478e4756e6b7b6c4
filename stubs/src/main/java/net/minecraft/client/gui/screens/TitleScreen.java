// Stand-in for Minecraft 1.21.1: TitleScreen, written from what the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The main menu, shown when no world is open; the mod adds its settings button to it. */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }

    /** Lays out the menu: Singleplayer (opens the world again) at a quarter of the height plus 48; the mod's mixin adds its button at the return. */
    @Override
    protected void init() {
        super.init();
        // Minecraft's Singleplayer opens the world list and its menu has more buttons; this one
        // reopens the world at once.
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"), b -> minecraft.openWorld.run())
                .bounds(width / 2 - 100, height / 4 + 48, 200, 20).build());
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 4 - 20, 0xFFFFFF);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
