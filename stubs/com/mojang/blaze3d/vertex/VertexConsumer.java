// Stand-in for Minecraft's VertexConsumer: receives vertices one at a time, each followed by its
// other elements.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    /** Starts a vertex at an already transformed position. */
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    /** Starts a vertex at {@code pose} applied to (x, y, z). */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }
}
