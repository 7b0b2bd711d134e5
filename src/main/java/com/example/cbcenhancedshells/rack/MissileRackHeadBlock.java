package com.example.cbcenhancedshells.rack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import com.example.cbcenhancedshells.CBCESBlockEntities;

// SKELETON: to be completed (issue 6).
public class MissileRackHeadBlock extends Block implements EntityBlock {
	public static final DirectionProperty FACING = BlockStateProperties.FACING;
	public static final BooleanProperty FORMED = BooleanProperty.create("formed");

	public MissileRackHeadBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, FORMED);
	}

	public static boolean isFormed(Level level, BlockPos headPos, Direction axis) {
		return false;
	}

	public static void alignTubes(Level level, BlockPos headPos, Direction axis) {}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new MissileRackBlockEntity(CBCESBlockEntities.MISSILE_RACK.get(), pos, state);
	}
}
