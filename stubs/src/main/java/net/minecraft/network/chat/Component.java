// Stand-in for Minecraft 1.21.1: Component, written from what the mod calls.
package net.minecraft.network.chat;

import java.util.List;

/** A piece of chat text: its own contents, a style, and appended siblings. */
public interface Component {
    /** Plain text of this component and its siblings (§ codes inside literals are kept). */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** Resolved against assets/<ns>/lang/en_us.json on the classpath; the key when absent. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** As translatable, with the fallback in place of the key when it is absent. */
    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(fallback, key, new Object[0]);
    }
}
