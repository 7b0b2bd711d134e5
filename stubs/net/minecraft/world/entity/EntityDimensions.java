// Stand-in for Minecraft's EntityDimensions: an entity's box size.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public record EntityDimensions(float width, float height, boolean fixed) {
    public static EntityDimensions fixed(float width, float height) { return new EntityDimensions(width, height, true); }
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, false); }

    public AABB makeBoundingBox(double x, double y, double z) {
        double w = width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }
}
