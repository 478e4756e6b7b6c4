// Stand-in for Minecraft 1.21.1: MouseHandler, written from what the mod calls.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

/** The mouse: position in window pixels; presses, drags and wheel go to the open screen in GUI units. */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int heldButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
    private double guiX() { return xpos / minecraft.getWindow().getGuiScale(); }
    private double guiY() { return ypos / minecraft.getWindow().getGuiScale(); }

    public void onMove(long window, double x, double y) {
        double scale = minecraft.getWindow().getGuiScale();
        double dx = (x - xpos) / scale, dy = (y - ypos) / scale;
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen != null && heldButton != -1) screen.mouseDragged(guiX(), guiY(), heldButton, dx, dy);
    }

    /** action 1 is a press, 0 a release. */
    public void onPress(long window, int button, int action, int modifiers) {
        Screen screen = minecraft.screen;
        // With no screen open, a press reaches no key mapping here, whereas Minecraft clicks and
        // holds the mapping bound to that mouse button.
        if (action == 1) {
            heldButton = button;
            if (screen != null) screen.mouseClicked(guiX(), guiY(), button);
        } else {
            heldButton = -1;
            if (screen != null) screen.mouseReleased(guiX(), guiY(), button);
        }
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.screen;
        // With no screen open the wheel does nothing here, whereas Minecraft scrolls the hotbar.
        if (screen != null) screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
    }
}
