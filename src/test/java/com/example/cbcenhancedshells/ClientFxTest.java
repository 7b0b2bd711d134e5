/*
 * Drives the mod's client effects through a single test host. Inputs are detonation and
 * small-blast payloads sent to the player, the cbcesfx command, swapped client configs, a resource
 * reload and a logout. The tests check ClientFx's effect count and list, the prototype post
 * shader's chain and uniforms, GUI flashes, camera shake, flushed vertices and loop sounds. All
 * tests share one booted host, so most begin with clearFx. Reflection reads the manager's
 * postChain and ClientFx's EFFECTS, which nothing else exposes. The logout test runs last because
 * it closes the chain and clears what the others use.
 */
package com.example.cbcenhancedshells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.cbcenhancedshells.client.PrototypeShellShaderManager;
import com.example.cbcenhancedshells.client.fx.ClientFx;
import com.example.cbcenhancedshells.client.fx.FxEffect;
import com.example.cbcenhancedshells.client.fx.FxLoopSound;
import com.example.cbcenhancedshells.client.fx.FxRenderTypes;
import com.example.cbcenhancedshells.client.fx.MushroomCloudEffect;
import com.example.cbcenhancedshells.client.fx.SmallBlastEffect;
import com.example.cbcenhancedshells.client.fx.VortexStormEffect;
import com.example.cbcenhancedshells.network.PrototypeShellDetonationPayload;
import com.example.cbcenhancedshells.network.SmallBlastPayload;
import com.example.cbcenhancedshells.rack.MissileFamily;
import com.example.cbcenhancedshells.rack.MissileRackBlockEntity;
import com.example.cbcenhancedshells.rocket.RocketEntity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientFxTest {
    /**
     * Booted once in boot() and shared. run is the host's directory, whose config file
     * withClientConfig reloads afterwards.
     */
    static Host host;
    static Path run;

    /** Every uniform PrototypeShellShaderManager sets on its chain. */
    static final List<String> UNIFORMS = List.of("CamPosX", "CamPosY", "CamPosZ", "CamFwdX", "CamFwdY", "CamFwdZ",
            "CamUpX", "CamUpY", "CamUpZ", "Fov", "Aspect", "NearPlane", "FarPlane", "Lensing", "SkyLight", "iTime",
            "EffectType", "Tier", "NormalizedTime", "DetPosX", "DetPosY", "DetPosZ", "WanderRadius");

    @BeforeAll
    static void boot() throws Exception {
        // A fresh temporary directory per run, so config files from earlier runs cannot affect the
        // boot.
        run = Files.createTempDirectory("cbces-clientfx");
        host = Host.boot(run);
    }

    static PrototypeShellShaderManager shader() {
        return PrototypeShellShaderManager.INSTANCE;
    }

    /** The private state the manager and ClientFx keep; nothing else exposes it. */
    static Object field(Class<?> owner, Object target, String name) {
        try {
            // getDeclaredField finds only fields declared on owner itself. A null target reads a
            // static field, as effects() does.
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown as AssertionError, so the helper needs no checked
            // exception and the test fails with the cause attached.
            throw new AssertionError(e);
        }
    }

    static PostChain chain() {
        // Null when the manager holds no chain, as the logout test expects.
        return (PostChain) field(PrototypeShellShaderManager.class, shader(), "postChain");
    }

    @SuppressWarnings("unchecked")
    static List<FxEffect> effects() {
        // Effects appear here in the order they were added. The tests that read get(0) and get(1)
        // after clearFx depend on that.
        return (List<FxEffect>) field(ClientFx.class, null, "EFFECTS");
    }

    /** Vertices the last frame flushed into the effects' render types. */
    static int fxVertices() {
        var buffers = host.client.renderBuffers().bufferSource();
        int n = 0;
        // Sums every render type the effects use. An effect that draws only into a type missing
        // from this list would read as 0.
        for (RenderType t : List.of(FxRenderTypes.ADDITIVE, FxRenderTypes.TRANSLUCENT,
                FxRenderTypes.softTex(FxRenderTypes.TEX_SMOKE), FxRenderTypes.softTex(FxRenderTypes.TEX_SMOKE_NEAR),
                FxRenderTypes.additiveTex(FxRenderTypes.TEX_FIRE), FxRenderTypes.additiveTexInner(FxRenderTypes.TEX_FIRE),
                FxRenderTypes.additiveTex(FxRenderTypes.TEX_GLOW))) {
            n += buffers.frameVertices(t);
        }
        return n;
    }

    static boolean flashed() {
        // A flash counts as any GUI fill in the last rendered frame.
        return !host.client.lastGui().fills.isEmpty();
    }

    static boolean shaken() {
        Camera camera = host.client.gameRenderer.getMainCamera();
        // Shake counts as any difference between the camera's rotation and the player's. The float
        // comparison is exact, so even a tiny offset counts.
        return camera.getYRot() != host.client.player.getYRot() || camera.getXRot() != host.client.player.getXRot();
    }

    static String lastMessage() {
        List<Component> messages = host.client.player.messages;
        // The newest chat line. The list must not be empty.
        return messages.get(messages.size() - 1).getString();
    }

    static void clearFx() {
        // runCommand returns 1 on success. The following tick renders a frame with no effects
        // before the next test's payloads.
        assertEquals(1, host.client.runCommand("cbcesfx clear"));
        host.tick(1);
    }

    /** Runs {@code body} with the client config read from {@code toml}, then reloads the real one. */
    static void withClientConfig(String toml, Runnable body) throws Exception {
        Path file = Files.createTempFile(run, "client", ".toml");
        Files.writeString(file, toml);
        CBCESClientConfig.SPEC.load(file);
        try {
            body.run();
        } finally {
            // Runs in finally, so the real config is back for later tests even when an assertion
            // in body fails.
            CBCESClientConfig.SPEC.load(run.resolve("config/cbc_enhanced_shells-client.toml"));
        }
    }

    @Test
    void eachDetonationStartsTheShaderAndAnEffectThatDrawsFlashesAndShakesOnTime() {
        // effect; tick of its first flash (0: none that early), of its first shake, of its first
        // vertices (while the post shader draws the early phases, some effects add geometry later)
        int[][] cases = {{1, 1, 1, 12}, {2, 1, 1, 36}, {3, 0, 60, 1}, {4, 16, 16, 1}, {5, 0, 36, 36}};
        // Example {3, 0, 60, 1}: a flash at tick 0 can never be checked, so flash checks never
        // run. Shake must be false for ticks 1–59 and true at 60. Vertices must be present from
        // tick 1. The loop runs max(60, 1) = 60 ticks.
        for (int[] c : cases) {
            clearFx();
            PacketDistributor.sendToPlayer(host.player, new PrototypeShellDetonationPayload(0.5, 1, 12.5, c[0], 1));
            // The payload only takes effect when the next tick handles it.
            assertEquals(0, ClientFx.count(), "nothing before the client handles the payload");
            for (int tick = 1; tick <= Math.max(c[2], c[3]); tick++) {
                host.tick(1);
                String at = "effect " + c[0] + " at tick " + tick;
                assertEquals(1, ClientFx.count(), at);
                if (tick >= c[3]) assertTrue(fxVertices() > 0, at);
                // Up to the first-flash tick, flashed must be false and then true exactly at that
                // tick; later ticks are not checked. The shake line below works the same way.
                if (tick <= c[1]) assertEquals(tick == c[1], flashed(), at);
                if (tick <= c[2]) assertEquals(tick == c[2], shaken(), at);
                if (tick == 1) {
                    // The shader holds the detonation from the same frame; the newest one is the
                    // last pass, so its values are the chain's last.
                    assertTrue(shader().hasActiveEffects());
                    assertEquals(c[0], chain().uniform("EffectType"));
                    assertEquals(1f, chain().uniform("Tier"));
                    assertEquals(12.5f, chain().uniform("DetPosZ"));
                }
            }
        }
    }

    @Test
    void anEffectEndsAfterItsLifetimeAndItsLoopSoundFadesOut() {
        clearFx();
        host.client.getSoundManager().played.clear();
        // Clearing the recorded sounds makes index 0 this detonation's loop sound.
        PacketDistributor.sendToPlayer(host.player, new PrototypeShellDetonationPayload(0.5, 1, -20.5, 4, 1));
        // Disintegration Mk.1: 10 s of field plus 120 ticks after.
        host.tick(320);
        assertEquals(1, ClientFx.count());
        FxLoopSound loop = (FxLoopSound) host.client.getSoundManager().played.get(0);
        assertTrue(host.client.getSoundManager().playing().contains(loop));
        host.tick(1);
        assertEquals(0, ClientFx.count());
        assertEquals(0, fxVertices());
        host.tick(20);
        // The loop sound outlives the effect by a fade and is stopped within 20 ticks after it.
        assertTrue(loop.isStopped());
    }

    @Test
    void smallBlastsOfEveryKindDrawAndEnd() {
        clearFx();
        // effects().get(kind) relies on the list being empty after clearFx, KIND_HE being 0, and
        // each kind adding exactly one effect per tick.
        for (int kind = SmallBlastPayload.KIND_HE; kind <= SmallBlastPayload.KIND_AIRBURST; kind++) {
            PacketDistributor.sendToPlayer(host.player, new SmallBlastPayload(4.5, 1, 8.5, kind, 0.2f));
            host.tick(1);
            assertInstanceOf(SmallBlastEffect.class, effects().get(kind));
            assertTrue(fxVertices() > 0, "kind " + kind);
        }
        // The incendiary blast lives longest: 220 ticks scaled by 0.8 at power 0.2.
        host.tick(172);
        assertTrue(ClientFx.count() > 0);
        host.tick(4);
        assertEquals(0, ClientFx.count());
    }

    @Test
    void disabledFxAddNothing() throws Exception {
        clearFx();
        withClientConfig("[nuke_fx]\nenabled = false\n", () -> {
            // With FX disabled, a detonation, a small blast and the nuke_mk1 command together add
            // no effect.
            PacketDistributor.sendToPlayer(host.player, new PrototypeShellDetonationPayload(0.5, 1, 12.5, 1, 1),
                    new SmallBlastPayload(0.5, 1, 8.5, SmallBlastPayload.KIND_HE, 1f));
            host.client.runCommand("cbcesfx nuke_mk1");
            host.tick(1);
            assertEquals(0, ClientFx.count());
        });
    }

    /** Ticks a detonation's effect until it ends, returning how many ticks it lived. */
    static int lifetime(int effect) {
        clearFx();
        PacketDistributor.sendToPlayer(host.player, new PrototypeShellDetonationPayload(0.5, 1, 12.5, effect, 1));
        int ticks = 0;
        // The do-while counts the tick on which the count reaches 0. A returned 300 means the
        // effect last existed on tick 299.
        do {
            host.tick(1);
            ticks++;
        } while (ClientFx.count() > 0);
        return ticks;
    }

    @Test
    void theHighestQualityDrawsEachEffectThroughItsWholeLife() throws Exception {
        // Index 0 stays unused, so effect ids 1–5 index the array directly.
        int[] normal = new int[6];
        for (int effect = 1; effect <= 5; effect++) normal[effect] = lifetime(effect);
        // Equal lifetimes at quality 1.5 show that no effect is dropped early for failing to
        // render.
        withClientConfig("[nuke_fx]\nquality = 1.5\n", () -> {
            // An effect that fails to render is dropped early.
            for (int effect = 1; effect <= 5; effect++) assertEquals(normal[effect], lifetime(effect), "effect " + effect);
        });
    }

    @Test
    void fxCommandSpawnsListsAndClears() {
        clearFx();
        // The command returns 1 and reports the spawn. After one tick the vortex effect sits at
        // index 0 and the chain's EffectType and Tier uniforms are 3.
        assertEquals(1, host.client.runCommand("cbcesfx vortex_mk3"));
        assertEquals("Spawned vortex Mk.3 effect", lastMessage());
        host.tick(1);
        assertInstanceOf(VortexStormEffect.class, effects().get(0));
        assertEquals(3f, chain().uniform("EffectType"));
        assertEquals(3f, chain().uniform("Tier"));

        assertEquals(1, host.client.runCommand("cbcesfx nuke_mk1"));
        assertEquals("Spawned nuke_mk1 FX (2 active)", lastMessage());
        host.tick(1);
        assertInstanceOf(MushroomCloudEffect.class, effects().get(1));

        // An unknown profile returns 0 and adds nothing, so the count stays at 2.
        assertEquals(0, host.client.runCommand("cbcesfx plasma_mk"));
        assertTrue(lastMessage().startsWith("Unknown profile. Use: nuke_mk1, nuke_mk2, h_bomb_mini, h_bomb,"));
        host.tick(1);
        assertEquals(2, ClientFx.count());

        // Clearing acts at once, with no tick in between.
        assertEquals(1, host.client.runCommand("cbcesfx clear"));
        assertEquals("FX cleared", lastMessage());
        assertEquals(0, ClientFx.count());
    }

    @Test
    void theCloudCapEvictsTheOldestCloud() throws Exception {
        clearFx();
        // Vortex plus nuke_mk1 gives one cloud. h_bomb and nuke_mk2 make three clouds against a
        // cap of 2, so the oldest cloud, nuke_mk1, is evicted. The vortex and two clouds remain,
        // three in all.
        withClientConfig("[nuke_fx]\nmaxClouds = 2\n", () -> {
            host.client.runCommand("cbcesfx vortex_mk1");
            host.client.runCommand("cbcesfx nuke_mk1");
            host.tick(1);
            FxEffect oldest = effects().get(1);
            host.client.runCommand("cbcesfx h_bomb");
            host.client.runCommand("cbcesfx nuke_mk2");
            host.tick(1);
            List<FxEffect> left = new ArrayList<>(effects());
            assertEquals(3, left.size());
            assertInstanceOf(VortexStormEffect.class, left.get(0), "only clouds count against the cap");
            assertFalse(left.contains(oldest));
        });
    }

    @Test
    void thePostShaderLoadsFromTheModsResourcesAndReloads() throws Exception {
        PacketDistributor.sendToPlayer(host.player, new PrototypeShellDetonationPayload(0.5, 1, 12.5, 5, 1));
        host.tick(1);
        // The first chain is kept so that, after the reload, the test can check it is closed and
        // replaced by a new one that also processes.
        PostChain chain = chain();
        assertTrue(shader().isAvailable());
        assertTrue(chain.processed() > 0);
        for (String name : UNIFORMS) assertNotNull(chain.uniform(name), name);

        host.client.reloadResources();
        assertTrue(chain.isClosed());
        host.tick(1);
        assertNotSame(chain, chain());
        assertTrue(chain().processed() > 0);

        // The placeholder textures the effects sample are real PNGs.
        for (ResourceLocation tex : List.of(FxRenderTypes.TEX_SMOKE, FxRenderTypes.TEX_SMOKE_NEAR,
                FxRenderTypes.TEX_FIRE, FxRenderTypes.TEX_GLOW)) {
            try (InputStream in = host.client.getResourceManager().getResource(tex).orElseThrow().open()) {
                // Compares each file's first four bytes, read as a big-endian int, with the start
                // of the PNG file signature.
                assertEquals(0x89504E47, java.nio.ByteBuffer.wrap(in.readNBytes(4)).getInt(), tex.toString());
            }
        }
    }

    @Test
    void everyEntityOfTheModAndALoadedRackReachTheClientAndDrawTheirItemModelsFromItsCopies() {
        BlockPos rackPos = new BlockPos(3, 1, 6);
        // Flag 3 updates neighbours and sends the change to clients, so the client gets its own
        // rack entity.
        host.level.setBlock(rackPos, CBCESBlocks.MISSILE_RACK_HEAD.get().defaultBlockState(), 3);
        Item missile = CBCESItems.missile(MissileFamily.HE, 1);
        ((MissileRackBlockEntity) host.level.getBlockEntity(rackPos)).inventory().insertItem(0, new ItemStack(missile), false);
        // Foot to tip: fuselage, HE shell Mk1, steel nose cone. The rocket draws these three as
        // items.
        List<BlockState> stack = List.of(CBCESBlocks.ROCKET_FUSELAGE.get().defaultBlockState(),
                CBCESBlocks.HE_SHELL_MK1.get().defaultBlockState(), CBCESBlocks.NOSE_CONE_STEEL.get().defaultBlockState());
        List<Entity> added = new ArrayList<>();
        for (var type : CBCESEntityTypes.ENTITY_TYPES.getEntries()) {
            // One entity of every registered type, all at the same height.
            Entity e = type.get().create(host.level);
            // High enough that nothing lands within the tick.
            e.setPos(-2.5, 30, 6.5);
            // A rocket with no stack draws nothing, so it gets this three-block stack, one charge
            // and a straight-up heading.
            if (e instanceof RocketEntity rocket) rocket.configureForCannon(stack, 1, new Vec3(0, 1, 0), ItemStack.EMPTY, ItemStack.EMPTY, false);
            host.level.addFreshEntity(e);
            added.add(e);
        }

        var draws = host.client.getItemRenderer().draws;
        draws.clear();
        host.tick(1);
        // The client holds its own copies of the rack entity and of each entity, not the server's
        // objects.
        assertNotSame(host.level.getBlockEntity(rackPos), host.client.level.getBlockEntity(rackPos));
        for (Entity e : added) assertNotSame(e, host.client.level.getEntity(e.getId()));
        List<Item> drawn = draws.stream().map(d -> d.stack().getItem()).toList();
        // One draw for the rack's missile and one for the small missile entity (HE Mk.1 by default).
        assertEquals(2, drawn.stream().filter(missile::equals).count());
        assertTrue(drawn.contains(CBCESItems.CLUSTER_BOMBLET.get()));
        // The last added entity is taken as the rocket. Its stack blocks are drawn with seeds id,
        // id+1 and id+2 in stack order; with id 40 that is seeds 40–42.
        int rocket = added.get(added.size() - 1).getId();
        assertEquals(stack.stream().map(b -> b.getBlock().asItem()).toList(),
                draws.stream().filter(d -> d.seed() >= rocket && d.seed() < rocket + 3).map(d -> d.stack().getItem()).toList());
        // Every other type is a shell projectile, drawn as the shell of the same name.
        for (var type : CBCESEntityTypes.ENTITY_TYPES.getEntries()) {
            // These three types draw other items, so only the shell projectiles are checked
            // against a same-named item.
            if (List.of(CBCESEntityTypes.SMALL_MISSILE, CBCESEntityTypes.CLUSTER_BOMBLET, CBCESEntityTypes.ROCKET).contains(type)) continue;
            assertTrue(drawn.contains(BuiltInRegistries.ITEM.get(type.getId())), type.getId().toString());
        }

        // Discarded on the server. After one tick the client must have dropped every copy.
        added.forEach(Entity::discard);
        host.tick(1);
        for (Entity e : added) assertNull(host.client.level.getEntity(e.getId()));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void loggingOutClearsEffectsAndTheShader() {
        // Effect 2 starts a chain and an effect, so logout has both to clear.
        PacketDistributor.sendToPlayer(host.player, new PrototypeShellDetonationPayload(0.5, 1, 12.5, 2, 1));
        host.tick(1);
        PostChain chain = chain();
        assertTrue(ClientFx.count() > 0);
        // The checks follow without a tick, so leaving clears effects and closes the chain at
        // once.
        host.client.leaveWorld();
        assertEquals(0, ClientFx.count());
        assertFalse(shader().hasActiveEffects());
        assertTrue(chain.isClosed());
        assertNull(chain());
    }
}
