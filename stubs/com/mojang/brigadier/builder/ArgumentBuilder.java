// Stand-in for Mojang's brigadier ArgumentBuilder: fluent builder for a command tree node and its children.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    public T then(ArgumentBuilder<S, ?> child) {
        // Same-named children are appended; brigadier merges them.
        arguments.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** Child nodes in the order they were added. */
    public List<ArgumentBuilder<S, ?>> getArguments() {
        return Collections.unmodifiableList(arguments);
    }

    /** The command run when input ends at this node, or null if it has none. */
    public Command<S> getCommand() {
        return command;
    }

    protected abstract T getThis();
}
