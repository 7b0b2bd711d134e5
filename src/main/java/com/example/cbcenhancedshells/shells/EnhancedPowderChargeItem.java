package com.example.cbcenhancedshells.shells;

import net.minecraft.world.level.block.Block;

import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.PowderChargeItem;

/** The powder-charge item of this mod's propellant blocks: CBC's powder charge tooltip, for its own block. */
public class EnhancedPowderChargeItem extends PowderChargeItem {
    /**
     * Passes the block and properties straight to PowderChargeItem.
     */
    public EnhancedPowderChargeItem(Block block, Properties properties) {
        super(block, properties);
    }
}
