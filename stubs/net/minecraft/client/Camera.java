// Stand-in for Minecraft's Camera: where the view is and which way it faces.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f look = new Vector3f();
    private final Vector3f up = new Vector3f();
    private final Vector3f left = new Vector3f();

    public Camera() {
        setRotation(0f, 0f, 0f);
    }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    /**
     * These return copies. Minecraft's Camera hands out its own vectors and quaternion.
     */
    public Vector3f getLookVector() { return new Vector3f(look); }
    public Vector3f getUpVector() { return new Vector3f(up); }
    public Vector3f getLeftVector() { return new Vector3f(left); }

    /** The rotation from the camera's own frame to the world. */
    public Quaternionf rotation() { return new Quaternionf(rotation); }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /**
     * Angles in degrees, as an entity's: yaw 0 looks along +Z, positive pitch looks down,
     * positive roll tilts the up vector to the right.
     */
    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        // The camera's own frame looks down -Z with +Y up, as OpenGL's view space does, so the
        // inverse of this rotation is the view matrix. The look vector comes out equal to
        // Entity.getLookAngle for the same yaw and pitch.
        rotation.rotationYXZ(Mth.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, -roll * Mth.DEG_TO_RAD);
        rotation.transform(0f, 0f, -1f, look);
        rotation.transform(0f, 1f, 0f, up);
        rotation.transform(-1f, 0f, 0f, left);
    }
}
