// Stand-in for Brigadier's ParseResults: how far a command line matched the command tree.
package com.mojang.brigadier;

import java.util.List;
import java.util.Map;

import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    /** A matched node and the text it took, [start, end). */
    record Parsed<S>(CommandNode<S> node, int start, int end) {
    }

    final S source;
    final String input;
    final List<Parsed<S>> nodes;
    final Map<String, Object> arguments;
    /** Where matching stopped; the input is whole when this is its length. */
    final int cursor;

    ParseResults(S source, String input, List<Parsed<S>> nodes, Map<String, Object> arguments, int cursor) {
        this.source = source;
        this.input = input;
        this.nodes = nodes;
        this.arguments = arguments;
        this.cursor = cursor;
    }
}
