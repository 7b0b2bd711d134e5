package com.example.cbcenhancedshells.shells;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

import com.example.cbcenhancedshells.CBCESBlockEntities;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

// SKELETON: to be completed (issue 8).
public class ShellHolderBlock extends ProjectileBlock<AbstractBigCannonProjectile> implements EntityBlock {
    public ShellHolderBlock(Properties properties, int capacity) {
        super(properties);
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, List<StructureBlockInfo> blocks) {
        return null;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShellHolderBlockEntity(CBCESBlockEntities.SHELL_HOLDER.get(), pos, state);
    }
}
