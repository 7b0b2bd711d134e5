// Stand-in for Minecraft's SoundManager: records every sound played and keeps the playing ones,
// ticking those that tick. No audio is made.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    /** Every sound that started playing, in order; tests read and clear it. */
    public final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> playing = new ArrayList<>();

    /** Like the game, a sound that would start silent is skipped. */
    public void play(SoundInstance sound) {
        if (sound.getVolume() == 0.0f) return;
        played.add(sound);
        playing.add(sound);
    }

    /**
     * Ticks each playing tickable sound and drops it once stopped. With no audio to run out, a
     * one-shot sound that does not tick counts as finished at the first tick after it started.
     */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) playing.remove(sound);
            } else if (!sound.isLooping()) {
                playing.remove(sound);
            }
        }
    }

    /** Stops every sound, as leaving a world does. */
    public void stop() {
        playing.clear();
    }

    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }
}
