// Stand-in for Minecraft's BlockPlaceContext: where a placed block goes and how the placer looks.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos pos;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.getHitResult());
        BlockPos clicked = ctx.getClickedPos();
        // Replaceability is checked without the placement context, unlike Minecraft, where the
        // held item can make a state replaceable.
        this.pos = ctx.getLevel().getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(ctx.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() { return pos; }

    /** The direction the placer looks along most. */
    public Direction getNearestLookingDirection() {
        if (getPlayer() == null) return Direction.NORTH;
        var look = getPlayer().getLookAngle();
        return Direction.getNearest(look.x, look.y, look.z);
    }

    public Direction getHorizontalDirection() {
        if (getPlayer() == null) return Direction.NORTH;
        var look = getPlayer().getLookAngle();
        return Direction.getNearest(look.x, 0, look.z);
    }
}
