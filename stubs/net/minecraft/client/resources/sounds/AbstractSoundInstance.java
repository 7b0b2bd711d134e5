// Stand-in for Minecraft's AbstractSoundInstance: a sound whose fields subclasses set.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected float volume = 1.0f;
    protected float pitch = 1.0f;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;

    /** The game picks one of the event's sound files with {@code random}; the host has no files. */
    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.location = sound.getLocation();
        this.source = source;
    }

    @Override public ResourceLocation getLocation() { return location; }
    @Override public SoundSource getSource() { return source; }
    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getZ() { return z; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
    @Override public boolean isLooping() { return looping; }
}
