package com.example.cbcenhancedshells.rack;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** One tube section of a launch rack; three of them sit behind a {@link MissileRackHeadBlock}. */
public class MissileRackTubeBlock extends Block {
	/** The way the rack points, set by {@link MissileRackHeadBlock#alignTubes} so the tube lines up with its head. */
	public static final DirectionProperty FACING = BlockStateProperties.FACING;

	/**
	 * Nothing else is stored on a tube; the rack's formed state lives on the head.
	 */
	public MissileRackTubeBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// FACING is the tube's only state property.
		builder.add(FACING);
	}
}
