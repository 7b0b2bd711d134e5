// Stand-in for Minecraft's AABB: an axis-aligned box with ray clipping.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }

    public AABB(BlockPos p) { this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1); }

    public AABB inflate(double d) { return inflate(d, d, d); }
    public AABB inflate(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }
    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }
    public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }

    public AABB expandTowards(Vec3 v) {
        return new AABB(minX + Math.min(0, v.x), minY + Math.min(0, v.y), minZ + Math.min(0, v.z),
                maxX + Math.max(0, v.x), maxY + Math.max(0, v.y), maxZ + Math.max(0, v.z));
    }

    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }

    public boolean contains(Vec3 p) { return contains(p.x, p.y, p.z); }
    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    /** The point where the segment from {@code from} to {@code to} enters this box, if it does. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        // A start inside the box gives the start back, as t[0] stays 0; Minecraft's clip reports
        // only a face the segment enters, so it gives empty there.
        double[] t = {0.0, 1.0};
        Vec3 d = to.subtract(from);
        if (!slab(from.x, d.x, minX, maxX, t) || !slab(from.y, d.y, minY, maxY, t) || !slab(from.z, d.z, minZ, maxZ, t))
            return Optional.empty();
        return Optional.of(from.add(d.scale(t[0])));
    }

    private static boolean slab(double o, double d, double lo, double hi, double[] t) {
        if (Math.abs(d) < 1.0E-12) return o >= lo && o <= hi;
        double a = (lo - o) / d, b = (hi - o) / d;
        t[0] = Math.max(t[0], Math.min(a, b));
        t[1] = Math.min(t[1], Math.max(a, b));
        return t[0] <= t[1];
    }

    @Override
    public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
