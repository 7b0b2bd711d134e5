// Stand-in for Mojang's brigadier CommandSyntaxException: thrown when command input cannot be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
