/*
 * Checks the nuclear shells on both sides of a booted test host. The server tests fire each
 * shell's projectile into the ground, then inspect the recorded explosion, the NukeFxPayload sent
 * to the player, and the ground and mobs changed by the thermal pulse. The client tests send a
 * NukeFxPayload directly and inspect per-render-type vertex counts, GUI fills, camera yaw, player
 * position and sounds. Settings come from a TOML file holding only the entries a test needs, and
 * reset restores client config, effects, position and motion before each test.
 */
package com.example.cbcenhancedshells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.cbcenhancedshells.client.fx.ClientFx;
import com.example.cbcenhancedshells.client.fx.FxRenderTypes;
import com.example.cbcenhancedshells.network.NukeFxPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import host.Host;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredBlock;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.munitions.big_cannon.SimpleShellBlock;

class NukeTest {
    static Host host;

    @BeforeAll
    static void boot() {
        // Only the claims mod is needed; the thermal-pulse test claims a chunk.
        host = Host.boot("ftbchunks");
    }

    @BeforeEach
    void reset() throws Exception {
        // An empty file returns every client entry to its default, undoing the previous test's
        // switches.
        config(CBCESClientConfig.SPEC, "");
        // Clears clouds left by an earlier test, so ClientFx.count and vertex counts start from
        // nothing.
        host.client.runCommand("cbcesfx clear");
        // Puts the player back at the origin with no motion; the shock-front test pushes it and
        // the range test moves it far away.
        host.movePlayer(0.5, 1, 0.5);
        host.client.player.setDeltaMovement(Vec3.ZERO);
    }

    /** Loads the spec from a file holding only these entries; the rest take their defaults. */
    static void config(ModConfigSpec spec, String toml) throws Exception {
        // Each call writes a fresh file, so entries from an earlier call carry over only if the
        // spec keeps them.
        Path file = Files.createTempFile("nuke", ".toml");
        Files.writeString(file, toml);
        spec.load(file);
    }

    /** Fires the shell's projectile straight down onto the ground at (x, z) and ticks until it detonates. */
    static void fire(DeferredBlock<Block> shell, int x, int z) {
        var state = shell.get().defaultBlockState();
        // The projectile is built as the cannon would build it, from a one-block list holding the
        // shell at y 4.
        Entity p = ((SimpleShellBlock<?>) state.getBlock())
                .getProjectile(host.level, List.of(new StructureBlockInfo(new BlockPos(x, 4, z), state, null)));
        // Starting at the block centre at y 4 and moving down one block per tick, it reaches the
        // ground at y 0 in a few ticks; ten is the limit.
        p.setPos(x + 0.5, 4, z + 0.5);
        p.setDeltaMovement(0, -1, 0);
        host.level.addFreshEntity(p);
        for (int i = 0; i < 10 && !p.isRemoved(); i++) host.tick(1);
        assertTrue(p.isRemoved(), "the shell hit the ground");
    }

    static Block block(int x, int y, int z) {
        return host.level.getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    static void set(int x, int y, int z, Block b) {
        host.level.setBlock(new BlockPos(x, y, z), b.defaultBlockState(), 3);
    }

    static int coarseWithin(int cx, int cz, int r) {
        // Counts coarse dirt at ground level y 0 in a square of side 2r + 1, so r 26 covers 53 by
        // 53 columns.
        int n = 0;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                if (block(cx + dx, 0, cz + dz) == Blocks.COARSE_DIRT) n++;
        return n;
    }

    static MultiBufferSource.BufferSource buffers() {
        return host.client.renderBuffers().bufferSource();
    }

    static int frame(RenderType type) {
        // Vertices drawn in the most recent frame for that render type; 0 means the element was
        // not drawn.
        return buffers().frameVertices(type);
    }

    /**
     * The soft smoke texture type carries the stem and cap puffs.
     */
    static final RenderType SMOKE = FxRenderTypes.softTex(FxRenderTypes.TEX_SMOKE);

    // ---- server: blast, payload, thermal pulse ----

    @Test
    void eachNukeShellBlastsAndSendsItsProfileToPlayersInRange() throws Exception {
        // Pulse off, so only the blast and payload are checked here.
        config(CBCESCommonConfig.SPEC, "[thermal_pulse]\nenabled = false\nentityThermalPulse = false\n");
        Map<DeferredBlock<Block>, NukeFxProfile> shells = Map.of(
                CBCESBlocks.NUKE_SHELL, NukeFxProfile.NUKE_MK1, CBCESBlocks.NUKE_SHELL_MK2, NukeFxProfile.NUKE_MK2,
                CBCESBlocks.H_BOMB_MINI_SHELL, NukeFxProfile.H_BOMB_MINI, CBCESBlocks.H_BOMB_SHELL, NukeFxProfile.H_BOMB);
        // Map.of gives no order, so each shell gets its own x, 40 blocks apart, whatever order the
        // entries come in.
        int x = -900;
        for (var e : shells.entrySet()) {
            host.player.received.clear();
            int blasts = host.level.explosions.size();
            fire(e.getKey(), x, -900);
            assertEquals(blasts + 1, host.level.explosions.size());
            // The entry at the saved index is the blast this shell caused.
            Vec3 at = host.level.explosions.get(blasts).center();
            assertEquals(x + 0.5, at.x, 1e-6);
            assertEquals(-899.5, at.z, 1e-6);
            List<NukeFxPayload> got = host.player.received.stream()
                    .filter(NukeFxPayload.class::isInstance).map(NukeFxPayload.class::cast).toList();
            assertEquals(1, got.size());
            assertEquals(e.getValue(), got.get(0).fxProfile());
            assertEquals(x + 0.5, got.get(0).x(), 1e-6);
            x += 40;
        }
        // A player beyond the cloud's reach gets nothing.
        host.player.received.clear();
        // Moved 4200 blocks east, well beyond the cloud's reach.
        host.movePlayer(4200.5, 1, 0.5);
        fire(CBCESBlocks.NUKE_SHELL, -900, -700);
        assertFalse(host.player.received.stream().anyMatch(NukeFxPayload.class::isInstance));
    }

    @Test
    void thermalPulseScorchesTheRadiusColumnsPerTickAndSparesClaims() throws Exception {
        // Mk.I cloud 60 x 0.4 = radius 24; entities off so nothing else moves.
        config(CBCESCommonConfig.SPEC, "[thermal_pulse]\nradiusMultiplier = 0.4\ncolumnsPerTick = 50\n"
                + "fireChance = 0.5\nentityThermalPulse = false\n");
        // The tree, snow, ice and grass below all lie 10 to 12 blocks from the centre, inside the
        // radius of 24; the snow at -26 lies outside.
        int cx = 400, cz = 0;
        // A tree: its top leaves burn, the leaves under them and the shaded ground stay.
        set(cx + 10, 1, cz, Blocks.OAK_LOG);
        set(cx + 10, 2, cz, Blocks.OAK_LEAVES);
        set(cx + 10, 3, cz, Blocks.OAK_LEAVES);
        set(cx, 1, cz + 12, Blocks.SNOW);
        set(cx - 12, 0, cz, Blocks.ICE);
        set(cx, 1, cz - 12, Blocks.SHORT_GRASS);
        set(cx - 26, 1, cz, Blocks.SNOW);
        // Chunk x 416..431 lies partly inside the radius and is claimed.
        FTBChunksAPI.api().getManager().claim(new ChunkDimPos(host.level, new BlockPos(420, 0, 0)));
        set(418, 1, 2, Blocks.SNOW);

        fire(CBCESBlocks.NUKE_SHELL, cx, cz);
        // Past the crater each tick scorches exactly 50 more grass columns.
        host.tick(3);
        int before = coarseWithin(cx, cz, 26);
        host.tick(1);
        assertEquals(before + 50, coarseWithin(cx, cz, 26));
        // Forty more ticks give the pulse time to finish the whole radius.
        host.tick(40);

        // Top leaves burned away; the leaves and grass below them were shaded and stay.
        assertEquals(Blocks.AIR, block(cx + 10, 3, cz));
        assertEquals(Blocks.OAK_LEAVES, block(cx + 10, 2, cz));
        assertEquals(Blocks.GRASS_BLOCK, block(cx + 10, 0, cz));
        assertEquals(Blocks.AIR, block(cx, 1, cz + 12));
        assertEquals(Blocks.COARSE_DIRT, block(cx, 0, cz + 12));
        // Ice at ground level melts to water.
        assertEquals(Blocks.WATER, block(cx - 12, 0, cz));
        assertEquals(Blocks.COARSE_DIRT, block(cx, 0, cz - 12));
        // Beyond the radius and inside the claim nothing changed.
        assertEquals(Blocks.SNOW, block(cx - 26, 1, cz));
        assertEquals(Blocks.SNOW, block(418, 1, 2));
        int fires = 0;
        for (int dx = -30; dx <= 30; dx++)
            for (int dz = -30; dz <= 30; dz++) {
                int d2 = dx * dx + dz * dz;
                // True for the columns of the claimed chunk.
                boolean claimed = cx + dx >= 416 && cz + dz >= 0 && cz + dz < 16;
                Block ground = block(cx + dx, 0, cz + dz);
                if (claimed || d2 > 24 * 24) assertEquals(Blocks.GRASS_BLOCK, ground, dx + "," + dz);
                // The crater (blast radius 4) and the tree and ice columns aside, all of it is scorched.
                else if (d2 > 36 && dz != 0) assertEquals(Blocks.COARSE_DIRT, ground, dx + "," + dz);
                if (block(cx + dx, 1, cz + dz) == Blocks.FIRE) {
                    // Fire appears only inside the radius and outside the claim.
                    assertTrue(!claimed && d2 <= 24 * 24);
                    fires++;
                }
            }
        // With fireChance 0.5, roughly half the hundreds of scorched columns catch fire, so more
        // than 100 is expected.
        assertTrue(fires > 100, "about half the columns caught fire: " + fires);
    }

    @Test
    void thermalPulseBurnsAndThrowsLivingEntitiesInReach() throws Exception {
        // Entity reach 60 x 0.3 = 18 blocks; the blast itself reaches 8.
        config(CBCESCommonConfig.SPEC, "[thermal_pulse]\nenabled = false\nentityRadiusMultiplier = 0.3\n");
        int cx = -400, cz = 400;
        // East and west stand 12 blocks from the shell's centre at cx + 0.5, inside the 18-block
        // reach but outside the blast's 8; far stands 22 blocks away.
        Entity east = zombie(cx + 12.5, cz + 0.5), west = zombie(cx - 11.5, cz + 0.5), far = zombie(cx + 0.5, cz - 21.5);
        fire(CBCESBlocks.NUKE_SHELL, cx, cz);
        assertTrue(east.isOnFire() && west.isOnFire());
        assertFalse(far.isOnFire());
        host.tick(5);
        // Both are thrown outward, past where they stood, in opposite directions.
        assertTrue(east.getX() > cx + 13, "thrown east: " + east.getX());
        assertTrue(west.getX() < cx - 12, "thrown west: " + west.getX());
        // Far was neither burned nor moved.
        assertEquals(cz - 21.5, far.getZ(), 1e-6);
    }

    static Entity zombie(double x, double z) {
        Entity e = EntityType.ZOMBIE.create(host.level);
        e.setPos(x, 1, z);
        host.level.addFreshEntity(e);
        return e;
    }

    @Test
    void thermalPulseSwitchesTurnItOff() throws Exception {
        // Both switches off: ground and entities must be left alone.
        config(CBCESCommonConfig.SPEC, "[thermal_pulse]\nenabled = false\nentityThermalPulse = false\n");
        int cx = 400, cz = 400;
        set(cx + 8, 1, cz, Blocks.SNOW);
        Entity z = zombie(cx + 12.5, cz + 0.5);
        fire(CBCESBlocks.NUKE_SHELL, cx, cz);
        host.tick(30);
        // No coarse dirt anywhere within 100 blocks.
        assertEquals(0, coarseWithin(cx, cz, 100));
        assertEquals(Blocks.SNOW, block(cx + 8, 1, cz));
        assertFalse(z.isOnFire());
        assertEquals(cx + 12.5, z.getX(), 1e-6);
    }

    // ---- client: the cloud ----

    static void detonateAt(double x, double y, double z, NukeFxProfile profile) {
        // The payload carries the profile as its ordinal; one tick delivers and handles it.
        PacketDistributor.sendToPlayer(host.player, new NukeFxPayload(x, y, z, profile.ordinal()));
        host.tick(1);
    }

    @Test
    void payloadAddsACloudThatDrawsFlashesAndStopsAtRenderDistance() throws Exception {
        // The cloud is 300 blocks south, inside the default render distance.
        detonateAt(0.5, 1, 300.5, NukeFxProfile.NUKE_MK1);
        assertEquals(1, ClientFx.count());
        assertTrue(frame(SMOKE) > 0, "stem and cap");
        assertTrue(frame(FxRenderTypes.additiveTex(FxRenderTypes.TEX_GLOW)) > 0, "fireball glow");
        assertTrue(frame(FxRenderTypes.additiveTex(FxRenderTypes.TEX_FIRE)) > 0, "fireball fire");
        // Masks off alpha so only the RGB of each fill is compared.
        List<Integer> colours = host.client.lastGui().fills.stream().map(f -> f.color() & 0xFFFFFF).toList();
        assertTrue(colours.contains(0xFFFAEB), "flash");
        assertTrue(colours.contains(0xFF8C28), "heat wash");

        // A render distance of 256, below the 300-block distance, stops the drawing while the
        // cloud stays alive.
        config(CBCESClientConfig.SPEC, "[nuke_fx]\nrenderDistance = 256\n");
        host.client.renderFrame(0.5f);
        assertEquals(0, frame(SMOKE));
        assertEquals(1, ClientFx.count());
    }

    @Test
    void shockFrontShakesPushesAndSoundsWhenItReachesThePlayer() throws Exception {
        // The shock front is detected by camera yaw departing from the player's yaw, by the
        // player's z moving and by the huge-explosion sound.
        var camera = host.client.gameRenderer.getMainCamera();
        var sounds = host.client.level.sounds;
        // 170 blocks at 17.15 blocks a tick: the front arrives at the 10th tick.
        sounds.clear();
        detonateAt(0.5, 1, -169.5, NukeFxProfile.NUKE_MK1);
        // At tick 7 the front is still short: no sound, camera yaw equal to the player's, and
        // player not moved.
        host.tick(7);
        assertTrue(sounds.stream().noneMatch(s -> s.sound().equals(CBCESSoundEvents.MISSILE_EXPLOSION_HUGE.getId())));
        assertEquals(host.client.player.getYRot(), camera.getYRot(), 1e-6);
        assertEquals(0.5, host.client.player.getZ(), 1e-6);
        host.tick(3);
        // By tick 10 the front has arrived: exactly one sound, and the camera shakes.
        assertEquals(1, sounds.stream().filter(s -> s.sound().equals(CBCESSoundEvents.MISSILE_EXPLOSION_HUGE.getId())).count());
        assertNotEquals(host.client.player.getYRot(), camera.getYRot(), 1e-3);
        host.tick(3);
        // The blast is on the negative z side, so a push away from it raises the player's z above
        // 0.8.
        assertTrue(host.client.player.getZ() > 0.8, "pushed away from the blast: " + host.client.player.getZ());

        // Without blastWind and explosionSounds the front only shakes.
        host.client.runCommand("cbcesfx clear");
        host.movePlayer(0.5, 1, 0.5);
        host.client.player.setDeltaMovement(Vec3.ZERO);
        sounds.clear();
        config(CBCESClientConfig.SPEC, "[immersion]\nblastWind = false\nexplosionSounds = false\n");
        detonateAt(0.5, 1, -169.5, NukeFxProfile.NUKE_MK1);
        host.tick(12);
        assertTrue(sounds.isEmpty());
        assertNotEquals(host.client.player.getYRot(), camera.getYRot(), 1e-3);
        // With blastWind and explosionSounds off, the camera still shakes but there is no sound
        // and no push.
        assertEquals(0.5, host.client.player.getZ(), 1e-6);
    }

    @Test
    void eachElementSwitchTurnsItsElementOffAndQualityScalesDensity() throws Exception {
        // The cloud is 200 blocks south, inside the default render distance.
        detonateAt(0.5, 1, 200.5, NukeFxProfile.NUKE_MK1);
        assertTrue(frame(FxRenderTypes.ADDITIVE) > 0, "lightning");
        assertTrue(frame(FxRenderTypes.TRANSLUCENT) > 0, "shadow");
        // Smoke vertex count at default quality, the baseline for the density check.
        int smoke = frame(SMOKE);
        config(CBCESClientConfig.SPEC, "[elements]\nlightning = false\ncloudShadow = false\n[nuke_fx]\nquality = 0.5\n");
        host.client.renderFrame(0.5f);
        assertEquals(0, frame(FxRenderTypes.ADDITIVE));
        assertEquals(0, frame(FxRenderTypes.TRANSLUCENT));
        // Quality 0.5 should roughly halve the puffs; under 60% of the baseline allows some slack.
        assertTrue(frame(SMOKE) < smoke * 0.6, "half the puffs");

        // Once the cap has risen (200 ticks) the ash falls, alone in the translucent type now.
        host.tick(205);
        assertTrue(frame(FxRenderTypes.TRANSLUCENT) > 0, "ash");
        // This list also turns off falloutAsh; lightning and cloudShadow stay off, so the
        // translucent count is ash alone.
        config(CBCESClientConfig.SPEC, "[elements]\nlightning = false\ncloudShadow = false\nfalloutAsh = false\n");
        host.client.renderFrame(0.5f);
        assertEquals(0, frame(FxRenderTypes.TRANSLUCENT));
    }
}
