// Stand-in for brigadier: StringArgumentType, written from what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, STRING, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) {
        this.kind = kind;
    }

    /** One unquoted word. */
    public static StringArgumentType word() { return new StringArgumentType(Kind.WORD); }

    /** A word, or a "quoted string" with spaces. */
    public static StringArgumentType string() { return new StringArgumentType(Kind.STRING); }

    /** The rest of the line. */
    public static StringArgumentType greedyString() { return new StringArgumentType(Kind.GREEDY); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (kind == Kind.GREEDY) {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            // An empty rest of line here, or an empty word below, throws; Brigadier returns an
            // empty string in both cases.
            if (rest.isEmpty()) throw reader.error("Expected a string");
            return rest;
        }
        if (kind == Kind.STRING && reader.canRead() && reader.peek() == '"') return reader.readQuotedString();
        String word = reader.readUnquotedString();
        if (word.isEmpty()) throw reader.error("Expected a word");
        return word;
    }
}
