// Stand-in for Minecraft's CommandSourceStack: the source a command is run by.
package net.minecraft.commands;

public class CommandSourceStack {
    public CommandSourceStack() {
    }
}
