/*
 * Holds one optional target position for a guided nose cone block and keeps it across saves.
 * setTarget records the target and marks the block entity changed so that it is saved, and
 * saveAdditional and loadAdditional write and read it under the "Target" key.
 */
package com.example.cbcenhancedshells.rocket;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The target of a guided nose cone; a rocket carrying the cone steers toward it. */
public class GuidedNoseConeBlockEntity extends BlockEntity {
    @Nullable
    private BlockPos target;

    public GuidedNoseConeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Nullable
    public BlockPos getTarget() {
        return this.target;
    }

    /**
     * Passing null clears the target; setChanged is still called, so the cleared state is saved
     * too.
     */
    public void setTarget(@Nullable BlockPos target) {
        this.target = target;
        this.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.target != null) tag.put("Target", NbtUtils.writeBlockPos(this.target));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // When there is no "Target" entry, which is what saveAdditional leaves for a null target,
        // the read is empty and the target resets to null.
        this.target = NbtUtils.readBlockPos(tag, "Target").orElse(null);
    }
}
