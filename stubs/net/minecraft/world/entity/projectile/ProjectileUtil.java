// Stand-in for Minecraft's ProjectileUtil: what a projectile hits along this tick's motion.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The first block or entity on the segment from the projectile to where its motion takes it. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position();
        Vec3 to = from.add(projectile.getDeltaMovement());
        HitResult hit = projectile.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        Vec3 end = hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
        AABB sweep = projectile.getBoundingBox().expandTowards(projectile.getDeltaMovement()).inflate(1.0);
        double best = Double.MAX_VALUE;
        EntityHitResult entityHit = null;
        for (Entity e : projectile.level().getEntities(projectile, sweep, filter)) {
            Optional<Vec3> at = e.getBoundingBox().inflate(0.3).clip(from, end);
            if (at.isPresent() && from.distanceToSqr(at.get()) < best) {
                best = from.distanceToSqr(at.get());
                entityHit = new EntityHitResult(e, at.get());
            }
        }
        return entityHit != null ? entityHit : hit;
    }
}
