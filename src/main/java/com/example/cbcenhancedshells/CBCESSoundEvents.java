/*
 * Declares nine sound events in a deferred register. Each is created by the register helper with
 * an id in the mod's namespace that matches its registry name. None exist until the register is
 * attached to the mod event bus and fires.
 */
package com.example.cbcenhancedshells;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CBCESSoundEvents {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
        DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, CBCEnhancedShells.MOD_ID);

    public static final DeferredHolder<SoundEvent, SoundEvent> GRAVITATIONAL_IMPLOSION = register("gravitational_implosion");
    public static final DeferredHolder<SoundEvent, SoundEvent> MISSILE_EXPLOSION_HUGE = register("missile_explosion_huge");
    public static final DeferredHolder<SoundEvent, SoundEvent> MISSILE_EXPLOSION_SMALL = register("missile_explosion_small");
    public static final DeferredHolder<SoundEvent, SoundEvent> DISINTEGRATION_EXPLOSION = register("disintegration_explosion");
    public static final DeferredHolder<SoundEvent, SoundEvent> VORTEX_TORNADO = register("vortex_tornado");
    public static final DeferredHolder<SoundEvent, SoundEvent> PROTOTYPE_SHELL_DETONATION = register("prototype_shell_detonation");
    public static final DeferredHolder<SoundEvent, SoundEvent> SINGULARITY_EXPLOSION = register("singularity_explosion");
    public static final DeferredHolder<SoundEvent, SoundEvent> SINGULARITY_HUM = register("singularity_hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROCKET_LAUNCH = register("rocket_launch");

    /**
     * Builds the id from MOD_ID and name, so "rocket_launch" becomes MOD_ID:rocket_launch, the
     * same key it is registered under. A variable-range event has no fixed hearing distance; its
     * reach follows the volume it is played with.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath(CBCEnhancedShells.MOD_ID, name)));
    }
}
