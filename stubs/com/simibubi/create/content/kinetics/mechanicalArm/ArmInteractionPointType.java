// Stand-in for Create's ArmInteractionPointType: decides which blocks an arm can target.
package com.simibubi.create.content.kinetics.mechanicalArm;

import javax.annotation.Nullable;

import com.simibubi.create.api.registry.CreateBuiltInRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ArmInteractionPointType {
    public abstract boolean canCreatePoint(Level level, BlockPos pos, BlockState state);

    @Nullable
    public abstract ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state);

    /** The first registered type that takes the block, as the arm picks one when a point is set. */
    @Nullable
    public static ArmInteractionPointType getPrimaryType(Level level, BlockPos pos, BlockState state) {
        for (ArmInteractionPointType t : CreateBuiltInRegistries.ARM_INTERACTION_POINT_TYPE) {
            if (t.canCreatePoint(level, pos, state)) return t;
        }
        return null;
    }
}
