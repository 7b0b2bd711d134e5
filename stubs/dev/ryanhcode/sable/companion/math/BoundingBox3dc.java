// Stand-in for Sable's BoundingBox3dc: a read-only double box.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.AABB;

public interface BoundingBox3dc {
    AABB toMojang();

    default boolean intersects(BoundingBox3dc other) { return toMojang().intersects(other.toMojang()); }
}
