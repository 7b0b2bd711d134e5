// Stand-in for Minecraft's GraphicsStatus: the graphics quality setting.
package net.minecraft.client;

public enum GraphicsStatus { FAST, FANCY, FABULOUS }
