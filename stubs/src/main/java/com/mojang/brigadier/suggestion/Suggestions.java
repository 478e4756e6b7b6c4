// Stand-in for brigadier: Suggestions, written from what the mod calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** Completion texts for the token starting at {@code start}. */
public record Suggestions(int start, List<String> texts) {
    public Suggestions {
        texts = List.copyOf(texts);
    }

    public List<String> getList() { return texts; }

    public boolean isEmpty() { return texts.isEmpty(); }
}
