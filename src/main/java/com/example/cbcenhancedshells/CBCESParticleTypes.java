/*
 * Declares the mod's particle types in a deferred register keyed by the mod id; the register is
 * attached to the mod event bus at mod construction, and each holder resolves to its
 * SimpleParticleType only after registration has run.
 */
package com.example.cbcenhancedshells;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CBCESParticleTypes {

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
        DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, CBCEnhancedShells.MOD_ID);

    /**
     * The true argument is the type's override-limiter flag, passed the same way for all three
     * particle types.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ROCKET_TRAIL =
        PARTICLE_TYPES.register("rocket_trail", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NONE =
        PARTICLE_TYPES.register("none", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ROCKET_FLAME =
        PARTICLE_TYPES.register("rocket_flame", () -> new SimpleParticleType(true));

}
