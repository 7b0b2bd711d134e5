/*
 * Client-side manager for explosion visual effects. Effects are queued with add, moved into the
 * active list on each unpaused client tick, ticked until their tick returns false, and drawn after
 * particles through one shared FxContext. The render pass also caches the camera position and
 * view-projection matrix, which projectToScreen uses until the next clear. Level unload, logout
 * and the "clear" command reset all of this state, and logout also resets the shader manager. The
 * client command cbcesfx spawns either a shader-shell effect from a name like plasma_mk3 or a
 * mushroom cloud from a NukeFxProfile name, at the point the player is looking at.
 */
package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.CBCESClientConfig;
import com.example.cbcenhancedshells.CBCEnhancedShells;
import com.example.cbcenhancedshells.NukeFxProfile;
import com.example.cbcenhancedshells.ShaderShellSpec;
import com.example.cbcenhancedshells.client.PrototypeShellShaderManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "cbc_enhanced_shells", value = Dist.CLIENT)
public final class ClientFx {
    private ClientFx() {}

    /**
     * Active effects in insertion order; the cloud cap below relies on this order to evict the
     * oldest clouds first.
     */
    private static final List<FxEffect> EFFECTS = new ArrayList<>();
    /** Effects waiting to be moved into the active list at the next tick. */
    private static final List<FxEffect> PENDING = new ArrayList<>();
    /**
     * Counts only ticks that run with a level loaded and the game unpaused. clear does not reset
     * it, so effect time keeps rising across worlds.
     */
    private static long tickCounter = 0;

    // ---- static projection support for projectToScreen ----
    private static final org.joml.Matrix4f VIEW_PROJ = new org.joml.Matrix4f();
    /**
     * Camera position from the same frame as VIEW_PROJ, which works on camera-relative
     * coordinates.
     */
    private static double viewCamX, viewCamY, viewCamZ;
    /**
     * False until the first render pass after startup or after clear, so projectToScreen returns
     * null in that gap.
     */
    private static boolean viewValid = false;

    /** Projects a world position to GUI scaled screen coords; null when behind the camera. */
    public static float[] projectToScreen(double wx, double wy, double wz, int guiW, int guiH) {
        if (!viewValid) return null;
        // Subtracting the camera makes the point camera-relative, matching the model-view matrix
        // the render pass cached.
        var v = new org.joml.Vector4f(
                (float) (wx - viewCamX), (float) (wy - viewCamY), (float) (wz - viewCamZ), 1f);
        VIEW_PROJ.transform(v);
        // A clip w at or below zero means the point is behind the camera plane, where dividing by
        // w would mirror it onto the screen.
        if (v.w <= 0.0001f) return null;
        // Maps NDC from -1..1 to 0..gui size, flipping y because screen y grows downward: nx = 0
        // gives guiW / 2, and ny = 1 gives 0, the top edge. The third value is clip w, a depth
        // measure.
        float nx = v.x / v.w, ny = v.y / v.w;
        return new float[] {
            (nx * 0.5f + 0.5f) * guiW,
            (1f - (ny * 0.5f + 0.5f)) * guiH,
            v.w
        };
    }

    /** Creates the shader-shell effect for {@code effect} (1..5) at the given tier, or null. */
    public static FxEffect shaderShellFx(int effect, int tier, double x, double y, double z) {
        // Any other effect id yields null, which add drops.
        return switch (effect) {
            case ShaderShellSpec.PLASMA -> new PlasmaStarEffect(x, y, z, tier);
            case ShaderShellSpec.GRAVITY -> new GravityWellEffect(x, y, z, tier);
            case ShaderShellSpec.VORTEX -> new VortexStormEffect(x, y, z, tier);
            case ShaderShellSpec.DISINTEGRATION -> new DisintegrationFieldEffect(x, y, z, tier);
            case ShaderShellSpec.SINGULARITY -> new SingularityDebrisEffect(x, y, z, tier);
            default -> null;
        };
    }

    /** Enqueues an effect for the next tick; ignored when FX are disabled or no level is loaded. */
    public static void add(FxEffect e) {
        // Effects added while FX are disabled are discarded, not held until FX are enabled again.
        if (e == null || !CBCESClientConfig.enabled()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Queuing in PENDING means an effect that calls add from its own tick or render does not
        // change EFFECTS while it is being iterated.
        PENDING.add(e);
    }

    /**
     * Also resets camera shake and screen flash, so no leftover shake outlives the effects.
     */
    public static void clear() {
        viewValid = false;
        EFFECTS.clear();
        PENDING.clear();
        CameraShake.clear();
        ScreenFlash.clear();
    }

    public static int count() {
        return EFFECTS.size();
    }

    /** Particle / graphics quality multiplier: calmer vanilla settings render fewer particles. */
    public static float quality() {
        Minecraft mc = Minecraft.getInstance();
        // For example, DECREASED particles with FAST graphics give 0.6 * 0.8 = 0.48, then scaled
        // by the config quality.
        float q = switch (mc.options.particles().get()) {
            case ALL -> 1.0f;
            case DECREASED -> 0.6f;
            case MINIMAL -> 0.35f;
        };
        if (mc.options.graphicsMode().get() == GraphicsStatus.FAST) q *= 0.8f;
        return q * CBCESClientConfig.quality();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Drop effects left over without a level.
            if (!EFFECTS.isEmpty() || !PENDING.isEmpty()) clear();
            return;
        }
        // Effects are frozen while the game is paused.
        if (mc.isPaused()) return;
        tickCounter++;
        CameraShake.tick();
        ScreenFlash.tick();
        // Pending effects are merged before the cap check, so newly added clouds count toward the
        // limit.
        if (!PENDING.isEmpty()) {
            EFFECTS.addAll(PENDING);
            PENDING.clear();
        }
        // Hard cloud cap: oldest clouds evict first.
        int max = CBCESClientConfig.maxClouds();
        int clouds = 0;
        for (FxEffect e : EFFECTS) if (e instanceof MushroomCloudEffect) clouds++;
        // Walks from the front and steps i back after each removal, so the element that shifts
        // into slot i is not skipped. With max 2 and clouds at slots 0, 2 and 3, only slot 0 is
        // removed.
        for (int i = 0; i < EFFECTS.size() && clouds > max; i++) {
            if (EFFECTS.get(i) instanceof MushroomCloudEffect) {
                EFFECTS.remove(i--);
                clouds--;
            }
        }
        Iterator<FxEffect> it = EFFECTS.iterator();
        while (it.hasNext()) {
            // A false result from tick means the effect has finished, so it is dropped here.
            if (!it.next().tick()) it.remove();
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Both render handlers receive every stage event, so each filters to its own stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        PoseStack pose = event.getPoseStack();
        if (pose == null) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // Cache the projection for projectToScreen.
        VIEW_PROJ.set(event.getProjectionMatrix()).mul(event.getModelViewMatrix());
        viewCamX = cam.x;
        viewCamY = cam.y;
        viewCamZ = cam.z;
        viewValid = true;

        pose.pushPose();
        // Translating by minus the camera position lets effects pass world coordinates while the
        // matrix stays camera-relative.
        pose.translate(-cam.x, -cam.y, -cam.z);
        // Time is tickCounter plus the partial tick, giving smooth motion between ticks. Sky
        // darkening and sun angle let effects react to daylight.
        FxContext ctx = new FxContext(pose.last().pose(), camera, buffers, partial,
                tickCounter + partial, quality(),
                mc.level.getSkyDarken(partial), mc.level.getSunAngle(partial));
        Iterator<FxEffect> it = EFFECTS.iterator();
        while (it.hasNext()) {
            FxEffect e = it.next();
            try {
                e.render(ctx);
            } catch (Throwable t) {
                // One broken effect must not take down the whole renderer.
                it.remove();
                CBCEnhancedShells.LOGGER.error("CBC Enhanced Shells FX effect removed after a render error", t);
            }
        }
        pose.popPose();
        // Flush the batched buffers.
        ctx.endBatches();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Integrated servers fire unload for server levels too, and only client-side levels clear
        // FX.
        if (event.getLevel().isClientSide()) clear();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
        PrototypeShellShaderManager.INSTANCE.clearAll();
    }

    /** The prototype shell post shader runs over the finished level image, once per frame. */
    @SubscribeEvent
    public static void onRenderShader(RenderLevelStageEvent event) {
        // AFTER_LEVEL fires once per frame, after the level has been drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        PrototypeShellShaderManager.INSTANCE.render(event.getPartialTick().getGameTimeDeltaPartialTick(false));
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("cbcesfx")
                .then(Commands.argument("profile", StringArgumentType.word())
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "profile");
                            Minecraft mc = Minecraft.getInstance();
                            LocalPlayer player = mc.player;
                            // Returns 0, a failed command, when no player or level is present.
                            if (player == null || mc.level == null) return 0;
                            if (name.equalsIgnoreCase("clear")) {
                                clear();
                                player.displayClientMessage(Component.literal("FX cleared"), false);
                                return 1;
                            }
                            // Picks up to 400 blocks away, ignoring fluids. On a miss the target
                            // is 120 blocks ahead of the eyes.
                            HitResult hit = player.pick(400.0D, 0.0F, false);
                            Vec3 at = hit.getType() == HitResult.Type.MISS
                                    ? player.getEyePosition().add(player.getLookAngle().scale(120.0D))
                                    : hit.getLocation();
                            // Prototype shader-shell effects: e.g. plasma_mk1..5, vortex_mk1..5.
                            String lname = name.toLowerCase();
                            int mk = lname.lastIndexOf("_mk");
                            // Needs a non-empty prefix followed by exactly "_mk" and one digit at
                            // the end. For "vortex_mk3", mk is 6, the length is 10 = 6 + 4 and the
                            // character at 9 is '3'. "plasma_mk12" fails the length test and falls
                            // through to the profile lookup.
                            if (mk > 0 && lname.length() == mk + 4 && Character.isDigit(lname.charAt(mk + 3))) {
                                int effect = switch (lname.substring(0, mk)) {
                                    case "plasma" -> ShaderShellSpec.PLASMA;
                                    case "gravity", "gravitational" -> ShaderShellSpec.GRAVITY;
                                    case "vortex" -> ShaderShellSpec.VORTEX;
                                    case "disintegration" -> ShaderShellSpec.DISINTEGRATION;
                                    case "singularity" -> ShaderShellSpec.SINGULARITY;
                                    default -> 0;
                                };
                                if (effect > 0) {
                                    // Clamps the digit to 1..5: "_mk0" becomes Mk.1 and "_mk9"
                                    // becomes Mk.5.
                                    int tier = Math.max(1, Math.min(5,
                                            lname.charAt(mk + 3) - '0'));
                                    // The post shader and the world effect start at the same point
                                    // with the same effect and tier.
                                    PrototypeShellShaderManager.INSTANCE
                                            .startEffect(at.x, at.y, at.z, effect, tier);
                                    add(shaderShellFx(effect, tier, at.x, at.y, at.z));
                                    player.displayClientMessage(Component.literal(
                                            "Spawned " + lname.substring(0, mk)
                                                    + " Mk." + tier + " effect"), false);
                                    return 1;
                                }
                            }
                            NukeFxProfile profile;
                            try {
                                // The name is upper-cased to match an enum constant, so h_bomb
                                // looks up H_BOMB. Names with an unknown prefix before "_mk" also
                                // end up here.
                                profile = NukeFxProfile.valueOf(name.toUpperCase());
                            } catch (IllegalArgumentException e) {
                                player.displayClientMessage(Component.literal(
                                        "Unknown profile. Use: nuke_mk1, nuke_mk2, h_bomb_mini, h_bomb, "
                                                + "plasma_mk1..5, gravity_mk1..5, vortex_mk1..5, "
                                                + "disintegration_mk1..5, singularity_mk1..5, clear"), false);
                                return 0;
                            }
                            add(new MushroomCloudEffect(at.x, at.y, at.z, profile));
                            player.displayClientMessage(Component.literal(
                                    "Spawned " + profile.name().toLowerCase()
                                            + " FX (" + (count() + 1) + " active)"), false);
                            return 1;
                        })));
    }
}
