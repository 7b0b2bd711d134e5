package com.example.cbcenhancedshells.rack;

import net.minecraft.world.level.block.Block;

// SKELETON: to be completed (issue 6).
public class MissileRackTubeBlock extends Block {
	public MissileRackTubeBlock(Properties properties) {
		super(properties);
	}
}
