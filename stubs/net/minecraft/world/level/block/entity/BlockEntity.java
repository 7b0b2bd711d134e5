// Stand-in for Minecraft's BlockEntity: per-block data, saved to and loaded from NBT.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    @Nullable
    protected Level level;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }
    @Nullable
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }

    /** Marks the data dirty; the stand-in level keeps block entities in memory, so nothing else is due. */
    public void setChanged() {}

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(tag, registries); }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putString("id", String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type)));
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    /** What a client's copy is filled from when the block entity appears there; nothing by default. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    /** What is sent to clients when the block changes; null sends nothing. */
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return null; }

    /** Creates the block entity named by the tag's id and loads it; null when the id is unknown. */
    @Nullable
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id")));
        if (type == null) return null;
        BlockEntity be = type.create(pos, state);
        // A load that throws propagates from here, unlike Minecraft, which logs the error and
        // returns null.
        if (be != null) be.loadWithComponents(tag, registries);
        return be;
    }
}
