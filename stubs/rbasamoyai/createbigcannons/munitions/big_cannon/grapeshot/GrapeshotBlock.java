// Stand-in for CBC's GrapeshotBlock; like every stand-in CBC shell it fires the stand-in shell projectile.
package rbasamoyai.createbigcannons.munitions.big_cannon.grapeshot;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.munitions.big_cannon.SimpleShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;

public class GrapeshotBlock extends SimpleShellBlock<HEShellProjectile> {
    public GrapeshotBlock(Properties properties) { super(properties); }

    @Override
    public EntityType<? extends HEShellProjectile> getAssociatedEntityType(BlockState state) { return CBCEntityTypes.SHELL; }
}
