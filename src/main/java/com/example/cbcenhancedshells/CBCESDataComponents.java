/*
 * Declares one persistent item data component holding a block position, registered through a
 * deferred register.
 */
package com.example.cbcenhancedshells;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CBCESDataComponents {

    /**
     * Nothing registers until this register is attached to the mod event bus and fires, so
     * DESIGNATOR_TARGET cannot be read before that.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
        DeferredRegister.create(BuiltInRegistries.DATA_COMPONENT_TYPE, CBCEnhancedShells.MOD_ID);

    /** The block a target designator has picked; saved with the stack. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> DESIGNATOR_TARGET =
        DATA_COMPONENTS.register("designator_target", () -> DataComponentType.<BlockPos>builder().persistent(BlockPos.CODEC).build());
}
