package com.example.cbcenhancedshells.shells;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

// SKELETON: to be completed (issue 8).
public class ShellHolderBlockEntity extends BlockEntity {
    public ShellHolderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public List<ItemStack> getLoadedShells() {
        return List.of();
    }
}
