// Stand-in for Minecraft's Minecraft class: the client. It ticks the client level and its sounds,
// runs work handed to it, draws frames through the registered renderers and the render events,
// and runs client commands.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class Minecraft implements Executor {
    /** Open sky by day: sky light 15 and block light 0, packed as sky << 20 | block << 4. */
    private static final int DAYLIGHT = 15 << 20;

    @Nullable private static Minecraft instance;

    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();

    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final ResourceManager resourceManager = ResourceManager.fromClassLoader(Minecraft.class.getClassLoader());
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    private final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();
    private CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private boolean paused;
    @Nullable private GuiGraphics lastGui;

    /** Host: starts the client; it becomes the instance. */
    public Minecraft() {
        instance = this;
    }

    /** Null until a client has been started. */
    public static Minecraft getInstance() { return instance; }

    public SoundManager getSoundManager() { return soundManager; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public boolean isPaused() { return paused; }

    /** Host: pauses or resumes the game. */
    public void setPaused(boolean paused) { this.paused = paused; }

    /** Host: the HUD drawn by the last frame, or null before the first one. */
    @Nullable
    public GuiGraphics lastGui() { return lastGui; }

    /** Queues work for the next tick, on the client's main thread; safe from any thread. */
    @Override
    public void execute(Runnable task) {
        // Always queued here, even from the client thread. The game runs a task at once when
        // called on its own thread outside its task loop.
        tasks.add(task);
    }

    /** Host: enters a world as the given player and collects the client commands for it. */
    public void joinWorld(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        level.addFreshEntity(player);
        commands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
    }

    /** Host: leaves the world; like the game, every sound stops. */
    public void leaveWorld() {
        if (level == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        soundManager.stop();
        level = null;
        player = null;
    }

    /** Host: asks the mods for their renderers and builds them. */
    public void registerRenderers(IEventBus modBus) {
        modBus.post(new net.neoforged.neoforge.client.event.RegisterRenderBuffersEvent(renderBuffers.bufferSource().fixed));
        // The game's and the other mods' entities come with their own renderers; the host draws nothing for them.
        for (EntityType<?> t : List.of(EntityType.FALLING_BLOCK, EntityType.ZOMBIE, EntityType.PHANTOM,
                rbasamoyai.createbigcannons.index.CBCEntityTypes.SHELL, rbasamoyai.createbigcannons.index.CBCEntityTypes.PITCH_ORIENTED_CONTRAPTION)) {
            entityRenderers.put(t, new EntityRenderer<>(new EntityRendererProvider.Context()) {
                @Override
                public net.minecraft.resources.ResourceLocation getTextureLocation(Entity entity) { return net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS; }
            });
        }
        Map<EntityType<?>, EntityRendererProvider<?>> entities = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntities = new HashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entities, blockEntities));
        entities.forEach((type, p) -> entityRenderers.put(type, p.create(new EntityRendererProvider.Context())));
        blockEntities.forEach((type, p) -> blockEntityRenderers.put(type, p.create(new BlockEntityRendererProvider.Context())));
    }

    /** Host: asks the mods for their resource reload listeners and keeps them. */
    public void registerReloadListeners(IEventBus modBus) {
        modBus.post(new RegisterClientReloadListenersEvent(reloadListeners));
    }

    /** Host: reloads resources, telling every kept listener. */
    public void reloadResources() {
        for (ResourceManagerReloadListener listener : reloadListeners) listener.onResourceManagerReload(resourceManager);
    }

    /** Host: one client tick. A paused game, like the real one, freezes the level and the sounds. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (!paused) {
            if (level != null) level.tick();
            soundManager.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Host: draws one frame from the player's eyes: entities and block entities through their
     * renderers, the level stage events, then the HUD. Positions handed to renderers are relative
     * to the camera.
     */
    @SuppressWarnings("unchecked")
    public void renderFrame(float partialTick) {
        if (level == null || player == null) return;
        DeltaTracker delta = runsNormally -> partialTick;
        Camera camera = gameRenderer.getMainCamera();
        camera.setPosition(player.getEyePosition());
        camera.setRotation(player.getYRot(), player.getXRot(), 0f);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
                camera, partialTick, camera.getYRot(), camera.getXRot(), 0f));
        camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        Vec3 cam = camera.getPosition();

        // The field of view stays at 70 degrees here. The game takes it from the options and the
        // ComputeFov event.
        Matrix4f projection = new Matrix4f().perspective(70f * Mth.DEG_TO_RAD,
                (float) mainRenderTarget.width / mainRenderTarget.height, 0.05f, 1024f);
        RenderSystem.setProjectionMatrix(projection);
        Matrix4f modelView = new Matrix4f().rotation(camera.rotation().conjugate());
        FrustumIntersection frustum = new FrustumIntersection(new Matrix4f(projection).mul(modelView));

        PoseStack pose = new PoseStack();
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        // Only three of the game's level stages are posted here. The stages for block layers,
        // entities, block entities, translucent blocks and weather never fire.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, pose, delta, camera, projection, modelView));
        for (Entity entity : level.getAllEntities()) {
            // In first person the camera's own entity is not drawn.
            if (entity == player) continue;
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) entityRenderers.get(entity.getType());
            if (renderer == null) throw new IllegalStateException("No renderer registered for " + entity.getType());
            // Entities are culled by distance only. The game also skips those outside the frustum.
            if (!entity.shouldRenderAtSqrDistance(entity.distanceToSqr(cam.x, cam.y, cam.z))) continue;
            pose.pushPose();
            pose.translate(entity.getX() - cam.x, entity.getY() - cam.y, entity.getZ() - cam.z);
            // Every entity and block entity gets full daylight here. The game passes the light at
            // the entity's position.
            renderer.render(entity, entity.getYRot(), partialTick, pose, buffers, DAYLIGHT);
            pose.popPose();
        }
        for (BlockEntity be : level.getBlockEntities()) {
            BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) blockEntityRenderers.get(be.getType());
            if (renderer == null) continue;
            AABB box = renderer.getRenderBoundingBox(be);
            if (!frustum.testAab((float) (box.minX - cam.x), (float) (box.minY - cam.y), (float) (box.minZ - cam.z),
                    (float) (box.maxX - cam.x), (float) (box.maxY - cam.y), (float) (box.maxZ - cam.z))) continue;
            BlockPos pos = be.getBlockPos();
            pose.pushPose();
            pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            renderer.render(be, partialTick, pose, buffers, DAYLIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, delta, camera, projection, modelView));
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, delta, camera, projection, modelView));
        buffers.endBatch();
        if (!pose.clear()) throw new IllegalStateException("Pose stack not empty after drawing the level");

        // The game's automatic GUI scale: the largest that leaves at least 320x240 scaled pixels.
        int w = mainRenderTarget.width, h = mainRenderTarget.height, scale = 1;
        while (w / (scale + 1) >= 320 && h / (scale + 1) >= 240) scale++;
        lastGui = new GuiGraphics((w + scale - 1) / scale, (h + scale - 1) / scale);
        // Only the Post event is posted here. The game also posts RenderGuiEvent.Pre before the
        // HUD.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(lastGui, delta));
    }

    /** Host: runs a client command as typed (without the slash); an error is shown to the player and gives 0. */
    public int runCommand(String command) {
        try {
            return commands.execute(command, new CommandSourceStack());
        } catch (CommandSyntaxException e) {
            if (player != null) player.displayClientMessage(Component.literal(e.getMessage()), false);
            return 0;
        }
    }
}
