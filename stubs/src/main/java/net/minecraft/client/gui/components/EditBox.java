// Stand-in for Minecraft 1.21.1: EditBox, written from what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A one-line text field: typing inserts at the cursor while it has focus, editing keys move and delete. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setHint(Component hint) { this.hint = hint; }
    public int getCursorPosition() { return cursorPos; }

    private boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    /** Inserts the text at the cursor, dropping control and § characters and whatever exceeds the max length. */
    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowedChar(c)) clean.append(c);
        int room = maxLength - value.length();
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        value = value.substring(0, cursorPos) + add + value.substring(cursorPos);
        cursorPos += add.length();
    }

    private static boolean allowedChar(char c) {
        return c != '\u00A7' && c >= ' ' && c != 127;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !allowedChar(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only these six keys act here; Minecraft's EditBox also handles Shift selection,
        // select-all, copy, cut, paste and Ctrl word deletion.
        switch (keyCode) {
            case 259 -> { // Backspace
                if (cursorPos > 0) {
                    value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
                    cursorPos--;
                }
            }
            case 261 -> { // Delete
                if (cursorPos < value.length()) value = value.substring(0, cursorPos) + value.substring(cursorPos + 1);
            }
            case 263 -> cursorPos = Math.max(0, cursorPos - 1); // Left
            case 262 -> cursorPos = Math.min(value.length(), cursorPos + 1); // Right
            case 268 -> cursorPos = 0; // Home
            case 269 -> cursorPos = value.length(); // End
            default -> { return false; }
        }
        return true;
    }

    /** A click puts the cursor at the character under the mouse. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int textX = getX() + (bordered ? 4 : 0);
        cursorPos = font.plainSubstrByWidth(value, (int) mouseX - textX).length();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        if (bordered) {
            g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int textX = x + (bordered ? 4 : 0);
        int textY = bordered ? y + (height - 8) / 2 : y;
        g.enableScissor(x, y, x + width, y + height);
        if (value.isEmpty() && hint != null && !isFocused()) {
            g.drawString(font, hint, textX, textY, 0x707070);
        } else {
            // The text is drawn from its start and clipped, so a long value's end and cursor can
            // fall outside the box; Minecraft's EditBox scrolls to keep the cursor in view.
            g.drawString(font, value, textX, textY, 0xE0E0E0);
        }
        if (isFocused()) {
            int cx = textX + font.width(value.substring(0, cursorPos));
            g.fill(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
        }
        g.disableScissor();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
