// Stand-in for Minecraft's Vec3: an immutable double vector.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;

public class Vec3 implements Position {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x, y, z;

    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public static Vec3 atLowerCornerOf(Vec3i v) { return new Vec3(v.getX(), v.getY(), v.getZ()); }
    public static Vec3 atCenterOf(Vec3i v) { return new Vec3(v.getX() + 0.5, v.getY() + 0.5, v.getZ() + 0.5); }

    @Override public double x() { return x; }
    @Override public double y() { return y; }
    @Override public double z() { return z; }

    public Vec3 add(Vec3 o) { return new Vec3(x + o.x, y + o.y, z + o.z); }
    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 subtract(Vec3 o) { return new Vec3(x - o.x, y - o.y, z - o.z); }
    public Vec3 scale(double s) { return new Vec3(x * s, y * s, z * s); }
    public double dot(Vec3 o) { return x * o.x + y * o.y + z * o.z; }
    public Vec3 cross(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSqr()); }
    public double horizontalDistance() { return Math.sqrt(x * x + z * z); }

    public Vec3 normalize() {
        double l = length();
        return l < 1.0E-4 ? ZERO : new Vec3(x / l, y / l, z / l);
    }

    public double distanceToSqr(Vec3 o) { return subtract(o).lengthSqr(); }
    public double distanceToSqr(double px, double py, double pz) { return distanceToSqr(new Vec3(px, py, pz)); }
    public double distanceTo(Vec3 o) { return Math.sqrt(distanceToSqr(o)); }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, so 0.0 equals -0.0 and a NaN coordinate never matches; Minecraft's
        // Vec3 uses Double.compare, which tells these apart.
        return o instanceof Vec3 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() { return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z); }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
