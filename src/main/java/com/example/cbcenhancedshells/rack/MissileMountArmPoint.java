/*
 * Lets Create's mechanical arm deposit items into a missile mount. The nested Type accepts only
 * blocks that are a MissileMountBlock and creates one point per such position. Each time the arm
 * asks for a handler, the point looks up the block entity at its position. It then hands over that
 * entity's rack loader. Extraction is not offered, since the point extends the deposit-only base.
 */
package com.example.cbcenhancedshells.rack;

import com.example.cbcenhancedshells.rocket.MissileMountBlock;
import com.example.cbcenhancedshells.rocket.MissileMountBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.AllArmInteractionPointTypes;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Deposit-only mechanical arm point on a {@link MissileMountBlock}: the arm inserts items into the
 * mount's rack loader.
 */
public class MissileMountArmPoint extends AllArmInteractionPointTypes.DepositOnlyArmInteractionPoint {

	public MissileMountArmPoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) {
		super(type, level, pos, state);
	}

	@Override
	protected IItemHandler getHandler(ArmBlockEntity arm) {
		// The block entity is looked up on every call, not cached. If the position holds no
		// MissileMountBlockEntity, for example after the block was broken or replaced, this
		// returns null instead of a handler.
		return level.getBlockEntity(pos) instanceof MissileMountBlockEntity be ? be.rackLoader() : null;
	}

	/**
	 * Factory for these points: canCreatePoint filters candidate blocks by class, and createPoint
	 * binds each new point to this type instance.
	 */
	public static class Type extends ArmInteractionPointType {

		@Override
		public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) {
			return state.getBlock() instanceof MissileMountBlock;
		}

		@Override
		public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) {
			return new MissileMountArmPoint(this, level, pos, state);
		}
	}
}
