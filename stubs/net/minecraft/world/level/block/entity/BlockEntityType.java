// Stand-in for Minecraft's BlockEntityType: a factory of block entities.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    /** The blocks it serves only feed the game's own sanity checks, which the host does not make. */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
    }

    @Nullable
    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> blocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> blocks) {
            this.factory = factory;
            this.blocks = blocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, Set.of(blocks));
        }

        /**
         * The data fixer argument is ignored here; Minecraft's build hands its argument on to the
         * new type.
         */
        public BlockEntityType<T> build(@Nullable Object dataFixer) { return new BlockEntityType<>(factory, blocks); }
    }
}
