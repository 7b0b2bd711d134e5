// Stand-in for CBC's SimpleShellBlock: a one-block fuzed shell; firing it spawns its entity type
// with the fuze and tracer of its block entity.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import rbasamoyai.createbigcannons.index.CBCBlockEntities;

public abstract class SimpleShellBlock<T extends FuzedBigCannonProjectile> extends ProjectileBlock<T> implements EntityBlock {
    protected SimpleShellBlock(Properties properties) { super(properties); }

    public abstract EntityType<? extends T> getAssociatedEntityType(BlockState state);

    @Override
    public T getProjectile(Level level, List<StructureBlockInfo> blocks) {
        StructureBlockInfo info = blocks.get(0);
        T projectile = getAssociatedEntityType(info.state()).create(level);
        if (info.nbt() != null) {
            FuzedBlockEntity fuzed = new FuzedBlockEntity(CBCBlockEntities.FUZED_BLOCK, info.pos(), info.state());
            fuzed.loadWithComponents(info.nbt(), level.registryAccess());
            projectile.setFuze(fuzed.getFuze());
            projectile.setTracer(fuzed.getItem(0));
        }
        return projectile;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FuzedBlockEntity(CBCBlockEntities.FUZED_BLOCK, pos, state);
    }
}
