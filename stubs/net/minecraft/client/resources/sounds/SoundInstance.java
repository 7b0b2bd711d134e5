// Stand-in for Minecraft's SoundInstance: one sound to play, where, how loud and at what pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    double getX();

    double getY();

    double getZ();

    float getVolume();

    float getPitch();

    boolean isLooping();
}
