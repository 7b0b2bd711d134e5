package com.example.cbcenhancedshells.rocket;

import com.example.cbcenhancedshells.CBCESBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The optional cone on top of a rocket stack's payload. A guided cone keeps the target a target
 * designator wrote into it ({@link GuidedNoseConeBlockEntity}); a plain cone has no block entity.
 */
public class RocketNoseConeBlock extends Block implements EntityBlock {
    /**
     * Fixed per block; a guided and a plain cone are separate blocks.
     */
    private final boolean guided;

    public RocketNoseConeBlock(Properties properties, boolean guided) {
        super(properties);
        this.guided = guided;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A plain cone has no block entity, so the designator's useOn passes on it.
        return this.guided ? new GuidedNoseConeBlockEntity(CBCESBlockEntities.GUIDED_NOSE_CONE.get(), pos, state) : null;
    }
}
