/** Stand-in for Brigadier's command nodes (literal, argument and root in one class): one word of a command tree. */
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** type null means a literal node (or the root, whose name is ""). */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public String getName() { return name; }

    /** The argument type, or null for a literal. */
    public ArgumentType<?> getType() { return type; }

    public boolean isLiteral() { return type == null; }

    public Command<S> getCommand() { return command; }

    public Collection<CommandNode<S>> getChildren() { return Collections.unmodifiableCollection(children.values()); }

    public CommandNode<S> getChild(String name) { return children.get(name); }

    /** Adds a child; a child with the same name is merged into (its command replaced, its children added), as Brigadier does. */
    public void addChild(CommandNode<S> node) {
        // Any node can be added here without complaint, whereas Brigadier throws
        // UnsupportedOperationException when a RootCommandNode is added as a child.
        CommandNode<S> old = children.get(node.name);
        if (old == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) old.command = node.command;
        for (CommandNode<S> grandChild : node.children.values()) old.addChild(grandChild);
    }
}
