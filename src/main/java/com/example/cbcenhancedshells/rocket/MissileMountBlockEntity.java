/*
 * Replaces the parent mount's assembly: when the block is a MissileMountBlock, it builds a
 * MissileMountContraption two blocks above the mount and spawns it as a pitch-oriented contraption
 * entity controlled by this block entity. The parent's private running flag is set through
 * reflection, because this assembly does not go through the parent's own code. The block entity
 * also exposes an insert-only item handler. On every call, this handler reads the current
 * mountedContraption and forwards to its rack, so it follows reassembly and reports no slots while
 * nothing is mounted.
 */
package com.example.cbcenhancedshells.rocket;

import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.content.contraptions.AssemblyException;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlock;
import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlockEntity;
import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

/**
 * Materialises {@link MissileMountContraption}s instead of cannon contraptions.
 * Gated on the block state: only {@link MissileMountBlock}s assemble here.
 */
public class MissileMountBlockEntity extends CannonMountBlockEntity {

    /**
     * The field is looked up once when the class loads. If it is missing, class initialisation
     * fails with IllegalStateException, so this block entity cannot be created at all.
     */
    private static final Field RUNNING_FIELD;
    static {
        try {
            RUNNING_FIELD = CannonMountBlockEntity.class.getDeclaredField("running");
            RUNNING_FIELD.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("CBC CannonMountBlockEntity.running field missing", e);
        }
    }

    private void setRunning(boolean value) {
        try {
            RUNNING_FIELD.setBoolean(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public MissileMountBlockEntity(BlockEntityType<?> typeIn, BlockPos pos, BlockState state) {
        super(typeIn, pos, state);
        // Face the cannon the way the block faces so the barrel appears where
        // the model points.
        if (state.getBlock() instanceof MissileMountBlock) {
            // toYRot turns the horizontal facing into yaw degrees; for example, SOUTH gives 0 and
            // NORTH gives 180.
            this.cannonYaw = state.getValue(CannonMountBlock.HORIZONTAL_FACING).toYRot();
        }
    }

    @Override
    protected void assemble() throws AssemblyException {
        // Any other block using this entity type returns quietly and assembles nothing.
        if (!(this.getBlockState().getBlock() instanceof MissileMountBlock)) return;
        BlockPos assemblyPos = this.worldPosition.above(2);
        if (this.getLevel().isOutsideBuildHeight(assemblyPos)) {
            // When the assembly position two blocks up lies outside the build height, assembly is
            // rejected as an invalid cannon.
            throw AbstractMountedCannonContraption.invalidCannon();
        }

        MissileMountContraption contraption = new MissileMountContraption();
        Direction mountFacing = this.getBlockState().getValue(CannonMountBlock.HORIZONTAL_FACING);
        // The facing is passed in before assemble is called, so the contraption already has it
        // while gathering blocks.
        contraption.setMountFacing(mountFacing);
        // A failed assembly returns before anything is removed, and running is not set.
        if (!contraption.assemble(this.getLevel(), assemblyPos)) return;

        // The order matters here: running is set, the blocks are lifted out of the world, the
        // entity is created, it is moved to its offset before being added to the level, and then
        // clients are synced.
        this.setRunning(true);
        contraption.removeBlocksFromWorld(this.getLevel(), BlockPos.ZERO);
        PitchOrientedContraptionEntity contraptionEntity =
                PitchOrientedContraptionEntity.create(this.getLevel(), contraption, mountFacing, this);
        this.mountedContraption = contraptionEntity;
        this.resetContraptionToOffset();
        this.getLevel().addFreshEntity(contraptionEntity);
        this.sendData();
        AllSoundEvents.CONTRAPTION_ASSEMBLE.playOnServer(this.getLevel(), this.worldPosition);
    }

    // --- External missile loading -----------------------------------------------------------

    /**
     * The rack's slots as a handler forwarding into the live inserted rack,
     * so automation can feed the mount.  Insert-only, no retained buffer,
     * one item per missile slot.
     */
    public net.neoforged.neoforge.items.IItemHandler rackLoader() {
        return rackLoader;
    }

    /**
     * The anonymous handler reads the outer mountedContraption on every call instead of caching
     * the rack.
     */
    private final net.neoforged.neoforge.items.IItemHandler rackLoader =
            new net.neoforged.neoforge.items.IItemHandler() {
                /** Live rack of the linked mounted contraption, or null. */
                private com.example.cbcenhancedshells.rack.MissileRackBlockEntity rack() {
                    PitchOrientedContraptionEntity e = mountedContraption;
                    // A missing, dead or non-missile contraption gives null. The methods below
                    // then fall back to 0 slots, EMPTY, returning the stack unchanged, or invalid.
                    if (e != null && e.isAlive()
                            && e.getContraption() instanceof MissileMountContraption mc) {
                        return mc.mountedRack();
                    }
                    return null;
                }

                @Override
                public int getSlots() {
                    var r = rack();
                    return r == null ? 0 : r.automation().getSlots();
                }

                @Override
                public net.minecraft.world.item.ItemStack getStackInSlot(int slot) {
                    var r = rack();
                    return r == null ? net.minecraft.world.item.ItemStack.EMPTY
                            : r.automation().getStackInSlot(slot);
                }

                @Override
                public net.minecraft.world.item.ItemStack insertItem(
                        int slot, net.minecraft.world.item.ItemStack stack, boolean simulate) {
                    var r = rack();
                    if (r == null) return stack;
                    var rest = r.automation().insertItem(slot, stack, simulate);
                    // A real insertion changes what the rack renders, so sync
                    // the contraption.
                    if (!simulate && rest.getCount() != stack.getCount()
                            && mountedContraption.getContraption() instanceof MissileMountContraption mc) {
                        mc.syncRack(mountedContraption);
                    }
                    return rest;
                }

                @Override
                public net.minecraft.world.item.ItemStack extractItem(
                        int slot, int amount, boolean simulate) {
                    // The handler always returns EMPTY here, so automation can never pull missiles
                    // out through it.
                    return net.minecraft.world.item.ItemStack.EMPTY; // insert-only
                }

                @Override
                public int getSlotLimit(int slot) { return 1; }

                @Override
                public boolean isItemValid(int slot, net.minecraft.world.item.ItemStack stack) {
                    var r = rack();
                    return r != null && r.automation().isItemValid(slot, stack);
                }
            };
}
