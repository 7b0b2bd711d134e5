package com.example.cbcenhancedshells.client;

import com.example.cbcenhancedshells.CBCESClientConfig;
import com.example.cbcenhancedshells.CBCEnhancedShells;
import com.example.cbcenhancedshells.ShaderShellSpec;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders the 5 Prototype Shell detonation effects via a single custom post-processing shader.
 */
public class PrototypeShellShaderManager {

    public static final PrototypeShellShaderManager INSTANCE = new PrototypeShellShaderManager();

    private static final ResourceLocation SHADER_LOCATION = ResourceLocation.fromNamespaceAndPath(
            "cbc_enhanced_shells", "shaders/post/prototype_shell.json");

    public static final int EFFECT_PLASMA = 1;
    public static final int EFFECT_LENSING = 2;
    public static final int EFFECT_VORTEX = 3;
    public static final int EFFECT_WAVE = 4;
    public static final int EFFECT_SINGULARITY = 5;

    private PostChain postChain;
    private boolean shaderLoadFailed = false;
    private int lastWidth, lastHeight;
    private final List<ActiveDetonation> activeDetonations = new ArrayList<>();

    /** True if Iris or Oculus is loaded; the post shader is skipped then. */
    private static final boolean SHADERPACK_MOD_PRESENT = ModList.get().isLoaded("iris") || ModList.get().isLoaded("oculus");
    // Warn once when shaders are skipped so the cause is discoverable in the log.
    private boolean shaderpackNoticeLogged = false;

    /** One running blast: origin, effect type (an EFFECT_* value), tier and start time. */
    public record ActiveDetonation(
            double x, double y, double z,
            int effectType, int tier,
            long startTimeMs
    ) {
        public float getDuration() { return ShaderShellSpec.durationSeconds(effectType, tier); }
    }

    public boolean isAvailable() {
        return !SHADERPACK_MOD_PRESENT && !shaderLoadFailed;
    }

    /** Register a new effect. */
    public void startEffect(double x, double y, double z, int effectType, int tier) {
        // Blasts are not queued when they could never be drawn, so the list stays empty.
        if (SHADERPACK_MOD_PRESENT || shaderLoadFailed) return;
        activeDetonations.add(new ActiveDetonation(x, y, z, effectType, tier, System.currentTimeMillis()));
        CBCEnhancedShells.LOGGER.debug("Shader effect started: type={} tier={} at ({}, {}, {})",
                effectType, tier, x, y, z);
    }

    public boolean hasActiveEffects() {
        return !activeDetonations.isEmpty();
    }

    public void render(float partialTick) {
        if (activeDetonations.isEmpty()) return;

        if (SHADERPACK_MOD_PRESENT) {
            if (!shaderpackNoticeLogged) {
                CBCEnhancedShells.LOGGER.info("Iris/Oculus detected \u2014 prototype shell shader visuals disabled (incompatible with shaderpack pipelines)");
                shaderpackNoticeLogged = true;
            }
            // Drop queued blasts so the list never grows while the effect is skipped.
            activeDetonations.clear();
            return;
        }

        // Any failure turns the effect off for the session instead of throwing every frame; only
        // onResourceReload clears the flag.
        try {
            renderUnsafe(partialTick);
        } catch (Exception e) {
            CBCEnhancedShells.LOGGER.error("Prototype shell shader failed, disabling effect", e);
            shaderLoadFailed = true;
            activeDetonations.clear();
            close();
            // Rebind the main target so the rest of the frame renders normally.
            Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
        }
    }

    private void renderUnsafe(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // With no world there is nothing to draw against, so queued blasts are dropped rather than
        // kept across a world change.
        if (mc.level == null || mc.player == null) {
            activeDetonations.clear();
            return;
        }

        long now = System.currentTimeMillis();
        Iterator<ActiveDetonation> it = activeDetonations.iterator();
        while (it.hasNext()) {
            ActiveDetonation det = it.next();
            // Wall-clock time is used, so blasts keep aging while the game is paused.
            float elapsed = (now - det.startTimeMs()) / 1000f;
            if (elapsed > det.getDuration()) {
                it.remove();
            }
        }
        if (activeDetonations.isEmpty()) return;

        if (!ensurePostChain(mc)) return;

        // Camera position and orientation for the shader.
        Camera camera = mc.gameRenderer.getMainCamera();
        postChain.setUniform("CamPosX", (float) camera.getPosition().x);
        postChain.setUniform("CamPosY", (float) camera.getPosition().y);
        postChain.setUniform("CamPosZ", (float) camera.getPosition().z);
        Vector3f look = camera.getLookVector();
        postChain.setUniform("CamFwdX", look.x);
        postChain.setUniform("CamFwdY", look.y);
        postChain.setUniform("CamFwdZ", look.z);
        Vector3f up = camera.getUpVector();
        postChain.setUniform("CamUpX", up.x);
        postChain.setUniform("CamUpY", up.y);
        postChain.setUniform("CamUpZ", up.z);

        // Reconstruct the projection frustum directly from the live projection matrix.
        // For a symmetric perspective projection M00 = 2*near/w and M11 = 2*near/h, so the
        // full vertical FOV is 2*atan(1/M11) and the aspect is M11/M00.
        Matrix4f proj = RenderSystem.getProjectionMatrix();
        // Example: m11 = 1.0 gives fovY = 2 * atan(1) = pi/2, a 90 degree vertical FOV.
        float fovY = 2f * (float) Math.atan(1f / proj.m11());
        float aspect = proj.m11() / proj.m00();
        postChain.setUniform("Fov", fovY);
        postChain.setUniform("Aspect", aspect);
        // Near/far from the projection's depth terms.
        float near = proj.m32() / (proj.m22() - 1f);
        float far = proj.m32() / (proj.m22() + 1f);
        postChain.setUniform("NearPlane", near);
        postChain.setUniform("FarPlane", far);
        postChain.setUniform("Lensing", CBCESClientConfig.singularityLensing() ? 1.0f : 0.0f);
        // Current sky darkness for the shader.
        postChain.setUniform("SkyLight", mc.level.getSkyDarken(partialTick));

        // One pass per blast, so the cost scales with the number of simultaneous blasts.
        for (ActiveDetonation det : activeDetonations) {
            float elapsed = (now - det.startTimeMs()) / 1000f;
            float duration = det.getDuration();
            // Runs from 0 to 1 over the blast's lifetime; the expiry pass above has already
            // removed entries past 1.
            float normalizedTime = elapsed / duration;

            postChain.setUniform("iTime", elapsed);
            postChain.setUniform("EffectType", det.effectType());
            postChain.setUniform("Tier", det.tier());
            postChain.setUniform("NormalizedTime", normalizedTime);
            postChain.setUniform("DetPosX", (float) det.x());
            postChain.setUniform("DetPosY", (float) det.y());
            postChain.setUniform("DetPosZ", (float) det.z());

            // Vortex wander radius for this tier.
            postChain.setUniform("WanderRadius", ShaderShellSpec.vortexWanderRadius(det.tier()));

            // Every uniform is set again before each pass because one chain is shared by all
            // blasts.
            postChain.process(partialTick);
        }

        // PostChain rebinds its own framebuffers as it runs; rebind the main target so the rest of
        // the frame renders into the real scene.
        mc.getMainRenderTarget().bindWrite(false);
    }

    private boolean ensurePostChain(Minecraft mc) {
        if (shaderLoadFailed) return false;

        RenderTarget mainTarget = mc.getMainRenderTarget();
        int w = mainTarget.width;
        int h = mainTarget.height;

        // The normal path: the chain exists and the window size has not changed.
        if (postChain != null && w == lastWidth && h == lastHeight) {
            return true;
        }
        // On a window resize the chain's buffers are resized in place instead of the shader being
        // reloaded.
        if (postChain != null) {
            postChain.resize(w, h);
            lastWidth = w;
            lastHeight = h;
            return true;
        }

        // Frees any old chain before a new one is built so its GPU targets are not leaked.
        close();
        try {
            postChain = new PostChain(mc.getTextureManager(), mc.getResourceManager(), mainTarget, SHADER_LOCATION);
            postChain.resize(w, h);
            lastWidth = w;
            lastHeight = h;
            CBCEnhancedShells.LOGGER.info("Prototype Shell shader loaded successfully");
            return true;
        } catch (IOException e) {
            CBCEnhancedShells.LOGGER.error("Failed to load Prototype Shell shader: {}", e.getMessage());
            shaderLoadFailed = true;
            return false;
        }
    }

    /**
     * New resources may bring a fixed shader, so loading is tried once more.
     */
    public void onResourceReload() {
        close();
        shaderLoadFailed = false;
    }

    public void close() {
        if (postChain != null) {
            postChain.close();
            postChain = null;
        }
    }

    /**
     * Drops all blasts and GPU resources, for example when leaving a world.
     */
    public void clearAll() {
        activeDetonations.clear();
        close();
    }
}
