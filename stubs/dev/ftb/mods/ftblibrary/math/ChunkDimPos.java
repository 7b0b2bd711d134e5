// Stand-in for FTB Library's ChunkDimPos: a chunk of one dimension.
package dev.ftb.mods.ftblibrary.math;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record ChunkDimPos(ResourceKey<Level> dimension, int x, int z) {
    public ChunkDimPos(Level level, BlockPos pos) {
        this(level.dimension(), SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }
}
