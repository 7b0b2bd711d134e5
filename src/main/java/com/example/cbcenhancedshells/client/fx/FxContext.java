package com.example.cbcenhancedshells.client.fx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Per-frame rendering context handed to effects.
 *
 * <p>It exposes the camera position and view basis (left/up/forward) used for camera-facing
 * geometry, a world-space distance helper, the shared quality factor, and lazily-created
 * {@link VertexConsumer}s — one per render type.
 */
public final class FxContext {

    /** Matrix this frame's geometry is transformed by. */
    public final Matrix4f matrix;

    /**
     * Camera position narrowed from double to float; distSq and the ribbon side vectors use these
     * values.
     */
    public final float camX, camY, camZ;
    // camera basis
    public final float lx, ly, lz;  // left
    public final float ux, uy, uz;  // up
    public final float fx, fy, fz;  // forward (look direction)

    public final MultiBufferSource buffers;
    public final float partial;
    public final float time;
    /** Quality factor effects can scale their geometry density by. */
    public final float quality;
    public final float skyLight;
    /** Unit direction toward the sun in the XY plane; straight up when the sun is low or below the horizon. */
    public final float sunX, sunY, sunZ;

    /**
     * Consumers start null and are fetched on first use, so endBatches flushes only the render
     * types this frame touched.
     */
    private VertexConsumer additive;
    private VertexConsumer translucent;
    // shared textured render types (see FxRenderTypes)
    private VertexConsumer smoke;
    private VertexConsumer smokeNear;
    private VertexConsumer fire;
    private VertexConsumer fireInner;
    private VertexConsumer glow;


    /**
     * Takes position and basis from the camera and always uses the buffer-source path, which
     * endBatches can flush.
     */
    public FxContext(Matrix4f matrix, Camera camera, MultiBufferSource.BufferSource buffers,
                     float partial, float time, float quality, float skyLight, float sunAngle) {
        this(matrix, camera.getPosition(), camera.getLeftVector(), camera.getUpVector(),
                camera.getLookVector(), buffers, partial, time, quality, skyLight, sunAngle);
    }

    public FxContext(Matrix4f matrix, Vec3 cam, Vector3f l, Vector3f u, Vector3f f,
                     MultiBufferSource buffers,
                     float partial, float time, float quality, float skyLight, float sunAngle) {
        this(matrix, cam, l, u, f, buffers, null, partial, time, quality, skyLight, sunAngle);
    }

    /** Variant whose consumers come from a name lookup instead of a buffer source;
     * {@link #endBatches()} then flushes nothing. */
    public FxContext(Matrix4f matrix, Vec3 cam, Vector3f l, Vector3f u, Vector3f f,
                     Function<String, VertexConsumer> named,
                     float partial, float time, float quality, float skyLight, float sunAngle) {
        this(matrix, cam, l, u, f, null, named, partial, time, quality, skyLight, sunAngle);
    }

    /**
     * Exactly one of buffers and named is non-null, depending on the public constructor used; each
     * accessor checks named first.
     */
    private FxContext(Matrix4f matrix, Vec3 cam, Vector3f l, Vector3f u, Vector3f f,
                      MultiBufferSource buffers, Function<String, VertexConsumer> named,
                      float partial, float time, float quality, float skyLight, float sunAngle) {
        this.named = named;
        this.matrix = matrix;
        this.camX = (float) cam.x;
        this.camY = (float) cam.y;
        this.camZ = (float) cam.z;
        this.lx = l.x(); this.ly = l.y(); this.lz = l.z();
        this.ux = u.x(); this.uy = u.y(); this.uz = u.z();
        this.fx = f.x(); this.fy = f.y(); this.fz = f.z();
        this.buffers = buffers;
        this.partial = partial;
        this.time = time;
        this.quality = quality;
        this.skyLight = skyLight;

        // direction toward the sun from the sun angle; falls back to straight up when the
        // sun is near or below the horizon
        float sx = -(float) Math.sin(sunAngle);
        float sy = (float) Math.cos(sunAngle);
        // Below a cosine of 0.08 (about 85 degrees from straight up) the direction becomes (0, 1).
        // This also covers the sun being under the horizon.
        if (sy < 0.08f) {
            sx = 0f;
            sy = 1f;
        }
        // The vector is already unit length from sin/cos or the fallback, so this division only
        // absorbs float rounding; len is never zero.
        float len = (float) Math.sqrt(sx * sx + sy * sy);
        this.sunX = sx / len;
        this.sunY = sy / len;
        this.sunZ = 0f;
    }


    /** When set, consumers are looked up by name instead of being taken from {@link #buffers}. */
    private final Function<String, VertexConsumer> named;

    public VertexConsumer additive() {
        if (additive == null) {
            additive = named != null ? named.apply("additive") : buffers.getBuffer(FxRenderTypes.ADDITIVE);
        }
        return additive;
    }

    public VertexConsumer translucent() {
        if (translucent == null) {
            translucent = named != null ? named.apply("translucent") : buffers.getBuffer(FxRenderTypes.TRANSLUCENT);
        }
        return translucent;
    }

    /** Soft-blended smoke texture. */
    public VertexConsumer smoke() {
        if (smoke == null) {
            smoke = named != null ? named.apply("smoke") : buffers.getBuffer(
                    FxRenderTypes.softTex(FxRenderTypes.TEX_SMOKE));
        }
        return smoke;
    }

    /** Soft-blended near-smoke texture. */
    public VertexConsumer smokeNear() {
        if (smokeNear == null) {
            smokeNear = named != null ? named.apply("smokeNear") : buffers.getBuffer(
                    FxRenderTypes.softTex(FxRenderTypes.TEX_SMOKE_NEAR));
        }
        return smokeNear;
    }

    /** Additive fire texture. */
    public VertexConsumer fire() {
        if (fire == null) {
            fire = named != null ? named.apply("fire") : buffers.getBuffer(
                    FxRenderTypes.additiveTex(FxRenderTypes.TEX_FIRE));
        }
        return fire;
    }

    /** Inner-core pass of the fire texture. */
    public VertexConsumer fireInner() {
        if (fireInner == null) {
            fireInner = named != null ? named.apply("fireInner") : buffers.getBuffer(
                    FxRenderTypes.additiveTexInner(FxRenderTypes.TEX_FIRE));
        }
        return fireInner;
    }

    /** Additive glow texture. */
    public VertexConsumer glow() {
        if (glow == null) {
            glow = named != null ? named.apply("glow") : buffers.getBuffer(
                    FxRenderTypes.additiveTex(FxRenderTypes.TEX_GLOW));
        }
        return glow;
    }

    /**
     * Squared distance avoids a square root. Compare it against a squared radius, for example 16
     * for a radius of 4.
     */
    public float distSq(float x, float y, float z) {
        float dx = x - camX, dy = y - camY, dz = z - camZ;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Flush the buffers that were used (no-op without a buffer source). */
    void endBatches() {
        // Consumers from the name lookup, or from a source that is not a BufferSource, are left
        // for the caller to flush.
        if (!(buffers instanceof MultiBufferSource.BufferSource bs)) {
            return;
        }
        // Translucent and soft smoke types are flushed before the additive types, so additive glow
        // is drawn over them. The inner fire pass alone goes before the smoke, so its hot core sits
        // inside the smoke.
        if (translucent != null) bs.endBatch(FxRenderTypes.TRANSLUCENT);
        if (fireInner != null) bs.endBatch(FxRenderTypes.additiveTexInner(FxRenderTypes.TEX_FIRE));
        if (smoke != null) bs.endBatch(FxRenderTypes.softTex(FxRenderTypes.TEX_SMOKE));
        if (smokeNear != null) bs.endBatch(FxRenderTypes.softTex(FxRenderTypes.TEX_SMOKE_NEAR));
        if (additive != null) bs.endBatch(FxRenderTypes.ADDITIVE);
        if (fire != null) bs.endBatch(FxRenderTypes.additiveTex(FxRenderTypes.TEX_FIRE));
        if (glow != null) bs.endBatch(FxRenderTypes.additiveTex(FxRenderTypes.TEX_GLOW));
    }
}
