// Stand-in for Minecraft's BlockItem: an item that places its block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    /** Places the block next to (or into a replaceable) clicked block, facing as the block decides. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        BlockPos pos = place.getClickedPos();
        Level level = context.getLevel();
        // No check for entities in the way here, while Minecraft refuses placement where the new
        // block would collide with an entity.
        if (!level.getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(place);
        if (state == null || !level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        block.setPlacedBy(level, pos, state, context.getPlayer(), context.getItemInHand());
        if (context.getPlayer() == null || !context.getPlayer().isCreative()) context.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
