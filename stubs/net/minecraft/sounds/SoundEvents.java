// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Unregistered here; Minecraft registers each sound event.
     */
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = SoundEvent.createVariableRangeEvent(
            ResourceLocation.withDefaultNamespace("entity.lightning_bolt.thunder"));
    public static final SoundEvent GENERIC_EXPLODE = SoundEvent.createVariableRangeEvent(
            ResourceLocation.withDefaultNamespace("entity.generic.explode"));
}
