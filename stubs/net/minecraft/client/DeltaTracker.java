// Stand-in for Minecraft's DeltaTracker: how far the frame is between two game ticks.
package net.minecraft.client;

/**
 * Minecraft's DeltaTracker also reports whole-tick and real-time deltas; this one has only the
 * partial tick.
 */
@FunctionalInterface
public interface DeltaTracker {
    /** The fraction of a tick since the last one, 0 to 1. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
