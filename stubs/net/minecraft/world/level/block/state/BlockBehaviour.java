// Stand-in for Minecraft's BlockBehaviour: a block's physical properties and overridable behaviour.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moved) {}

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {}

    /**
     * Removes the block entity whenever the block changes, without Minecraft's check that the old
     * state has one.
     */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        if (!state.is(next.getBlock())) level.removeBlockEntity(pos);
    }

    protected boolean isSignalSource(BlockState state) { return false; }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 0; }

    public static class Properties {
        private float destroyTime;
        private boolean hasCollision = true;
        private boolean canOcclude = true;
        private boolean replaceable;
        private boolean air;

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroyTime) { this.destroyTime = destroyTime; return this; }
        /**
         * Resistance is dropped here; Minecraft stores it as the explosion resistance.
         */
        public Properties strength(float destroyTime, float resistance) { return strength(destroyTime); }
        public Properties instabreak() { return strength(0f); }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        /**
         * Also marks the block replaceable and without collision; Minecraft's air() sets only the
         * air flag.
         */
        public Properties air() { air = true; replaceable = true; return noCollission(); }

        public float destroyTime() { return destroyTime; }
        public boolean hasCollision() { return hasCollision; }
        public boolean canOcclude() { return canOcclude; }
        public boolean isReplaceable() { return replaceable; }
        public boolean isAir() { return air; }
    }
}
