// Stand-in for Brigadier's CommandDispatcher, written from this mod's calls.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Holds the command tree. A command line is parsed word by word through the literal and argument nodes the source
 * may use (literals are tried before arguments, with backtracking), and the command of the node where the line
 * ends is run.
 */
public class CommandDispatcher<S> {
    private static final char SEPARATOR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** A successful parse: the node where the line ended and the argument values met on the way. */
    private record Parse<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }

    /** Parses and runs a command line (without a leading slash); returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parse<S> parse = parse(root, reader, source, new LinkedHashMap<>());
        if (parse == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, furthest(input, source));
        }
        Command<S> command = parse.node().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        return command.run(new CommandContext<>(source, input, parse.arguments(), command));
    }

    /** Parses the rest of the line below a node; null if no child path consumes it all. */
    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        if (!reader.canRead()) return node == root ? null : new Parse<>(node, arguments);
        int start = reader.getCursor();
        List<CommandNode<S>> order = new ArrayList<>();
        // Brigadier tries only a literal matching the word, or else only the arguments, and never
        // falls back from a failed literal to arguments.
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) order.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) order.add(child);
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> next = new LinkedHashMap<>(arguments);
            if (!consume(child, reader, next)) continue;
            if (reader.canRead()) {
                if (reader.peek() != SEPARATOR) continue;
                reader.skip();
                if (!reader.canRead()) continue;
            }
            Parse<S> parse = parse(child, reader, source, next);
            if (parse != null) return parse;
        }
        reader.setCursor(start);
        return null;
    }

    /** Reads the child's word or argument value at the cursor; false if it does not match. */
    private static <S> boolean consume(CommandNode<S> child, StringReader reader, Map<String, Object> arguments) {
        if (child instanceof LiteralCommandNode<S> literal) {
            int start = reader.getCursor();
            int end = reader.getString().indexOf(SEPARATOR, start);
            if (end < 0) end = reader.getString().length();
            if (!reader.getString().substring(start, end).equals(literal.getLiteral())) return false;
            reader.setCursor(end);
            return true;
        }
        if (child instanceof ArgumentCommandNode<S, ?> argument) {
            try {
                int before = reader.getCursor();
                Object value = argument.getType().parse(reader);
                if (reader.getCursor() == before) return false;
                arguments.put(argument.getName(), value);
                return true;
            } catch (CommandSyntaxException e) {
                return false;
            }
        }
        return false;
    }

    /** Where parsing stops matching, for the error message: after the longest run of matching words. */
    private int furthest(String input, S source) {
        CommandNode<S> node = root;
        StringReader reader = new StringReader(input);
        int good = 0;
        while (reader.canRead()) {
            int start = reader.getCursor();
            CommandNode<S> matched = null;
            for (CommandNode<S> child : node.getChildren()) {
                reader.setCursor(start);
                if (child.canUse(source) && consume(child, reader, new LinkedHashMap<>())
                        && (!reader.canRead() || reader.peek() == SEPARATOR)) {
                    matched = child;
                    break;
                }
            }
            if (matched == null) return start;
            good = reader.getCursor();
            node = matched;
            if (reader.canRead()) reader.skip();
        }
        return good;
    }

    /**
     * Completions for the last (possibly empty) word of a partly typed line: matching literals the source may use
     * and what argument nodes' suggestion providers offer, filtered by the typed prefix.
     */
    public List<String> getCompletionSuggestions(String input, S source) {
        int split = input.lastIndexOf(SEPARATOR) + 1;
        String head = input.substring(0, Math.max(0, split - 1));
        String typed = input.substring(split).toLowerCase(Locale.ROOT);
        CommandNode<S> node = root;
        Map<String, Object> arguments = new LinkedHashMap<>();
        if (split > 0) {
            Parse<S> parse = parse(root, new StringReader(head), source, arguments);
            if (parse == null) return List.of();
            node = parse.node();
            arguments = parse.arguments();
        }
        List<String> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(typed)) out.add(literal.getLiteral());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                try {
                    SuggestionsBuilder builder = new SuggestionsBuilder(input, split);
                    CommandContext<S> context = new CommandContext<>(source, input, arguments, child.getCommand());
                    for (String text : argument.getCustomSuggestions().getSuggestions(context, builder).join().getList()) {
                        if (text.toLowerCase(Locale.ROOT).startsWith(typed)) out.add(text);
                    }
                } catch (CommandSyntaxException e) {
                    // No suggestions from this node.
                }
            }
        }
        return out;
    }
}
