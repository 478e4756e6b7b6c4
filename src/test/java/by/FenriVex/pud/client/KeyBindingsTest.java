/*
 * Checks the mod's key bindings by pressing keys through the console and inspecting the open
 * screen, action-bar messages and active effects. One test covers the F4 and F9 screens and the
 * F7, K and F6 toggles. It also binds the two keys that start unbound, checks a plain Space jump,
 * and checks that Shift ends quantumized and overload. The other checks that F7 and F9 pressed
 * while Shift is held do nothing, even after Shift is released.
 */
package by.FenriVex.pud.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.client.gui.PuDragonSettingsScreen;
import by.FenriVex.pud.client.gui.TargetSelectorScreen;
import by.FenriVex.pud.effect.ModEffects;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class KeyBindingsTest extends GameTest {

    private static void assertShows(String out, String... texts) {
        // Checks each expected text in turn and prints the whole output on failure.
        for (String t : texts) assertTrue(out.contains(t), "missing '" + t + "' in:\n" + out);
    }

    /** The mapping as the controls list shows it. */
    private static KeyMapping mapping(String name) {
        // Looks the mapping up by its translation key; orElseThrow fails the test if none has that
        // name.
        return game.minecraft().options.keyMappings.stream().filter(k -> k.getName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void job28_keysOpenScreensToggleHudsAndMarkersAndShiftEndsEffects() {
        Minecraft mc = game.minecraft();
        run("key F4");
        assertInstanceOf(PuDragonSettingsScreen.class, mc.screen);
        run("key ESCAPE", "key F9");
        assertInstanceOf(TargetSelectorScreen.class, mc.screen);
        run("key ESCAPE");
        // F7 twice turns the HUD off and back on, leaving it as it started.
        assertShows(run("key F7", "key F7"), "[ACTIONBAR] Quantum HUD: Off", "[ACTIONBAR] Quantum HUD: On");
        // K hides the overload HUD with its render-mode indicator while F6 switches the chunk marker
        // and cycles the indicator through detailed, compact and back to standard.
        assertShows(run("key K", "key F6", "key F6", "key F6", "key K"), "[ACTIONBAR] Overload HUD off",
                "[ACTIONBAR] Chunk marker: Off", "[ACTIONBAR] Chunk marker: On", "切换至: 详细", "切换至: 简约",
                "切换至: 标准", "[ACTIONBAR] Overload HUD on");

        // Aim control and the radiation HUD come unbound; once bound in the controls they toggle.
        KeyMapping aim = mapping("key.pud.toggle_aim_control");
        KeyMapping radiationHud = mapping("key.pu_dragon.toggle_radiation_hud");
        // UNKNOWN is the key an unbound mapping holds.
        assertEquals(InputConstants.UNKNOWN, aim.getKey());
        assertEquals(InputConstants.UNKNOWN, radiationHud.getKey());
        // Each newly bound key is pressed twice, toggling off and back on.
        assertShows(run("bind key.pud.toggle_aim_control J", "bind key.pu_dragon.toggle_radiation_hud U", "key J", "key U", "key J", "key U"), "[ACTIONBAR] Flight aim control: Off",
                "[ACTIONBAR] Radiation HUD off", "[ACTIONBAR] Flight aim control: On", "[ACTIONBAR] Radiation HUD on");

        // A key press lasts a tick, long enough for Space to jump.
        double y = game.player().getY();
        // The jump shows one tick later as a higher Y.
        run("key SPACE", "wait 1");
        assertTrue(game.player().getY() > y);

        // With quantumized active, Shift plus F4 ends the effect instead of opening the settings
        // screen.
        run("/effect give Dev pu_dragon:quantumized 60", "wait 1", "hold LEFT_SHIFT", "key F4", "release LEFT_SHIFT");
        assertFalse(game.player().hasEffect(ModEffects.quantumizedHolder()));
        assertNull(mc.screen);
        run("/effect give Dev pu_dragon:overload 60", "wait 1");
        // Shift alone ends overload and reports it on the action bar.
        assertShows(run("hold LEFT_SHIFT", "release LEFT_SHIFT"), "[ACTIONBAR] Overload cancelled");
        assertFalse(game.player().hasEffect(ModEffects.overloadHolder()));
    }

    @Test
    void pressesMadeWithShiftHeldAreDroppedNotKeptForLater() {
        // Had the presses been queued, they would fire after Shift's release during the two ticks
        // waited; neither Quantum HUD text nor a screen may appear.
        String out = run("hold LEFT_SHIFT", "key F7", "key F9", "release LEFT_SHIFT", "wait 2");
        assertFalse(out.contains("Quantum HUD"), out);
        assertNull(game.minecraft().screen);
    }
}
