/*
 * Shows a read-only, scrollable changelog text with a few heading and bullet styles, and returns
 * to the screen that opened it when closed. init sets the scroll range from the line count and the
 * window height, and mouseScrolled moves scrollOffset within that range. render shifts every line
 * up by the offset and draws only the lines inside the middle band.
 */
package by.FenriVex.pud.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ChangelogScreen extends Screen {
    private final Screen parent;
    private final String content;
    private int scrollOffset = 0;
    private int maxScroll = 0;

    public ChangelogScreen(Screen parent, String content) {
        super(Component.translatable("gui.pud.changelog.title"));
        this.parent = parent;
        this.content = content;
    }

    @Override
    protected void init() {
        super.init();
        int cx = width / 2;
        addRenderableWidget(Button.builder(Component.translatable("gui.pud.changelog.title"), b -> {}).bounds(cx - 80, 10, 160, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.pud.close"), b -> Minecraft.getInstance().setScreen(parent)).bounds(cx - 50, height - 28, 100, 20).build());
        // Рассчитать максимальный скролл
        int lineCount = content.split("\n").length;
        // Each line is 10 px tall and the visible band is height - 80 px, so 50 lines in a 240 px
        // window give 500 - 160 = 340. The value is recomputed on every init, so a resize updates
        // it.
        maxScroll = Math.max(0, lineCount * 10 - (height - 80));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One wheel notch moves 20 px (two lines). Scrolling up (positive scrollY) lowers the offset,
        // which is clamped to 0..maxScroll.
        scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - scrollY * 20));
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The base render draws the background, then the widgets.
        super.render(g, mx, my, pt);
        int y = 40 - scrollOffset;
        int lineHeight = 10;
        for (String line : content.split("\n")) {
            // A line whose top falls outside 40..height-40 is skipped but still advances y, which
            // keeps the following lines aligned with the offset.
            if (y >= 40 && y < height - 40) {
                int color = 0xCCCCCC;
                // The prefix is removed before drawing. "## " does not match "# " because its
                // second character is '#', so each heading level reaches its own branch.
                if (line.startsWith("# ")) { color = 0xFFFF55; line = line.substring(2); }
                else if (line.startsWith("## ")) { color = 0xFFAA00; line = line.substring(3); }
                else if (line.startsWith("### ")) { color = 0xFF8800; line = line.substring(4); }
                else if (line.startsWith("- ")) { color = 0x88CCFF; line = "  • " + line.substring(2); }
                else if (line.startsWith("* ")) { color = 0x88CCFF; line = "  • " + line.substring(2); }
                g.drawString(font, line, 10, y, color);
            }
            y += lineHeight;
        }
    }

    @Override public boolean shouldCloseOnEsc() { return true; }
}
