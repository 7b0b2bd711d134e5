// Stand-in for Minecraft's BlockStateProperties: shared property instances.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    private BlockStateProperties() {}

    public static final DirectionProperty FACING = DirectionProperty.create("facing");
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
}
