// Stand-in for Mojang's brigadier CommandDispatcher: parses and runs registered commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    // The registered builders themselves serve as the command tree.
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /** Registers a root command; registering the same literal again replaces the earlier one. */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // Replaces a same-named root; brigadier merges the new node's children into it.
        roots.put(command.getLiteral(), command);
        return command;
    }

    /**
     * Runs the command named by the space-separated words of input. Throws "Unknown command" when
     * the first word is not registered or the input stops at a node without a command, and
     * "Incorrect argument" when a later word matches no child node.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Splitting first keeps every argument to one word; brigadier parses arguments from the
        // remaining input.
        String[] words = input.split(" ", -1);
        ArgumentBuilder<S, ?> node = roots.get(words[0]);
        if (node == null) {
            throw new CommandSyntaxException("Unknown command");
        }
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 1; i < words.length; i++) {
            node = findChild(node, words[i], arguments);
            if (node == null) {
                throw new CommandSyntaxException("Incorrect argument");
            }
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown command");
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    // Literal children are tried before argument children; for an argument child the whole word
    // must parse, and its value is stored in arguments under the child's name.
    private ArgumentBuilder<S, ?> findChild(ArgumentBuilder<S, ?> node, String word, Map<String, Object> arguments) {
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                return child;
            }
        }
        if (word.isEmpty()) {
            return null;
        }
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                StringReader reader = new StringReader(word);
                try {
                    Object value = argument.getType().parse(reader);
                    if (!reader.canRead()) {
                        arguments.put(argument.getName(), value);
                        return child;
                    }
                } catch (CommandSyntaxException e) {
                    // Not this child; try the next one.
                }
            }
        }
        return null;
    }
}
