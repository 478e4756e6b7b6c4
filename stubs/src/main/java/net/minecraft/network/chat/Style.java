// Stand-in for Minecraft 1.21.1: Style, written from what the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour and text styles of a component; immutable, withStyle makes a new one. */
public record Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined,
                    boolean strikethrough, boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case RESET -> EMPTY;
            default -> new Style(f, bold, italic, underlined, strikethrough, obfuscated);
        };
    }

    /**
     * Returns a ChatFormatting here; the real getColor gives a TextColor, which may hold any RGB
     * value.
     */
    public ChatFormatting getColor() { return color; }
}
