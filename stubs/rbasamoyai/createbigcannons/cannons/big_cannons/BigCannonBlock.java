// Stand-in for CBC's BigCannonBlock: a block that is part of a big cannon.
package rbasamoyai.createbigcannons.cannons.big_cannons;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public interface BigCannonBlock {
    /** Writes a moving block entity's current data into the contraption's copy of that block. */
    static void writeAndSyncSingleBlockData(BlockEntity be, StructureBlockInfo info, AbstractContraptionEntity entity, Contraption contraption) {
        contraption.getBlocks().put(info.pos(), new StructureBlockInfo(info.pos(), info.state(),
                be.saveWithFullMetadata(entity.level().registryAccess())));
    }
}
