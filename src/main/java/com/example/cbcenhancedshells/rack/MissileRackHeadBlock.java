package com.example.cbcenhancedshells.rack;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import com.example.cbcenhancedshells.CBCESBlockEntities;

/**
 * The front of a launch rack: the plate with the sixteen tube mouths. Missiles leave along
 * {@link #FACING}; the rack is complete with three {@link MissileRackTubeBlock}s behind it.
 */
public class MissileRackHeadBlock extends Block implements EntityBlock {
	public static final DirectionProperty FACING = BlockStateProperties.FACING;
	/** Set once the mount has found the rack complete (see MissileMountContraption.collectRack). */
	public static final BooleanProperty FORMED = BooleanProperty.create("formed");

	/** A formed rack is the head plus this many tubes. */
	private static final int TUBES = 3;

	public MissileRackHeadBlock(Properties properties) {
		super(properties);
		// Racks start unformed; FORMED is set only after the mount checks the rack.
		registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(FORMED, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, FORMED);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The plate faces the placer, like a dispenser, so the tubes run away from them and the
		// mouths stay in reach for loading by hand.
		return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		// The placer owns the missiles the rack fires, so their seekers spare the placer's allies.
		if (placer != null && level.getBlockEntity(pos) instanceof MissileRackBlockEntity rack)
			rack.setOwner(placer.getUUID());
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		// Any other item falls back to the block's normal use.
		if (!(stack.getItem() instanceof SmallMissileItem))
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		// Only the server knows whether a tube is free; the client just shows the use.
		if (level.isClientSide)
			return ItemInteractionResult.SUCCESS;
		// A head without its block entity refuses the item instead of consuming it.
		if (!(level.getBlockEntity(pos) instanceof MissileRackBlockEntity rack))
			return ItemInteractionResult.FAIL;
		// The rack's own loading rules apply: one missile goes into the next free tube.
		ItemStack rest = rack.automation().insertItem(0, stack, false);
		// If the count is unchanged, no tube accepted the missile and the item is kept.
		if (rest.getCount() == stack.getCount())
			return ItemInteractionResult.FAIL;
		// A creative player keeps the missile they loaded.
		if (!player.isCreative())
			stack.shrink(1);
		return ItemInteractionResult.CONSUME;
	}

	/** True when {@code headPos} holds a head with three tubes behind it along {@code axis}. */
	public static boolean isFormed(Level level, BlockPos headPos, Direction axis) {
		// The check starts at the head; a tube alone never forms a rack.
		if (!(level.getBlockState(headPos).getBlock() instanceof MissileRackHeadBlock))
			return false;
		for (int k = 1; k <= TUBES; k++) {
			// The tubes sit 1 to 3 blocks behind the head, against the axis. For example, with
			// axis north they are 1, 2 and 3 blocks south.
			if (!(level.getBlockState(headPos.relative(axis.getOpposite(), k)).getBlock() instanceof MissileRackTubeBlock))
				return false;
		}
		return true;
	}

	/** Turns the tubes behind the head to point along {@code axis}, as the head does. */
	public static void alignTubes(Level level, BlockPos headPos, Direction axis) {
		for (int k = 1; k <= TUBES; k++) {
			BlockPos p = headPos.relative(axis.getOpposite(), k);
			BlockState s = level.getBlockState(p);
			// Missing tubes are skipped. Tubes that already face the axis are left alone, so no
			// block update is sent for them.
			if (s.getBlock() instanceof MissileRackTubeBlock && s.getValue(MissileRackTubeBlock.FACING) != axis)
				level.setBlock(p, s.setValue(MissileRackTubeBlock.FACING, axis), 3);
		}
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new MissileRackBlockEntity(CBCESBlockEntities.MISSILE_RACK.get(), pos, state);
	}
}
