// Stand-in for Minecraft 1.21.1: Font, written from what the mod calls.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Text metrics and drawing with a java.awt font; section-sign (§) codes colour the text and take no width. */
public class Font {
    static { System.setProperty("java.awt.headless", "true"); }

    public final int lineHeight = 9;
    /**
     * Text is measured with a 9-point sans-serif AWT font, so widths differ from those of
     * Minecraft's bitmap glyphs.
     */
    private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);

    private static final int[] CODE_COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    public java.awt.Font awtFont() { return awtFont; }

    /** The text without its § formatting codes. */
    public static String stripCodes(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\u00A7' && i + 1 < s.length()) { i++; continue; }
            b.append(c);
        }
        return b.toString();
    }

    private double rawWidth(String plain) {
        return plain.isEmpty() ? 0 : awtFont.getStringBounds(plain, frc).getWidth();
    }

    public int width(String text) {
        return text == null ? 0 : (int) Math.ceil(rawWidth(stripCodes(text)));
    }

    public int width(Component text) {
        return width(formatted(text));
    }

    /** The component's text with § colour codes for its styles' colours (siblings inherit the parent's). */
    public static String formatted(Component text) {
        return formatted(text, null);
    }

    private static String formatted(Component c, ChatFormatting inherited) {
        if (!(c instanceof MutableComponent m)) return c.getString();
        ChatFormatting color = m.getStyle().getColor() != null ? m.getStyle().getColor() : inherited;
        StringBuilder b = new StringBuilder(color != null ? color.toString() : "\u00A7r").append(m.getContents());
        for (Component sibling : m.getSiblings()) b.append(formatted(sibling, color));
        return b.toString();
    }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }

    /** Colours with no alpha byte are drawn opaque. */
    static int opaque(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    /** Draws the text with its top-left corner at x, y (GUI units); returns the x after the text. */
    int draw(Graphics2D g, String text, float x, float y, int color, boolean shadow) {
        color = opaque(color);
        if (shadow) {
            int sc = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            drawRun(g, text, x + 1, y + 1, sc, color & 0xFF000000, true);
        }
        return (int) Math.ceil(drawRun(g, text, x, y, color, color & 0xFF000000, false));
    }

    private float drawRun(Graphics2D g, String text, float x, float y, int color, int alpha, boolean shadow) {
        g.setFont(awtFont);
        float baseline = y + 7.5f;
        int current = color;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i <= text.length(); i++) {
            boolean code = i < text.length() - 1 && text.charAt(i) == '\u00A7';
            if (i == text.length() || code) {
                if (run.length() > 0) {
                    g.setColor(new Color(current, true));
                    g.drawString(run.toString(), x, baseline);
                    x += (float) rawWidth(run.toString());
                    run.setLength(0);
                }
                if (code) {
                    int idx = "0123456789abcdef".indexOf(Character.toLowerCase(text.charAt(i + 1)));
                    if (idx >= 0) {
                        int rgb = CODE_COLORS[idx];
                        if (shadow) rgb = (rgb & 0xFCFCFC) >> 2;
                        current = alpha | rgb;
                    } else if (Character.toLowerCase(text.charAt(i + 1)) == 'r') {
                        current = color;
                    }
                    i++;
                }
            } else {
                run.append(text.charAt(i));
            }
        }
        return x;
    }
}
