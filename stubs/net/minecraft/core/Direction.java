// Stand-in for Minecraft's Direction: the six block faces and their axes.
package net.minecraft.core;

/**
 * from3DDataValue wraps negative values with floorMod, so -1 gives EAST; the game takes the
 * absolute remainder, giving UP.
 */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int dx, dy, dz;

    Direction(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }

    public int getStepX() { return dx; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }
    public Vec3i getNormal() { return new Vec3i(dx, dy, dz); }

    public Axis getAxis() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }

    public int get3DDataValue() { return ordinal(); }

    public static Direction from3DDataValue(int v) { return values()[Math.floorMod(v, 6)]; }

    /** Yaw in degrees of a horizontal direction: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return switch (this) {
            case SOUTH -> 0f;
            case WEST -> 90f;
            case NORTH -> 180f;
            case EAST -> 270f;
            default -> 0f;
        };
    }

    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() { return this != Y; }
    }
}
