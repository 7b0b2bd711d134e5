package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.CBCESClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Looping tickable sound that follows a {@link LoopSoundSource}'s position, volume and pitch
 * each tick and fades out once the source reports it is done.
 */
public class FxLoopSound extends AbstractTickableSoundInstance {
    private final LoopSoundSource source;

    public FxLoopSound(SoundEvent sound, LoopSoundSource source) {
        super(sound, SoundSource.BLOCKS, RandomSource.create());
        this.source = source;
        this.looping = true;
        this.delay = 0;
        // Starts near silent and rises toward the target in tick, so the loop fades in.
        this.volume = 0.001f;
        // Pitch is floored at 0.5 both here and in tick.
        this.pitch = Math.max(0.5f, source.soundPitch());
        this.x = source.soundX();
        this.y = source.soundY();
        this.z = source.soundZ();
    }

    /** Starts the loop unless explosion sounds are disabled. */
    public static void start(SoundEvent sound, LoopSoundSource source) {
        if (!CBCESClientConfig.explosionSounds()) {
            return;
        }

        Minecraft.getInstance().getSoundManager().play(new FxLoopSound(sound, source));
    }

    @Override
    public void tick() {
        // After the source finishes, volume drops by 0.06 per tick until the sound stops. From
        // full volume 1.0 that takes about 17 ticks.
        if (source.soundDone()) {
            volume -= 0.06f;
            if (volume <= 0f) {
                stop();
            }

            return;
        }

        x = source.soundX();
        y = source.soundY();
        z = source.soundZ();

        // ease volume and pitch toward the source's current targets
        float want = Math.max(0f, source.soundVolume()) * CBCESClientConfig.soundVolume();
        // Moves 12% of the remaining gap each tick. Position updates each tick, but volume and
        // pitch change gradually.
        volume += (want - volume) * 0.12f;
        // Held above zero while the source is live, so a silent target does not end the loop.
        if (volume < 0.001f) {
            volume = 0.001f;
        }

        pitch += (Math.max(0.5f, Math.min(2f, source.soundPitch())) - pitch) * 0.1f;
    }
}
