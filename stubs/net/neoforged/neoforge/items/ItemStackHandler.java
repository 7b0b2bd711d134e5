// Stand-in for NeoForge's ItemStackHandler: an item handler over its own slots, saved to NBT.
package net.neoforged.neoforge.items;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    private ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override
    public int getSlots() { return stacks.length; }

    @Override
    public ItemStack getStackInSlot(int slot) { return stacks[slot]; }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        ItemStack present = stacks[slot];
        if (!present.isEmpty() && !ItemStack.isSameItemSameComponents(present, stack)) return stack;
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - present.getCount();
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.getCount());
        if (!simulate) {
            stacks[slot] = stack.copyWithCount(present.getCount() + moved);
            onContentsChanged(slot);
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack present = stacks[slot];
        int moved = Math.min(amount, present.getCount());
        if (moved <= 0) return ItemStack.EMPTY;
        if (!simulate) {
            stacks[slot] = moved == present.getCount() ? ItemStack.EMPTY : present.copyWithCount(present.getCount() - moved);
            onContentsChanged(slot);
        }
        return present.copyWithCount(moved);
    }

    @Override
    public int getSlotLimit(int slot) { return 64; }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return true; }

    protected void onContentsChanged(int slot) {}

    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].isEmpty()) continue;
            CompoundTag item = stacks[i].save(registries);
            item.putInt("Slot", i);
            items.add(item);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Items", items);
        tag.putInt("Size", stacks.length);
        return tag;
    }

    /**
     * NeoForge's ItemStackHandler calls its onLoad hook once deserialization ends. This stub has
     * no such hook, so a subclass learns of loaded contents only by inspecting the slots itself.
     */
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.contains("Size")) {
            stacks = new ItemStack[tag.getInt("Size")];
        }
        Arrays.fill(stacks, ItemStack.EMPTY);
        ListTag items = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompound(i);
            int slot = item.getInt("Slot");
            if (slot >= 0 && slot < stacks.length) stacks[slot] = ItemStack.parseOptional(registries, item);
        }
    }
}
