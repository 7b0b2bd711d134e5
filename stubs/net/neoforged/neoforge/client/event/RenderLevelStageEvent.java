// Stand-in for NeoForge's RenderLevelStageEvent: posted at fixed points while the level is drawn.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

/**
 * Carries no level renderer, render tick or frustum, which NeoForge's event also gives.
 */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final DeltaTracker partialTick;
    private final Camera camera;
    private final Matrix4f projectionMatrix;
    private final Matrix4f modelViewMatrix;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, DeltaTracker partialTick, Camera camera,
                                 Matrix4f projectionMatrix, Matrix4f modelViewMatrix) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.camera = camera;
        this.projectionMatrix = projectionMatrix;
        this.modelViewMatrix = modelViewMatrix;
    }

    public Stage getStage() { return stage; }
    public PoseStack getPoseStack() { return poseStack; }
    public DeltaTracker getPartialTick() { return partialTick; }
    public Camera getCamera() { return camera; }
    public Matrix4f getProjectionMatrix() { return projectionMatrix; }

    /** The camera's rotation only: geometry is drawn relative to the camera position. */
    public Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    /**
     * Only three stages here; NeoForge also has others, such as AFTER_WEATHER.
     */
    public static final class Stage {
        public static final Stage AFTER_SKY = new Stage("after_sky");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        public static final Stage AFTER_LEVEL = new Stage("after_level");

        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
