package com.example.cbcenhancedshells.rack;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Pure layout math for the missile rack plate — 16 micro-missile holes arranged
 * as a 4×4 grid, so any group of four adjacent missiles forms a 2×2 block.
 *
 * <p><b>Plate layout.</b> The plate face is 16 px square. Four holes per row,
 * four rows; each hole is 2.75 px wide with 0.75 px of plate between
 * neighbours and a 1.375 px margin at each edge.
 *
 * <p><b>Slot indexing.</b> {@code slot = row * 4 + col}.
 */
public final class RackGeometry {

    private RackGeometry() {
    }

    /** Number of tube holes on one face. */
    public static final int SLOTS = 16;

    /** Hole width in pixels (1/16 block). */
    public static final float HOLE = 2.75f;

    /** Plate web between adjacent holes, in pixels. */
    public static final float WALL = 0.75f;

    /** Edge margin in pixels: what is left of the 16 px face after holes and webs, split evenly. */
    public static final float MARGIN = 1.375f;

    /** Block-model pixel centre of the hole at grid index {@code i}. */
    public static float holeCenterPx(int i) {
        // Example: hole 0 is centred at 1.375 + 1.375 = 2.75 px; each next hole is 3.5 px further
        // along.
        return MARGIN + i * (HOLE + WALL) + HOLE * 0.5f;
    }

    /**
     * Right/up unit vectors spanning a rack face. {@code out = right × up}.
     * For up/down faces, "up" points along -Z or +Z respectively.
     */
    public static Vec3[] faceBasis(Direction facing) {
        Vec3 out = Vec3.atLowerCornerOf(facing.getNormal());
        Vec3 up = facing.getAxis() == Direction.Axis.Y
                ? new Vec3(0, 0, facing == Direction.UP ? -1 : 1)
                : new Vec3(0, 1, 0);
        // Example: for NORTH, out = (0,0,-1) and up = (0,1,0), so right = (-1,0,0).
        Vec3 right = up.cross(out);
        return new Vec3[]{right, up};
    }

    /**
     * Fill order = quadrant order: each 2×2 quadrant is filled completely
     * before the next one starts.
     */
    public static final int[] FILL_ORDER = {0, 1, 4, 5, 2, 3, 6, 7, 8, 9, 12, 13, 10, 11, 14, 15};

    /**
     * The quadrant a slot belongs to, keyed by its lowest slot index:
     * {@code anchor + {0, 1, 4, 5}} are its four slots.
     */
    public static int anchorOf(int slot) {
        // Example: slot 7 → (0) × 8 + (3 / 2) × 2 = 2, giving quadrant 2,3,6,7; slot 13 → anchor
        // 8.
        return (slot / 8) * 8 + (slot % 4 / 2) * 2;
    }

    /** The four slots of the quadrant keyed by {@code anchor} (the inverse of {@link #anchorOf}). */
    public static int[] quadrant(int anchor) {
        return new int[]{anchor, anchor + 1, anchor + 4, anchor + 5};
    }

    /** Block-model {@code [centerX, centerY]} px centre of a slot — its own hole,
     *  or the shared corner of it and its next column/row neighbours when {@code heavy}. */
    public static float[] centerPx(int slot, boolean heavy) {
        int col = slot % 4;
        int row = slot / 4;
        if (!heavy) {
            return new float[]{holeCenterPx(col), holeCenterPx(row)};
        }
        // The heavy centre is the midpoint between this hole and the next one along, so it falls
        // between two real holes only when col and row are at most 2.
        float cx = (holeCenterPx(col) + holeCenterPx(col + 1)) * 0.5f;
        float cy = (holeCenterPx(row) + holeCenterPx(row + 1)) * 0.5f;
        return new float[]{cx, cy};
    }

    /**
     * Position of a tube's firing mouth relative to the block centre,
     * {@code out} blocks past the face: centre-relative px → basis coordinates
     * → offset along the face normal.
     */
    public static Vec3 tubeMouth(Direction facing, int slot, boolean heavy, double out) {
        Vec3[] basis = faceBasis(facing);
        float[] center = centerPx(slot, heavy);
        // Converts pixels to blocks measured from the face centre: 2.75 px → -0.328.
        double bx = (center[0] - 8f) / 16.0;
        double by = (center[1] - 8f) / 16.0;
        Vec3 normal = Vec3.atLowerCornerOf(facing.getNormal());
        // Adding 0.5 moves the point from the block centre to the face; `out` then pushes it
        // beyond the face.
        return basis[0].scale(bx).add(basis[1].scale(by)).add(normal.scale(0.5 + out));
    }
}
