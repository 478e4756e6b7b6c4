// Stand-in for brigadier: CommandDispatcher, written from what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The command tree: commands are registered into it, and command lines are parsed against it and run. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    /** Adds the literal's tree; a literal already registered under that name gets the new children merged in. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node now in the tree, which is the older one when the name was already
        // registered; Brigadier returns the newly built node.
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() { return root; }

    /** Parses a line (without the leading slash) for this source; fails with the reason if it does not lead to a command. */
    public CommandContext<S> parse(String input, S source) throws CommandSyntaxException {
        // Throws on the first parse error; Brigadier's parse never throws and returns
        // ParseResults, which execute then checks.
        Walk<S> w = walk(root, new StringReader(input), new LinkedHashMap<>(), source);
        if (w.error != null) throw w.error;
        return new CommandContext<>(source, input, w.args, w.node.getCommand());
    }

    /** Parses and runs a line; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = parse(input, source);
        return context.getCommand().run(context);
    }

    /** Completions for the last (space-separated) token of a partly typed line. */
    public Suggestions getCompletionSuggestions(String input, S source) {
        // Takes the raw line and answers at once, where Brigadier takes ParseResults and returns a
        // CompletableFuture; the token here starts after the last space, so quoted text with
        // spaces completes from its last word.
        int start = input.lastIndexOf(' ') + 1;
        String partial = input.substring(start).toLowerCase(Locale.ROOT);
        Walk<S> w = new Walk<>(root, Map.of(), 0, null);
        if (start > 0) {
            w = walk(root, new StringReader(input.substring(0, start - 1)), new LinkedHashMap<>(), source);
            if (w.cursor != start - 1) return new Suggestions(start, List.of());
        }
        CommandContext<S> context = new CommandContext<>(source, input, w.args, null);
        SuggestionsBuilder all = new SuggestionsBuilder(input, start);
        for (CommandNode<S> child : w.node.getChildren()) {
            if (!child.canUse(source)) continue;
            SuggestionProvider<S> provider = child.getCustomSuggestions();
            if (child.isLiteral()) all.suggest(child.getName());
            else if (provider != null) {
                try {
                    provider.getSuggestions(context, new SuggestionsBuilder(input, start)).join().getList().forEach(all::suggest);
                } catch (CommandSyntaxException ignored) {
                    // a provider that cannot suggest here adds nothing
                }
            }
        }
        return new Suggestions(start, all.build().getList().stream()
                .filter(t -> t.toLowerCase(Locale.ROOT).startsWith(partial)).toList());
    }

    private record Walk<S>(CommandNode<S> node, Map<String, Object> args, int cursor, CommandSyntaxException error) {}

    /** Reads the children of {@code node} from the reader, depth first; literals beat arguments, the first full match wins. */
    private Walk<S> walk(CommandNode<S> node, StringReader r, Map<String, Object> args, S source) {
        String input = r.getString();
        if (!r.canRead()) {
            return new Walk<>(node, args, r.getCursor(), node.getCommand() != null ? null
                    : new CommandSyntaxException("Unknown or incomplete command", input, r.getCursor()));
        }
        if (node != root) r.skip();
        int start = r.getCursor();
        String token = r.readToken();
        int tokenEnd = r.getCursor();
        r.setCursor(start);
        CommandNode<S> literal = node.getChild(token);
        List<CommandNode<S>> candidates;
        if (literal != null && literal.isLiteral()) {
            if (!literal.canUse(source)) {
                return new Walk<>(node, args, start, new CommandSyntaxException(
                        "Unknown command, or you do not have permission to use it", input, tokenEnd));
            }
            candidates = List.of(literal);
        } else {
            candidates = node.getChildren().stream().filter(c -> !c.isLiteral() && c.canUse(source)).toList();
        }
        Walk<S> failed = null;
        for (CommandNode<S> child : candidates) {
            r.setCursor(start);
            Map<String, Object> next = new LinkedHashMap<>(args);
            try {
                if (child.isLiteral()) r.readToken();
                else next.put(child.getName(), child.getType().parse(r));
                if (r.canRead() && r.peek() != ' ') throw r.error("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                if (failed == null) failed = new Walk<>(node, args, start, e);
                continue;
            }
            Walk<S> w = walk(child, r, next, source);
            if (w.error == null) return w;
            if (failed == null || failed.node == node) failed = w;
        }
        return failed != null ? failed
                : new Walk<>(node, args, start, new CommandSyntaxException(node.getCommand() != null
                        ? "Incorrect argument for command" : "Unknown or incomplete command", input, tokenEnd));
    }
}
