// Stand-in for Minecraft's ChatFormatting: text colours.
package net.minecraft;

/**
 * Only ten of Minecraft's sixteen colours, and none of its styles such as BOLD or RESET.
 */
public enum ChatFormatting { BLACK, DARK_GREEN, GRAY, DARK_GRAY, BLUE, GREEN, RED, YELLOW, GOLD, WHITE }
