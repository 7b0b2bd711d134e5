package com.example.cbcenhancedshells.rocket;

import net.minecraft.world.level.block.Block;

// SKELETON: to be completed (issue 8).
public class RocketNoseConeBlock extends Block {
    public RocketNoseConeBlock(Properties properties, boolean guided) {
        super(properties);
    }
}
