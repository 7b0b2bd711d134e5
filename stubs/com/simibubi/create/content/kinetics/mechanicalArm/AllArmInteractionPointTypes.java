// Stand-in for Create's AllArmInteractionPointTypes: only its deposit-only point is used.
package com.simibubi.create.content.kinetics.mechanicalArm;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class AllArmInteractionPointTypes {
    private AllArmInteractionPointTypes() {}

    /** A point the arm only deposits into (the base point takes nothing out). */
    public static class DepositOnlyArmInteractionPoint extends ArmInteractionPoint {
        public DepositOnlyArmInteractionPoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) {
            super(type, level, pos, state);
        }
    }
}
