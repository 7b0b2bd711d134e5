// Stand-in for Minecraft's ParticleStatus: how many particles the player wants to see.
package net.minecraft.server.level;

public enum ParticleStatus { ALL, DECREASED, MINIMAL }
