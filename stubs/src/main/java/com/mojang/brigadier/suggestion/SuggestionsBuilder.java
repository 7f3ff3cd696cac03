// Stand-in for brigadier (not available here): gathers completions matching the typed prefix.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> suggestions = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    public SuggestionsBuilder suggest(String text) {
        // Unlike this prefix check, brigadier drops only text equal to the remaining input.
        if (text.regionMatches(true, 0, remaining, 0, remaining.length())) {
            suggestions.add(text);
        }
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(suggestions)));
    }
}
