package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.CBCESClientConfig;
import com.example.cbcenhancedshells.CBCESSoundEvents;
import com.example.cbcenhancedshells.ShaderShellSpec;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * The singularity's looping hum: it swells as the sphere grows, peaks at the collapse, drops in
 * pitch as the hole deepens, and stops once the effect is gone.
 */
public class SingularityHumSound extends AbstractTickableSoundInstance {
    /**
     * The effect is polled every tick; the sound ends once the effect reports it is gone.
     */
    private final SingularityDebrisEffect effect;
    private final float loudness;

    public SingularityHumSound(SingularityDebrisEffect effect, double x, double y, double z, int tier) {
        super(CBCESSoundEvents.SINGULARITY_HUM.get(), SoundSource.BLOCKS, RandomSource.create());
        this.effect = effect;
        // Scales with tier, e.g. tier 0 gives 2.0 and tier 3 gives 3.8, before the client volume
        // setting is applied.
        this.loudness = 2.0f + tier * 0.6f;
        this.looping = true;
        this.delay = 0;
        // Starts near silent rather than at zero, and tick keeps the same floor, so the loop never
        // sits at exactly zero volume.
        this.volume = 0.001f;
        this.pitch = 1.0f;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void tick() {
        if (effect.isGone()) {
            // Without this the looping sound would keep playing after the effect ends.
            stop();
            return;
        }
        float p = effect.progress();
        // Rises until the collapse (0.86 of the effect), then falls away with the wound.
        float swell = p < ShaderShellSpec.SINGULARITY_COLLAPSE ? p / ShaderShellSpec.SINGULARITY_COLLAPSE
                : Math.max(0f, 1f - (p - ShaderShellSpec.SINGULARITY_COLLAPSE) / 0.14f);
        // Swell is 0.5 halfway to the collapse (p = 0.43), 1 at the collapse, and 0 again once p
        // reaches 1.0 (0.86 + 0.14).
        volume = Math.max(0.001f, swell * loudness * CBCESClientConfig.soundVolume());
        // Falls linearly from 1.2 at the start to 0.6 at p = 1; p is capped at 1, so the pitch
        // stays at 0.6 after that.
        pitch = Math.max(0.5f, 1.2f - 0.6f * Math.min(1f, p));
    }
}
