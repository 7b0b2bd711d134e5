/*
 * Lets Create's mechanical arm deposit items into a missile rack through its head block. The
 * nested Type accepts only MissileRackHeadBlock states. The point aims the arm at the head's front
 * face, which it reads from the cached block state's FACING property. It hands over the rack block
 * entity's automation handler, looked up fresh on each call.
 */
package com.example.cbcenhancedshells.rack;

import com.simibubi.create.content.kinetics.mechanicalArm.AllArmInteractionPointTypes;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Deposit-only mechanical arm point on a {@link MissileRackHeadBlock}: the arm inserts items into
 * the rack's automation handler, approaching from the head's front face.
 */
public class MissileRackArmPoint extends AllArmInteractionPointTypes.DepositOnlyArmInteractionPoint {

	public MissileRackArmPoint(ArmInteractionPointType type, Level level, BlockPos pos, BlockState state) {
		super(type, level, pos, state);
	}

	/**
	 * Falls back to NORTH when the cached state has no FACING property, so aiming never throws on
	 * a state without it.
	 */
	private Direction facing() {
		return cachedState.hasProperty(MissileRackHeadBlock.FACING)
				? cachedState.getValue(MissileRackHeadBlock.FACING) : Direction.NORTH;
	}

	/**
	 * The target is the block centre pushed 0.55 along the facing normal, landing 0.05 outside the
	 * face. For a head at (0,64,0) facing east, (0.5,64.5,0.5) plus (0.55,0,0) gives
	 * (1.05,64.5,0.5).
	 */
	@Override
	protected Vec3 getInteractionPositionVector() {
		// Target a point just outside the front face.
		return Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(facing().getNormal()).scale(0.55));
	}

	/**
	 * Reports the direction opposite the facing, pointing from the front face back into the block.
	 */
	@Override
	protected Direction getInteractionDirection() {
		return facing().getOpposite();
	}

	@Override
	protected IItemHandler getHandler(ArmBlockEntity arm) {
		// Returns null when the position holds no MissileRackBlockEntity. Otherwise it returns the
		// entity's automation handler rather than any other inventory.
		return level.getBlockEntity(pos) instanceof MissileRackBlockEntity be ? be.automation() : null;
	}

	/**
	 * Only head blocks qualify, so the arm gets one point per rack head regardless of the rack's
	 * other blocks.
	 */
	public static class Type extends ArmInteractionPointType {

		@Override
		public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) {
			return state.getBlock() instanceof MissileRackHeadBlock;
		}

		@Override
		public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) {
			return new MissileRackArmPoint(this, level, pos, state);
		}
	}
}
