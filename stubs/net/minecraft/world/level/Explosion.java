// Stand-in for Minecraft's Explosion: removes the breakable blocks within its radius (unless it
// keeps them), optionally lights fires, and hurts and pushes entities nearby.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    protected final Level level;
    @Nullable protected final Entity source;
    protected final DamageSource damageSource;
    protected final double x, y, z;
    protected final float radius;
    protected final float entityPower;
    protected final boolean fire;
    protected final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource,
                     double x, double y, double z, float radius, float entityPower, boolean fire, BlockInteraction interaction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null ? damageSource : level.damageSources().explosion(source, null);
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.entityPower = entityPower;
        this.fire = fire;
        this.blockInteraction = interaction;
    }

    public Vec3 center() { return new Vec3(x, y, z); }
    public float radius() { return radius; }

    /** Picks the blocks to remove and hurts entities within twice the entity power. */
    public void explode() {
        if (blockInteraction != BlockInteraction.KEEP) {
            int r = Mth.ceil(radius);
            BlockPos c = BlockPos.containing(x, y, z);
            for (int dx = -r; dx <= r; dx++)
                for (int dy = -r; dy <= r; dy++)
                    for (int dz = -r; dz <= r; dz++) {
                        // Takes every non-air, non-fluid block in the sphere whose hardness is not
                        // negative and ignores blast resistance, where Minecraft casts rays whose
                        // strength each block's resistance wears down.
                        if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                        BlockPos p = c.offset(dx, dy, dz);
                        BlockState s = level.getBlockState(p);
                        if (!s.isAir() && s.getFluidState().isEmpty() && s.getDestroySpeed(level, p) >= 0) toBlow.add(p);
                    }
        }
        double reach = entityPower * 2.0;
        Vec3 center = center();
        for (Entity e : level.getEntities(source, new AABB(center, center).inflate(reach), Entity::isAlive)) {
            double dist = e.position().distanceTo(center) / reach;
            if (dist > 1.0) continue;
            // Impact leaves out Minecraft's exposure factor, so blocks between the centre and an
            // entity do not shield it here.
            double impact = 1.0 - dist;
            e.hurt(damageSource, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 away = e.position().subtract(center).normalize();
            e.setDeltaMovement(e.getDeltaMovement().add(away.scale(impact)));
        }
    }

    /** Removes the picked blocks; with fire, one in three of them becomes fire over solid ground. */
    public void finalizeExplosion(boolean spawnParticles) {
        // Picked blocks become air without dropping anything, unlike Minecraft, which drops their
        // loot.
        for (BlockPos p : toBlow) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        if (fire) {
            for (BlockPos p : toBlow) {
                if (level.random.nextInt(3) == 0 && level.getBlockState(p).isAir()
                        && level.getBlockState(p.below()).isSolidRender(level, p.below())) {
                    level.setBlock(p, Blocks.FIRE.defaultBlockState(), 3);
                }
            }
        }
        level.explosions.add(this);
    }
}
