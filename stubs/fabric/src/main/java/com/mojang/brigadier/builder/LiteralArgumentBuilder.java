/* Stand-in for Brigadier's LiteralArgumentBuilder, not the real library. */
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
    private Command<S> command;
    private CommandNode<S> redirect;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> argument) {
        children.add(argument);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    /**
     * Brigadier refuses a redirect on a builder that has children, and children after a redirect,
     * but this stub accepts both.
     */
    public LiteralArgumentBuilder<S> redirect(CommandNode<S> target) {
        this.redirect = target;
        return this;
    }

    public CommandNode<S> build() {
        CommandNode<S> node = new CommandNode<>(literal, command, redirect);
        children.forEach(child -> node.addChild(child.build()));
        return node;
    }
}
