/*
 * Checks the mod's button on the title screen. Stopping the world shows TitleScreen, the button
 * opens PuDragonSettingsScreen, Escape returns to the title screen, and Singleplayer joins the
 * world again, so later tests find the game in play.
 */
package by.FenriVex.pud.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.client.gui.PuDragonSettingsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

class TitleScreenTest extends GameTest {

    @Test
    void job41_theTitleScreenGetsTheSettingsButton() {
        // Leaving the world shows the title screen; the player clicks the mod's button on it.
        run("stop");
        Minecraft mc = game.minecraft();
        assertInstanceOf(TitleScreen.class, mc.screen);
        run("click PU Dragon Settings");
        assertInstanceOf(PuDragonSettingsScreen.class, mc.screen);
        // Closing it goes back to the title screen, whose Singleplayer joins the world again.
        run("key ESCAPE");
        assertInstanceOf(TitleScreen.class, mc.screen);
        // The join message in the run output shows the world was entered again; after that no
        // screen is open, so mc.screen is null.
        assertTrue(run("click Singleplayer").contains("Dev joined the game"));
        assertNull(mc.screen);
    }
}
