// Stand-in for Minecraft 1.21.1: KeyboardHandler, written from what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Keyboard input (GLFW key codes; action 1 press, 0 release, 2 repeat): goes to the open screen, or
 * else to the key mappings; then InputEvent.Key is posted. Also the clipboard.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.setKeyDown(key, action != 0);
        InputConstants.Key k = InputConstants.getKey(key, scanCode);
        Screen screen = minecraft.screen;
        if (action == 0) {
            // A release never reaches the open screen here, whereas Minecraft calls the screen's
            // keyReleased.
            KeyMapping.set(k, false);
        } else if (screen != null) {
            screen.keyPressed(key, scanCode, modifiers);
        } else {
            if (key == 290 && action == 1) minecraft.options.hideGui = !minecraft.options.hideGui; // F1
            KeyMapping.set(k, true);
            if (action == 1) KeyMapping.click(k);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen == null) return;
        for (char c : Character.toChars(codePoint)) screen.charTyped(c, modifiers);
    }

    /**
     * The text is kept in a field, not in the system clipboard that Minecraft uses through GLFW.
     */
    public void setClipboard(String text) { clipboard = text; }
    public String getClipboard() { return clipboard; }
}
