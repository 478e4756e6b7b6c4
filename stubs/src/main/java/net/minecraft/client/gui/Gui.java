// Stand-in for Minecraft 1.21.1: Gui, written from what the mod calls.
package net.minecraft.client.gui;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import net.minecraft.network.chat.Component;

/** The in-game HUD of the stand-in: the action-bar message (3 s) and the last chat lines (10 s). */
public class Gui {
    private static final int OVERLAY_TICKS = 60;
    private static final int CHAT_TICKS = 200;
    /**
     * Ten lines are kept here; Minecraft's chat component keeps up to 100 messages.
     */
    private static final int CHAT_LINES = 10;

    private Component overlayMessage;
    private int overlayTime;
    /** Lines may arrive from other threads (the stand-in hands server messages straight over) while a frame is drawn. */
    private final Deque<ChatLine> chat = new ConcurrentLinkedDeque<>();
    private int tickCount;

    private record ChatLine(Component text, int addedAt) {}

    public void setOverlayMessage(Component message) {
        overlayMessage = message;
        overlayTime = OVERLAY_TICKS;
    }

    public void addChatMessage(Component message) {
        chat.addFirst(new ChatLine(message, tickCount));
        while (chat.size() > CHAT_LINES) chat.removeLast();
    }

    public void tick() {
        tickCount++;
        if (overlayTime > 0 && --overlayTime == 0) overlayMessage = null;
    }

    public void render(GuiGraphics g, Font font) {
        int w = g.guiWidth(), h = g.guiHeight();
        if (overlayMessage != null) g.drawCenteredString(font, overlayMessage, w / 2, h - 68, 0xFFFFFF);
        int y = h - 40;
        for (ChatLine line : chat) {
            if (tickCount - line.addedAt() >= CHAT_TICKS) break;
            g.fill(2, y - 1, 2 + 320, y + 8, 0x80000000);
            g.drawString(font, line.text(), 4, y, 0xFFFFFF);
            y -= 9;
        }
    }
}
