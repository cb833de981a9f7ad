/* Stand-in for Brigadier's CommandNode, not the real library: a literal with children. */
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

public class CommandNode<S> {
    private final String name;
    private final Command<S> command;
    private final CommandNode<S> redirect;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, Command<S> command, CommandNode<S> redirect) {
        this.name = name;
        this.command = command;
        this.redirect = redirect;
    }

    public void addChild(CommandNode<S> node) {
        // A child with the same name is replaced here, while Brigadier merges the new node into
        // the existing one.
        children.put(node.name, node);
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }
}
