// Stand-in for Minecraft's RenderSystem: holds the projection matrix the current frame uses.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

public final class RenderSystem {
    private RenderSystem() {}

    private static final Matrix4f projectionMatrix = new Matrix4f();

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void setProjectionMatrix(Matrix4f matrix) {
        projectionMatrix.set(matrix);
    }
}
