// Stand-in for Minecraft's PoseStack: a stack of transform matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose.rotate(rotation);
    }

    public void pushPose() {
        poses.addLast(new Pose(new Matrix4f(last().pose)));
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("popPose without a matching pushPose");
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    /** True when only the base pose is left, i.e. every push was popped. */
    public boolean clear() {
        return poses.size() == 1;
    }

    /**
     * Unlike Minecraft's Pose, which also holds a normal matrix, this stub's Pose keeps only the
     * position matrix, so rotations update no normals.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }
}
