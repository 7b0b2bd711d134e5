package com.example.cbcenhancedshells.client.fx;

/**
 * An effect that wants a looped sound attached for its lifetime.
 * The sound is polled through this interface, so effects never touch
 * audio objects directly.
 */
public interface LoopSoundSource {

    /**
     * True once the sound system should treat this source as finished
     * and stop the loop.
     */
    boolean soundDone();

    /** Emitter position X for this frame. */
    double soundX();

    /** Emitter position Y for this frame. */
    double soundY();

    /** Emitter position Z for this frame. */
    double soundZ();

    /** Desired loop volume for the current frame (0 to mute, not end). */
    float soundVolume();

    /** Desired loop pitch for the current frame. */
    float soundPitch();
}
