/** Stand-in for Brigadier's CommandDispatcher: a command tree, and execute() that parses a typed line word by word and runs its command. */
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    /** Adds a command tree under the root (merged with an existing one of the same name). */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // When a name is already registered, this returns the existing node that the new one was
        // merged into. Brigadier's register returns the newly built node instead.
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /**
     * Parses the whole line (without a leading '/'): words are separated by single spaces; a literal
     * child that matches the word is taken, otherwise argument children are tried in order. The line
     * must end on a node with a command, which is then run with the parsed arguments.
     * Returns the command's result; a line that does not parse throws CommandSyntaxException.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Nodes carry no requirement here, so every command runs for any source. Brigadier skips
        // nodes whose requires() test fails.
        Parsed<S> p = parse(root, new StringReader(input), new HashMap<>());
        return p.node().getCommand().run(new CommandContext<>(source, input, p.arguments()));
    }

    private record Parsed<S>(CommandNode<S> node, Map<String, Object> arguments) {}

    private Parsed<S> parse(CommandNode<S> node, StringReader r, Map<String, Object> args)
            throws CommandSyntaxException {
        String input = r.getString();
        if (!r.canRead()) {
            if (node.getCommand() != null) return new Parsed<>(node, args);
            throw new CommandSyntaxException(node == root ? "Unknown command" : "Unknown or incomplete command",
                    input, r.getCursor());
        }
        if (node != root) {
            if (r.peek() != ' ')
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                        input, r.getCursor());
            r.skip();
        }
        int start = r.getCursor();
        String word = r.readUnquotedWord();
        CommandNode<S> literal = node.getChild(word);
        if (literal != null && literal.isLiteral()) return parse(literal, r, args);   // a matching literal wins

        CommandSyntaxException best = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral()) continue;
            r.setCursor(start);
            try {
                Object value = child.getType().parse(r);
                Map<String, Object> withValue = new HashMap<>(args);
                withValue.put(child.getName(), value);
                return parse(child, r, withValue);
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        if (best != null) throw best;
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command",
                input, start);
    }
}
