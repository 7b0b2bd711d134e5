// Stand-in for Minecraft's ClipContext: a ray from one point to another and what stops it.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    /** Whether the ray stops at this state. */
    public boolean stopsAt(BlockState state) {
        boolean solid = block == Block.OUTLINE ? !state.isAir() && state.getFluidState().isEmpty() : state.blocksMotion();
        // Here SOURCE_ONLY and WATER act as ANY, unlike the game.
        return solid || (fluid != Fluid.NONE && !state.getFluidState().isEmpty());
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
