/*
 * Places a cannon mount whose block entity is the missile mount variant; every other mount
 * behaviour comes from CannonMountBlock.
 */
package com.example.cbcenhancedshells.rocket;

import com.example.cbcenhancedshells.CBCESBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlock;

/** A cannon mount that assembles rocket stacks and launch racks ({@link MissileMountBlockEntity}). */
public class MissileMountBlock extends CannonMountBlock {
    public MissileMountBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type is looked up from the mod's registry entry.
        return new MissileMountBlockEntity(CBCESBlockEntities.MISSILE_MOUNT.get(), pos, state);
    }
}
