// Stand-in for CBC's PowderChargeBlock: a bag of propellant loaded behind a shell.
package rbasamoyai.createbigcannons.munitions.big_cannon.propellant;

import net.minecraft.world.level.block.Block;

public class PowderChargeBlock extends Block {
    public PowderChargeBlock(Properties properties) { super(properties); }
}
