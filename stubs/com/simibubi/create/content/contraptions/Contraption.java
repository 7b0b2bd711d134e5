// Stand-in for Create's Contraption: blocks lifted out of the world with their block entities,
// saved to NBT and placed back on disassembly.
package com.simibubi.create.content.contraptions;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.api.registry.CreateBuiltInRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;

public abstract class Contraption {
    public BlockPos anchor;
    public AABB bounds;
    protected Map<BlockPos, StructureBlockInfo> blocks = new LinkedHashMap<>();
    protected Map<BlockPos, BlockEntity> presentBlockEntities = new HashMap<>();

    public abstract boolean assemble(Level level, BlockPos pos) throws AssemblyException;

    public abstract ContraptionType getType();

    public Map<BlockPos, StructureBlockInfo> getBlocks() { return blocks; }

    /** Gives the lifted block entities the level they now move in. */
    public void startMoving(Level level) {
        presentBlockEntities.values().forEach(be -> be.setLevel(level));
    }

    @Nullable
    protected CompoundTag getBlockEntityNBT(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        return be == null ? null : be.saveWithFullMetadata(level.registryAccess());
    }

    public void removeBlocksFromWorld(Level level, BlockPos offset) {
        for (BlockPos local : blocks.keySet()) {
            BlockPos at = anchor.offset(local).offset(offset);
            level.removeBlockEntity(at);
            level.setBlock(at, Blocks.AIR.defaultBlockState(), 2);
        }
    }

    /** Places every block (and its block entity data) back at the anchor. */
    public void addBlocksToWorld(Level level) {
        for (StructureBlockInfo info : blocks.values()) {
            // Places at anchor plus the saved offset, with no rotation; Create's version applies a
            // StructureTransform for the final position and rotation.
            BlockPos at = anchor.offset(info.pos());
            level.setBlock(at, info.state(), 3);
            BlockEntity be = level.getBlockEntity(at);
            if (be != null && info.nbt() != null) be.loadWithComponents(info.nbt(), level.registryAccess());
        }
    }

    /** Ticks the contraption's own storage; the entity calls it every tick. */
    public void tickStorage(AbstractContraptionEntity entity) {}

    public CompoundTag writeNBT(HolderLookup.Provider registries, boolean spawnPacket) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", String.valueOf(CreateBuiltInRegistries.CONTRAPTION_TYPE.getKey(getType())));
        ListTag list = new ListTag();
        for (StructureBlockInfo info : blocks.values()) {
            CompoundTag b = new CompoundTag();
            b.putIntArray("Pos", new int[]{info.pos().getX(), info.pos().getY(), info.pos().getZ()});
            // Saves each state as its numeric id in the running game; Create writes a palette of
            // full block states instead.
            b.putInt("State", Block.getId(info.state()));
            BlockEntity be = presentBlockEntities.get(info.pos());
            CompoundTag data = be != null ? be.saveWithFullMetadata(registries) : info.nbt();
            if (data != null) b.put("Data", data);
            list.add(b);
        }
        tag.put("Blocks", list);
        if (anchor != null) tag.putIntArray("Anchor", new int[]{anchor.getX(), anchor.getY(), anchor.getZ()});
        return tag;
    }

    public void readNBT(Level level, CompoundTag tag, boolean clientData) {
        blocks.clear();
        presentBlockEntities.clear();
        int[] a = tag.getIntArray("Anchor");
        if (a.length == 3) anchor = new BlockPos(a[0], a[1], a[2]);
        for (Tag t : tag.getList("Blocks", Tag.TAG_COMPOUND)) {
            CompoundTag b = (CompoundTag) t;
            int[] p = b.getIntArray("Pos");
            BlockPos pos = new BlockPos(p[0], p[1], p[2]);
            BlockState state = Block.stateById(b.getInt("State"));
            CompoundTag data = b.contains("Data") ? b.getCompound("Data") : null;
            blocks.put(pos, new StructureBlockInfo(pos, state, data));
            if (data != null) {
                BlockEntity be = BlockEntity.loadStatic(pos, state, data, level.registryAccess());
                if (be != null) {
                    be.setLevel(level);
                    presentBlockEntities.put(pos, be);
                }
            }
        }
    }

    /** Recreates a saved contraption of any registered type. */
    public static Contraption fromNBT(Level level, CompoundTag tag, boolean spawnData) {
        ContraptionType type = CreateBuiltInRegistries.CONTRAPTION_TYPE.get(ResourceLocation.parse(tag.getString("Type")));
        Contraption c = type.create();
        c.readNBT(level, tag, spawnData);
        return c;
    }
}
