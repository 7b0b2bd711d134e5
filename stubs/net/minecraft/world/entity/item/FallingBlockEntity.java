// Stand-in for Minecraft's FallingBlockEntity: a block turned entity; it falls and lands as a
// block again.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    /** Lifts the block at {@code pos} out of the level as a falling entity. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        e.blockState = state;
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.setBlock(pos, state.getFluidState().isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState(), 3);
        level.addFreshEntity(e);
        return e;
    }

    public BlockState getBlockState() { return blockState; }

    @Override
    public void tick() {
        super.tick();
        time++;
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide) return;
        if (onGround()) {
            BlockPos at = blockPosition();
            // Where the block cannot go, this stub just discards it, while Minecraft drops it as
            // an item.
            if (level().getBlockState(at).canBeReplaced()) level().setBlock(at, blockState, 3);
            discard();
        } else if (time > 600) {
            discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("BlockStateId", Block.getId(blockState));
        tag.putInt("Time", time);
    }

    /**
     * The saved block state is never read back, so a reloaded entity keeps sand, unlike Minecraft,
     * which restores it.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { time = tag.getInt("Time"); }
}
