package com.example.cbcenhancedshells.rocket;

import net.minecraft.world.level.block.Block;

import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlock;

/** The breech end of a rocket cannon: a big-cannon block, so CBC's cannon item handles it. */
public class RocketBreechBlock extends Block implements BigCannonBlock {
    /**
     * Adds nothing to Block; the class exists only to carry the BigCannonBlock interface.
     */
    public RocketBreechBlock(Properties properties) {
        super(properties);
    }
}
