package com.example.cbcenhancedshells.client.fx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Shared vertex/geometry helpers for the self-drawn explosion FX: billboard, ribbon, ring,
 * disc and dome primitives. Each primitive emits quads in the order of its calls.
 */
public final class FxGeom {
    private FxGeom() {
    }

    public static final float TAU = (float) (Math.PI * 2.0);

    /** One position/color vertex. */
    public static void v(VertexConsumer vc, Matrix4f m,
                         float x, float y, float z, float r, float g, float b, float a) {
        vc.addVertex(m, x, y, z).setColor(packColor(r, g, b, a));
    }

    /** One textured position/uv/color vertex. */
    public static void vt(VertexConsumer vc, Matrix4f m,
                          float x, float y, float z, float r, float g, float b, float a, float u, float v) {
        vc.addVertex(m, x, y, z).setUv(u, v).setColor(packColor(r, g, b, a));
    }

    /**
     * Pack a 0..1 color into an ARGB int. Any NaN channel returns 0 (an invisible vertex).
     */
    public static int packColor(float r, float g, float b, float a) {
        // This sends a NaN in any channel to a fully transparent vertex.
        if (Float.isNaN(r) || Float.isNaN(g) || Float.isNaN(b) || Float.isNaN(a)) {
            return 0;
        }
        return (ch(a) << 24) | (ch(r) << 16) | (ch(g) << 8) | ch(b);
    }

    private static int ch(float c) {
        // Clamped and rounded to nearest, for example 0.5 gives 128 and 1.2 gives 255.
        return c <= 0f ? 0 : c >= 1f ? 255 : (int) (c * 255f + 0.5f);
    }

    /**
     * Camera-facing textured square with half-size {@code hs}, rotated by {@code rot} in the
     * view plane; u spans u0..u1, v runs 1 at the bottom edge to 0 at the top edge.
     */
    public static void billboardTex(VertexConsumer vc, FxContext c,
                                    float cx, float cy, float cz, float hs, float rot,
                                    float r, float g, float b, float a, float u0, float u1) {
        // Half-size is folded into cos/sin here, so rx/ry/rz and vx/vy/vz are already scaled.
        float cs = Mth.cos(rot) * hs, sn = Mth.sin(rot) * hs;
        // At rot 0 this is minus the left vector (the right axis), and v is the up axis. Rot spins
        // both within the view plane.
        float rx = -c.lx * cs + c.ux * sn, ry = -c.ly * cs + c.uy * sn, rz = -c.lz * cs + c.uz * sn;
        float vx = c.lx * sn + c.ux * cs, vy = c.ly * sn + c.uy * cs, vz = c.lz * sn + c.uz * cs;
        Matrix4f m = c.matrix;
        // Corners go bottom-left, bottom-right, top-right, top-left. Quads need this winding
        // order, and the uv layout depends on it.
        vt(vc, m, cx - rx - vx, cy - ry - vy, cz - rz - vz, r, g, b, a, u0, 1f);
        vt(vc, m, cx + rx - vx, cy + ry - vy, cz + rz - vz, r, g, b, a, u1, 1f);
        vt(vc, m, cx + rx + vx, cy + ry + vy, cz + rz + vz, r, g, b, a, u1, 0f);
        vt(vc, m, cx - rx + vx, cy - ry + vy, cz - rz + vz, r, g, b, a, u0, 0f);
    }

    /**
     * Camera-facing textured rectangle: half-width {@code hw} along the rotated horizontal,
     * half-height {@code hh} along the rotated up axis.
     */
    public static void billboardTexRect(VertexConsumer vc, FxContext c,
                                        float cx, float cy, float cz, float hw, float hh, float rot,
                                        float r, float g, float b, float a, float u0, float u1) {
        // Unlike billboardTex, cos/sin stay unscaled here so the two axes can take different
        // half-sizes.
        float cs = Mth.cos(rot), sn = Mth.sin(rot);
        float rx = (-c.lx * cs + c.ux * sn) * hw, ry = (-c.ly * cs + c.uy * sn) * hw, rz = (-c.lz * cs + c.uz * sn) * hw;
        float vx = (c.lx * sn + c.ux * cs) * hh, vy = (c.ly * sn + c.uy * cs) * hh, vz = (c.lz * sn + c.uz * cs) * hh;
        Matrix4f m = c.matrix;
        vt(vc, m, cx - rx - vx, cy - ry - vy, cz - rz - vz, r, g, b, a, u0, 1f);
        vt(vc, m, cx + rx - vx, cy + ry - vy, cz + rz - vz, r, g, b, a, u1, 1f);
        vt(vc, m, cx + rx + vx, cy + ry + vy, cz + rz + vz, r, g, b, a, u1, 0f);
        vt(vc, m, cx - rx + vx, cy - ry + vy, cz - rz + vz, r, g, b, a, u0, 0f);
    }

    /** Camera-facing untextured square with half-size {@code hs}. */
    public static void billboard(VertexConsumer vc, FxContext c,
                                 float cx, float cy, float cz, float hs, float rot,
                                 float r, float g, float b, float a) {
        float cs = Mth.cos(rot) * hs, sn = Mth.sin(rot) * hs;
        float rx = -c.lx * cs + c.ux * sn, ry = -c.ly * cs + c.uy * sn, rz = -c.lz * cs + c.uz * sn;
        float vx = c.lx * sn + c.ux * cs, vy = c.ly * sn + c.uy * cs, vz = c.lz * sn + c.uz * cs;
        Matrix4f m = c.matrix;
        v(vc, m, cx - rx - vx, cy - ry - vy, cz - rz - vz, r, g, b, a);
        v(vc, m, cx + rx - vx, cy + ry - vy, cz + rz - vz, r, g, b, a);
        v(vc, m, cx + rx + vx, cy + ry + vy, cz + rz + vz, r, g, b, a);
        v(vc, m, cx - rx + vx, cy - ry + vy, cz - rz + vz, r, g, b, a);
    }

    /**
     * Segment ribbon from a to b, turned toward the camera, with half-widths hw0 at a and hw1
     * at b; degenerate segments are skipped.
     */
    public static void ribbon(VertexConsumer vc, FxContext c,
                              float ax, float ay, float az, float bx, float by, float bz,
                              float hw0, float hw1, float r, float g, float b, float a0, float a1) {
        float dx = bx - ax, dy = by - ay, dz = bz - az;
        float mx = (ax + bx) * 0.5f, my = (ay + by) * 0.5f, mz = (az + bz) * 0.5f;
        float tx = c.camX - mx, ty = c.camY - my, tz = c.camZ - mz;
        // side = normalize(dir × (mid→cam))
        float sx = dy * tz - dz * ty, sy = dz * tx - dx * tz, sz = dx * ty - dy * tx;
        float sl = Mth.sqrt(sx * sx + sy * sy + sz * sz);
        // Cross product is near zero when the segment points at the camera. In that case it falls
        // back to a horizontal side perpendicular to the segment.
        if (sl < 1e-6f) {
            sx = dz;
            sy = 0f;
            sz = -dx;
            sl = Mth.sqrt(sx * sx + sz * sz);
            // The fallback is also zero for vertical or zero-length segments; nothing is emitted.
            if (sl < 1e-6f) {
                return;
            }
        }
        sx /= sl;
        sy /= sl;
        sz /= sl;
        Matrix4f m = c.matrix;
        // Vertices go a+, a-, b-, b+ so the four points trace the quad's outline without crossing.
        v(vc, m, ax + sx * hw0, ay + sy * hw0, az + sz * hw0, r, g, b, a0);
        v(vc, m, ax - sx * hw0, ay - sy * hw0, az - sz * hw0, r, g, b, a0);
        v(vc, m, bx - sx * hw1, by - sy * hw1, bz - sz * hw1, r, g, b, a1);
        v(vc, m, bx + sx * hw1, by + sy * hw1, bz + sz * hw1, r, g, b, a1);
    }

    /**
     * {@link #ribbon} with texture coordinates: u runs u0 to u1 across the width, v runs
     * 0 at point a to 1 at point b.
     */
    public static void ribbonTex(VertexConsumer vc, FxContext c,
                                 float ax, float ay, float az, float bx, float by, float bz,
                                 float hw0, float hw1, float r, float g, float b,
                                 float a0, float a1, float u0, float u1) {
        float dx = bx - ax, dy = by - ay, dz = bz - az;
        float mx = (ax + bx) * 0.5f, my = (ay + by) * 0.5f, mz = (az + bz) * 0.5f;
        float tx = c.camX - mx, ty = c.camY - my, tz = c.camZ - mz;
        float sx = dy * tz - dz * ty, sy = dz * tx - dx * tz, sz = dx * ty - dy * tx;
        float sl = Mth.sqrt(sx * sx + sy * sy + sz * sz);
        // Same degenerate handling as ribbon, so both variants skip the same segments.
        if (sl < 1e-6f) {
            sx = dz;
            sy = 0f;
            sz = -dx;
            sl = Mth.sqrt(sx * sx + sz * sz);
            if (sl < 1e-6f) {
                return;
            }
        }
        sx /= sl;
        sy /= sl;
        sz /= sl;
        Matrix4f m = c.matrix;
        vt(vc, m, ax + sx * hw0, ay + sy * hw0, az + sz * hw0, r, g, b, a0, u0, 0f);
        vt(vc, m, ax - sx * hw0, ay - sy * hw0, az - sz * hw0, r, g, b, a0, u1, 0f);
        vt(vc, m, bx - sx * hw1, by - sy * hw1, bz - sz * hw1, r, g, b, a1, u1, 1f);
        vt(vc, m, bx + sx * hw1, by + sy * hw1, bz + sz * hw1, r, g, b, a1, u0, 1f);
    }

    /** Horizontal annulus in two bands: inner/mid/outer radius with one alpha each. */
    public static void ringFlat(VertexConsumer vc, Matrix4f m,
                                float cx, float cy, float cz,
                                float rIn, float rMid, float rOut,
                                float r, float g, float b,
                                float aIn, float aMid, float aOut, int segs) {
        // segs must be positive; zero emits nothing. Each segment emits two quads, the inner band
        // and the outer band.
        for (int i = 0; i < segs; i++) {
            float a0 = TAU * i / segs, a1 = TAU * (i + 1) / segs;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            v(vc, m, cx + c0 * rIn, cy, cz + s0 * rIn, r, g, b, aIn);
            v(vc, m, cx + c0 * rMid, cy, cz + s0 * rMid, r, g, b, aMid);
            v(vc, m, cx + c1 * rMid, cy, cz + s1 * rMid, r, g, b, aMid);
            v(vc, m, cx + c1 * rIn, cy, cz + s1 * rIn, r, g, b, aIn);
            v(vc, m, cx + c0 * rMid, cy, cz + s0 * rMid, r, g, b, aMid);
            v(vc, m, cx + c0 * rOut, cy, cz + s0 * rOut, r, g, b, aOut);
            v(vc, m, cx + c1 * rOut, cy, cz + s1 * rOut, r, g, b, aOut);
            v(vc, m, cx + c1 * rMid, cy, cz + s1 * rMid, r, g, b, aMid);
        }
    }

    /** Vertical cylinder wall with alpha fading from bottom to top. */
    public static void wallRing(VertexConsumer vc, Matrix4f m,
                                float cx, float cy, float cz, float radius, float height,
                                float r, float g, float b, float aBottom, float aTop, int segs) {
        for (int i = 0; i < segs; i++) {
            float a0 = TAU * i / segs, a1 = TAU * (i + 1) / segs;
            float x0 = cx + Mth.cos(a0) * radius, z0 = cz + Mth.sin(a0) * radius;
            float x1 = cx + Mth.cos(a1) * radius, z1 = cz + Mth.sin(a1) * radius;
            v(vc, m, x0, cy, z0, r, g, b, aBottom);
            v(vc, m, x1, cy, z1, r, g, b, aBottom);
            v(vc, m, x1, cy + height, z1, r, g, b, aTop);
            v(vc, m, x0, cy + height, z0, r, g, b, aTop);
        }
    }

    /** Horizontal disc fan; each segment is a quad with a doubled center vertex. */
    public static void discFlat(VertexConsumer vc, Matrix4f m,
                                float cx, float cy, float cz, float radius,
                                float r, float g, float b, float aCenter, float aEdge, int segs) {
        // Doubling the center makes a triangle fit the quad-based vertex format. For example, 16
        // segs emit 64 vertices.
        for (int i = 0; i < segs; i++) {
            float a0 = TAU * i / segs, a1 = TAU * (i + 1) / segs;
            v(vc, m, cx, cy, cz, r, g, b, aCenter);
            v(vc, m, cx, cy, cz, r, g, b, aCenter);
            v(vc, m, cx + Mth.cos(a0) * radius, cy, cz + Mth.sin(a0) * radius, r, g, b, aEdge);
            v(vc, m, cx + Mth.cos(a1) * radius, cy, cz + Mth.sin(a1) * radius, r, g, b, aEdge);
        }
    }

    /**
     * Upper hemisphere lat/lon quad grid ({@code lat} bands × {@code lon} segments), alpha
     * blending from {@code aRim} at the rim to {@code aTop} toward the top.
     */
    public static void dome(VertexConsumer vc, Matrix4f m,
                            float cx, float cy, float cz, float radius,
                            float r, float g, float b, float aRim, float aTop, int lat, int lon) {
        for (int j = 0; j < lat; j++) {
            // Band angles step from 0 at the rim to PI/2 at the pole. With lat 4, each band covers
            // 22.5 degrees.
            float p0 = (float) (Math.PI / 2 * j / lat), p1 = (float) (Math.PI / 2 * (j + 1) / lat);
            float y0 = Mth.sin(p0) * radius, y1 = Mth.sin(p1) * radius;
            float rr0 = Mth.cos(p0) * radius, rr1 = Mth.cos(p1) * radius;
            // Alpha at each band edge follows the band index, not the height, so it reaches aTop
            // only at the pole ring.
            float al0 = Mth.lerp(j / (float) lat, aRim, aTop);
            float al1 = Mth.lerp((j + 1) / (float) lat, aRim, aTop);

            for (int i = 0; i < lon; i++) {
                float t0 = TAU * i / lon, t1 = TAU * (i + 1) / lon;
                float c0 = Mth.cos(t0), s0 = Mth.sin(t0), c1 = Mth.cos(t1), s1 = Mth.sin(t1);

                v(vc, m, cx + c0 * rr0, cy + y0, cz + s0 * rr0, r, g, b, al0);
                v(vc, m, cx + c1 * rr0, cy + y0, cz + s1 * rr0, r, g, b, al0);
                v(vc, m, cx + c1 * rr1, cy + y1, cz + s1 * rr1, r, g, b, al1);
                v(vc, m, cx + c0 * rr1, cy + y1, cz + s0 * rr1, r, g, b, al1);
            }
        }
    }

    // ---- tiny timeline helpers (inputs clamped to 0..1) ----

    public static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    public static float easeOutQuad(float t) {
        t = clamp01(t);
        return 1f - (1f - t) * (1f - t);
    }

    public static float easeOutCubic(float t) {
        t = clamp01(t);
        float u = 1f - t;
        return 1f - u * u * u;
    }

    /** Quartic ease-out. */
    public static float easeOutQuart(float t) {
        t = clamp01(t);
        float u = 1f - t;
        return 1f - u * u * u * u;
    }

    public static float smooth(float t) {
        t = clamp01(t);
        return t * t * (3f - 2f * t);
    }

    /** Symmetric 0→1→0 bump, peaking at t = 0.5. */
    public static float bell(float t) {
        t = clamp01(t);

        // Unlike smooth, this is zero at both ends: 0 at 0, 1 at 0.5, 0 at 1.
        return Mth.sin(t * Mth.PI);
    }

    /** Fractional part — phase wrap for looping motion/stripes. */
    public static float frac(float v) {
        // Uses floor, so negatives also land in [0, 1); for example, -0.25 gives 0.75.
        return v - Mth.floor(v);
    }
}
