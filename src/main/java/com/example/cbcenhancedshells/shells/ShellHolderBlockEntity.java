/*
 * Keeps the shells loaded into one shell holder, in loading order. addShell appends while the list
 * is shorter than the capacity read from the block's ShellHolderBlock. saveAdditional and
 * loadAdditional round-trip the list under "Shells". getLoadedShells returns copies, so callers
 * cannot change the stored stacks.
 */
package com.example.cbcenhancedshells.shells;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The shells loaded into a shell holder, one item each. */
public class ShellHolderBlockEntity extends BlockEntity {
    /**
     * Each entry is a single item, because ShellHolderBlock passes count-one copies.
     */
    private final List<ItemStack> shells = new ArrayList<>();

    public ShellHolderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public List<ItemStack> getLoadedShells() {
        return this.shells.stream().map(ItemStack::copy).toList();
    }

    /** Loads one shell; false when the holder is full. */
    public boolean addShell(ItemStack shell) {
        // A state that is not a ShellHolderBlock gives capacity 0, so nothing loads. For example,
        // with capacity 3 and three shells loaded, 3 >= 3 makes the call return false.
        int capacity = this.getBlockState().getBlock() instanceof ShellHolderBlock holder ? holder.capacity() : 0;
        if (this.shells.size() >= capacity) return false;
        this.shells.add(shell);
        // Marks the entity dirty so the new shell is saved with the chunk.
        this.setChanged();
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (ItemStack shell : this.shells) list.add(shell.save(registries));
        tag.put("Shells", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The list is cleared first so that loading into a live entity does not add to its old
        // shells. A missing "Shells" list loads as an empty holder.
        this.shells.clear();
        for (Tag t : tag.getList("Shells", Tag.TAG_COMPOUND)) this.shells.add(ItemStack.parseOptional(registries, (CompoundTag) t));
    }
}
