package com.example.cbcenhancedshells.rocket;

import net.minecraft.world.item.Item;

// SKELETON: to be completed (issue 8).
public class TargetDesignatorItem extends Item {
    public TargetDesignatorItem(Properties properties) {
        super(properties);
    }
}
