// Stand-in for Brigadier's Suggestion: text that replaces the input from start on.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** The input with this suggestion applied. */
    public String apply(String input) {
        return input.substring(0, start) + text;
    }
}
