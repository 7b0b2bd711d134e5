// Stand-in for CBC's ProjectileBlock: a block that a cannon fires as a projectile.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public abstract class ProjectileBlock<T extends AbstractBigCannonProjectile> extends Block {
    protected ProjectileBlock(Properties properties) { super(properties); }

    /** The projectile these loaded blocks become when fired. */
    public abstract T getProjectile(Level level, List<StructureBlockInfo> blocks);
}
