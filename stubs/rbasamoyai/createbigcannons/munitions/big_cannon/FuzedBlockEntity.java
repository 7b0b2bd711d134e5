// Stand-in for CBC's FuzedBlockEntity: a shell block's fuze, and its one slot (the tracer).
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class FuzedBlockEntity extends BlockEntity {
    private ItemStack fuze = ItemStack.EMPTY;
    private ItemStack slot0 = ItemStack.EMPTY;

    public FuzedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public boolean hasFuze() { return !fuze.isEmpty(); }
    public ItemStack getFuze() { return fuze; }
    public void setFuze(ItemStack fuze) { this.fuze = fuze; }

    public ItemStack getItem(int slot) { return slot == 0 ? slot0 : ItemStack.EMPTY; }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (!fuze.isEmpty()) tag.put("Fuze", fuze.save(registries));
        if (!slot0.isEmpty()) tag.put("Tracer", slot0.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        fuze = tag.contains("Fuze") ? ItemStack.parseOptional(registries, tag.getCompound("Fuze")) : ItemStack.EMPTY;
        slot0 = tag.contains("Tracer") ? ItemStack.parseOptional(registries, tag.getCompound("Tracer")) : ItemStack.EMPTY;
    }
}
