package com.example.cbcenhancedshells.rocket;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// SKELETON: to be completed (issue 8).
public class GuidedNoseConeBlockEntity extends BlockEntity {
    public GuidedNoseConeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Nullable
    public BlockPos getTarget() {
        return null;
    }
}
