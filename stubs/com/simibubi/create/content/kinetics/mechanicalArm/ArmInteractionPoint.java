// Stand-in for Create's ArmInteractionPoint: a block an arm takes items from or puts them into.
package com.simibubi.create.content.kinetics.mechanicalArm;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;

public class ArmInteractionPoint {
    protected final ArmInteractionPointType type;
    protected final Level level;
    protected final BlockPos pos;
    protected BlockState cachedState;

    public ArmInteractionPoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) {
        this.type = type;
        this.level = level;
        this.pos = pos;
        this.cachedState = state;
    }

    @Nullable
    public static ArmInteractionPoint create(Level level, BlockPos pos, BlockState state) {
        ArmInteractionPointType type = ArmInteractionPointType.getPrimaryType(level, pos, state);
        return type == null ? null : type.createPoint(level, pos, state);
    }

    protected Vec3 getInteractionPositionVector() { return Vec3.atCenterOf(pos); }

    protected Direction getInteractionDirection() { return Direction.DOWN; }

    /**
     * Always null in this stub, unlike Create, which looks up the block's item handler capability,
     * so insert hands the whole stack back unless a subclass overrides this.
     */
    @Nullable
    protected IItemHandler getHandler(ArmBlockEntity arm) { return null; }

    /** Inserts as much of the stack as the handler takes, slot by slot; returns the rest. */
    public ItemStack insert(ArmBlockEntity arm, ItemStack stack, boolean simulate) {
        IItemHandler handler = getHandler(arm);
        if (handler == null) return stack;
        ItemStack rest = stack.copy();
        for (int slot = 0; slot < handler.getSlots() && !rest.isEmpty(); slot++) {
            rest = handler.insertItem(slot, rest, simulate);
        }
        return rest;
    }
}
