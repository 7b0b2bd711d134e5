// Stand-in for Minecraft's Heightmap: which blocks count as the top of a column.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        WORLD_SURFACE(s -> !s.isAir()),
        MOTION_BLOCKING(s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES)),
        OCEAN_FLOOR(BlockState::blocksMotion);

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
