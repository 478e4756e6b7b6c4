// Stand-in for brigadier: SuggestionsBuilder, written from what the mod calls.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Collects completions for the token that starts at {@code start} in {@code input}. */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> texts = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getInput() { return input; }

    public int getStart() { return start; }

    public String getRemaining() { return input.substring(start); }

    public SuggestionsBuilder suggest(String text) {
        // Drops repeats but keeps a text equal to what is already typed; Brigadier's builder skips
        // that text.
        if (!texts.contains(text)) texts.add(text);
        return this;
    }

    public Suggestions build() { return new Suggestions(start, texts); }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
