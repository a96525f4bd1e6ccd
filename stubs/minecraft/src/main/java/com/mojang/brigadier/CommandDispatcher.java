// Stand-in for Brigadier's CommandDispatcher: a tree of literal and argument nodes that parses a
// command line word by word, honours each node's requirement, runs the last node's command and
// completes the word being typed.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Matches as many words as the tree and the source's requirements allow. */
    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        List<ParseResults.Parsed<S>> nodes = new ArrayList<>();
        CommandNode<S> current = root;
        while (true) {
            int start = reader.getCursor();
            CommandNode<S> matched = null;
            for (CommandNode<S> child : current.getChildren()) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                try {
                    child.parse(reader, arguments);
                } catch (CommandSyntaxException mismatch) {
                    continue;
                }
                // A node must take a whole word.
                if (!reader.canRead() || reader.peek() == ' ') {
                    matched = child;
                    break;
                }
                arguments.remove(child.getName());
            }
            if (matched == null) {
                reader.setCursor(start);
                break;
            }
            nodes.add(new ParseResults.Parsed<>(matched, start, reader.getCursor()));
            current = matched;
            if (!reader.canRead()) break;
            reader.skip();
        }
        return new ParseResults<>(source, input, nodes, arguments, reader.getCursor());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        Command<S> command = parse.nodes.isEmpty() || parse.cursor < parse.input.length() ? null
                : parse.nodes.get(parse.nodes.size() - 1).node().getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return command.run(new CommandContext<>(parse.source, parse.arguments));
    }

    /**
     * Completes the last word: when the input ends inside a matched node, that node's text is
     * offered again among its siblings; otherwise the children of the last matched node offer a
     * new word.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        int count = parse.nodes.size();
        boolean inside = count > 0 && parse.nodes.get(count - 1).end() == parse.input.length();
        CommandNode<S> parent = inside ? (count > 1 ? parse.nodes.get(count - 2).node() : root)
                : (count > 0 ? parse.nodes.get(count - 1).node() : root);
        int start = inside ? parse.nodes.get(count - 1).start() : parse.cursor;
        CommandContext<S> context = new CommandContext<>(parse.source, parse.arguments);
        List<Suggestion> all = new ArrayList<>();
        try {
            for (CommandNode<S> child : parent.getChildren()) {
                if (child.canUse(parse.source)) {
                    all.addAll(child.listSuggestions(context, new SuggestionsBuilder(parse.input, start)).join().getList());
                }
            }
        } catch (CommandSyntaxException failed) {
            return CompletableFuture.failedFuture(failed);
        }
        return CompletableFuture.completedFuture(new Suggestions(all));
    }
}
