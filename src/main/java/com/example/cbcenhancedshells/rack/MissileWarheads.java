package com.example.cbcenhancedshells.rack;

import com.example.cbcenhancedshells.CBCESCommonConfig;
import com.example.cbcenhancedshells.CBCESParticleTypes;
import com.example.cbcenhancedshells.CBCESSoundEvents;
import com.example.cbcenhancedshells.compat.ClaimProtectionHelper;
import com.example.cbcenhancedshells.network.SmallBlastPayload;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shared warhead machinery: the blast, fire scatter, fragmentation damage and
 * the VFX broadcast.
 */
public final class MissileWarheads {

    private MissileWarheads() {
    }

    /** Whether warheads may damage blocks here (config switch + claim protection). */
    public static boolean breaksBlocks(ServerLevel level, Vec3 at) {
        return CBCESCommonConfig.rackBlockDamage()
                && ClaimProtectionHelper.canModifyBlock(level, BlockPos.containing(at));
    }

    /** An explosion attributed to {@code source}, optionally breaking blocks and
     *  setting fire; skipped when {@code power} is not positive. */
    public static void blast(ServerLevel level, Entity source, Vec3 at,
                             float power, boolean fire, boolean blocks) {
        // A non-positive power, such as CLUSTER's 0, produces no explosion at all.
        if (power <= 0.0F) {
            return;
        }
        // TNT interaction breaks blocks, NONE leaves them intact; the NONE particle types keep the
        // server blast invisible, since visuals go through fx().
        level.explode(source, null, null, at.x, at.y, at.z, power,
                fire, blocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE,
                CBCESParticleTypes.NONE.get(), CBCESParticleTypes.NONE.get(),
                CBCESSoundEvents.MISSILE_EXPLOSION_SMALL);
    }

    /** VFX blast packet to players within a scale-proportional radius. */
    public static void fx(ServerLevel level, Vec3 at, int kind, float scale) {
        // The send radius grows with scale: scale 1 reaches players within 320 blocks, scale 2.2
        // within 396.8.
        double radius = 256.0 + 64.0 * scale;
        PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, radius,
                new SmallBlastPayload(at.x, at.y, at.z, kind, scale));
    }

    // --- fire scatter ---------------------------------------------------------

    /**
     * Incendiary scatter: when {@code blocks} is set, places up to {@code fires}
     * fire blocks at random points within {@code radius}, each dropped up to four
     * blocks down onto solid ground and only on air over a solid block where
     * claims allow it. Every living entity in the area is then set on fire.
     */
    public static void igniteArea(ServerLevel level, Vec3 at, float radius, int fires,
                                  boolean blocks, RandomSource rng) {
        if (blocks) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int i = 0; i < fires; i++) {
                double angle = rng.nextDouble() * Math.PI * 2.0;
                // The square root spreads points evenly over the disc's area instead of bunching
                // them near the centre.
                double dist = radius * Math.sqrt(rng.nextDouble());
                // Each point starts 1.5 blocks above the impact height, so a slightly raised
                // surface can still be found.
                pos.set(Mth.floor(at.x + Math.cos(angle) * dist), Mth.floor(at.y + 1.5),
                        Mth.floor(at.z + Math.sin(angle) * dist));
                // The point drops at most four blocks; if nothing solid is found within that
                // distance, the checks below reject it.
                for (int dy = 0; dy < 4
                        && !level.getBlockState(pos.below()).isSolidRender(level, pos.below()); dy++) {
                    pos.move(0, -1, 0);
                }
                // A point that is not air, or has no solid block under it, is skipped, so fewer
                // than `fires` blocks may be placed.
                if (level.getBlockState(pos).isAir()
                        && level.getBlockState(pos.below()).isSolidRender(level, pos.below())) {
                    if (ClaimProtectionHelper.canModifyBlock(level, pos)) {
                        // Flag 11 is 1 | 2 | 8: update neighbours, send the change to clients, and
                        // re-render on the main thread.
                        level.setBlock(pos, Blocks.FIRE.defaultBlockState(), 11);
                    }
                }
            }
        }
        // Entities burn even when `blocks` is false; the search area is a cube one block wider
        // than the radius, not a sphere.
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius + 1.0))) {
            living.igniteForSeconds(7.0F);
        }
    }

    // --- fragmentation lethality ----------------------------------------------

    /**
     * Fragment volley: {@code count} rays of length {@code reach}, each clipped
     * against blocks and hit-tested against the (widened) boxes of living
     * entities in range; an entity is only hurt when the ray reaches it before
     * hitting a block.
     *
     * @param sphere {@code true} = rays spread evenly over a full sphere,
     *               {@code false} = rays kept near the horizontal, tilted
     *               slightly upward, so fewer go into the ground.
     */
    public static void fragments(ServerLevel level, Entity source, @Nullable Entity sourceOwner,
                                 Vec3 at, int count, float baseDamage, double reach,
                                 boolean sphere, RandomSource rng) {
        // Targets are gathered once, in a cube of side 2 × reach; with none in range, no rays are
        // cast at all.
        List<LivingEntity> pool = level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(reach));
        if (pool.isEmpty()) {
            return;
        }
        for (int i = 0; i < count; i++) {
            Vec3 dir;
            if (sphere) {
                double theta = rng.nextDouble() * Math.PI * 2.0;
                // Taking the acos of a uniform value in -1..1 gives directions spread evenly over
                // the sphere rather than bunched at the poles.
                double phi = Math.acos(2.0 * rng.nextDouble() - 1.0);
                dir = new Vec3(Math.sin(phi) * Math.cos(theta), Math.cos(phi),
                        Math.sin(phi) * Math.sin(theta));
            } else {
                double theta = rng.nextDouble() * Math.PI * 2.0;
                // Uniform azimuth; the vertical part is folded upward and
                // squashed into -0.1..0.5 before normalizing.
                double phi = Math.acos(2.0 * rng.nextDouble() - 1.0);
                // abs(cos) lies in 0..1, so before normalizing the vertical component lies in
                // -0.1..0.5.
                dir = new Vec3(Math.sin(phi) * Math.cos(theta),
                        Math.abs(Math.cos(phi)) * 0.6 - 0.1, Math.sin(phi) * Math.sin(theta)).normalize();
            }
            Vec3 end = at.add(dir.scale(reach));
            HitResult blockHit = level.clip(new ClipContext(at, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source));
            // When no block is hit, a fragment travels its full reach; otherwise it stops at the
            // first block.
            double limit = blockHit.getType() == HitResult.Type.MISS
                    ? reach : blockHit.getLocation().distanceTo(at);
            for (LivingEntity target : pool) {
                // The 0.3 widening makes small targets easier to hit. A single ray can hurt
                // several entities, and one entity can be hit by many rays.
                Optional<Vec3> hit = target.getBoundingBox().inflate(0.3).clip(at, end);
                if (hit.isPresent() && hit.get().distanceTo(at) < limit) {
                    target.hurt(level.damageSources().explosion(source, sourceOwner), baseDamage);
                }
            }
        }
    }
}
