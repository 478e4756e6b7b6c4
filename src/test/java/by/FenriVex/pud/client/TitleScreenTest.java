package by.FenriVex.pud.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.client.gui.PuDragonSettingsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

class TitleScreenTest extends GameTest {

    @Test
    void job41_theTitleScreenGetsTheSettingsButton() {
        // Leaving the world shows the title screen; the player clicks the mod's button on it.
        run("stop");
        Minecraft mc = game.minecraft();
        assertInstanceOf(TitleScreen.class, mc.screen);
        AbstractWidget button = mc.screen.children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals("PU Dragon Settings")).findFirst().orElseThrow();
        long window = mc.getWindow().getWindow();
        int scale = mc.getWindow().getGuiScale();
        mc.mouseHandler.onMove(window, (button.getX() + button.getWidth() / 2.0) * scale, (button.getY() + button.getHeight() / 2.0) * scale);
        mc.mouseHandler.onPress(window, 0, 1, 0);
        mc.mouseHandler.onPress(window, 0, 0, 0);
        assertInstanceOf(PuDragonSettingsScreen.class, mc.screen);
    }
}
