/*
 * Drives each prototype shell end to end in one shared booted world. fire builds a shell's
 * projectile six blocks up at a site, drops it and returns the tick it landed (t0). Each test then
 * moves the clock with tickTo or tickUntil relative to t0 and checks blocks, entities and recorded
 * sounds. changed and changedInChunk count every block that differs from the flat ground that
 * ground describes. All tests share the static host and level, and the server-stop test carries
 * the highest order so it runs after the rest.
 */
package com.example.cbcenhancedshells;

import static com.example.cbcenhancedshells.ShaderShellSpec.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.example.cbcenhancedshells.network.PrototypeShellDetonationPayload;
import com.example.cbcenhancedshells.shells.PrototypeShellProjectile;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

/** Prototype shells (tier 1) fired onto the flat ground, each at its own chunk centre, 400 blocks apart. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PrototypeShellTest {
    /**
     * Booted once in boot and used by every test, so a block or entity left by one test stays in
     * the world for the others.
     */
    static Host host;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        // FTB Chunks loaded and nothing claimed: every block may change until a test claims one.
        host = Host.boot("ftbchunks");
        level = host.level;
        host.movePlayer(-1200.5, 1, 1200.5); // out of every effect's and payload's reach
    }

    /** The shell block's projectile dropped onto block (x, z); returns the tick it detonated. */
    static int fire(DeferredBlock<Block> shell, int x, int z) {
        // getProjectile gets a one-entry block list holding the shell block's default state at (x,
        // 6, z) with no block entity data, and the projectile is then placed at that block's
        // centre.
        AbstractBigCannonProjectile p = ((ProjectileBlock<?>) shell.get()).getProjectile(level,
                List.of(new StructureBlockInfo(new BlockPos(x, 6, z), shell.get().defaultBlockState(), null)));
        p.setPos(x + 0.5, 6, z + 0.5);
        p.setDeltaMovement(0, -1, 0);
        level.addFreshEntity(p);
        // Falling one block per tick from y 6 onto the grass at y 0, the shell should land within
        // a few ticks; the 20-tick cap turns a shell that never goes off into a failed assertion
        // instead of an endless loop.
        for (int i = 0; i < 20 && !p.isRemoved(); i++) host.tick(1);
        assertTrue(p.isRemoved(), "the shell never hit the ground");
        // The server tick at removal is the t0 that every later timing in a test is measured from.
        return host.server.getTickCount();
    }

    /**
     * Ticks until the server count reaches t0 + elapsed; if it is already there or past, no tick
     * runs, so a check may run late but never early.
     */
    static void tickTo(int t0, int elapsed) {
        while (host.server.getTickCount() < t0 + elapsed) host.tick(1);
    }

    /** Ticks until done holds; returns the ticks since t0. */
    static int tickUntil(int t0, BooleanSupplier done) {
        // Capped at 1300 ticks so a condition that never holds fails the assertion instead of
        // hanging the run.
        for (int i = 0; i < 1300 && !done.getAsBoolean(); i++) host.tick(1);
        assertTrue(done.getAsBoolean());
        return host.server.getTickCount() - t0;
    }

    static Zombie zombie(double x, double z) {
        Zombie e = EntityType.ZOMBIE.create(level);
        e.setPos(x, 1, z);
        level.addFreshEntity(e);
        return e;
    }

    static void set(int x, int y, int z, Block b) { level.setBlock(new BlockPos(x, y, z), b.defaultBlockState(), 3); }

    static Block at(int x, int y, int z) { return level.getBlockState(new BlockPos(x, y, z)).getBlock(); }

    static boolean played(DeferredHolder<SoundEvent, SoundEvent> sound, double x, float volume) {
        // Matches a recorded sound by its id, exact x and exact volume; callers pass the impact
        // column centre x + 0.5, so a sound played elsewhere or at another volume does not count.
        return level.sounds.stream().anyMatch(s -> s.sound().equals(sound.get().getLocation()) && s.x() == x && s.volume() == volume);
    }

    static Block ground(int y) {
        // The flat world's layers by height: bedrock at -64, stone from -63 to -4, dirt from -3 to
        // -1, grass at 0 and air above. For example ground(-2) is dirt, so magma found at y -2
        // counts as a change.
        return y == -64 ? Blocks.BEDROCK : y > 0 ? Blocks.AIR : y == 0 ? Blocks.GRASS_BLOCK : y >= -3 ? Blocks.DIRT : Blocks.STONE;
    }

    /** Blocks from y0 to y1 unlike the generated ground, in columns over rMin and at most rMax from (x, z). */
    static int changed(int x, int z, double rMin, double rMax, int y0, int y1) {
        // The square of side 2r + 1 bounds the scan. The distance test sits in the y-loop's
        // condition, so a column at most rMin or over rMax from the centre adds nothing; rMin -1
        // includes the centre, and rMax 0 counts the column (x, z) alone.
        int n = 0, r = (int) rMax;
        for (int a = x - r; a <= x + r; a++)
            for (int b = z - r; b <= z + r; b++)
                for (int y = y0; y <= y1 && Math.hypot(a - x, b - z) > rMin && Math.hypot(a - x, b - z) <= rMax; y++)
                    if (at(a, y, b) != ground(y)) n++;
        return n;
    }

    /** The same over a whole chunk, given by a block in it. */
    static int changedInChunk(int x, int z, int y0, int y1) {
        int n = 0;
        // x & ~15 and x | 15 are the first and last block of x's 16-wide chunk, negatives included
        // (x -600 gives -608 to -593); each column is counted alone by changed with rMin -1 and
        // rMax 0.
        for (int a = x & ~15; a <= (x | 15); a++)
            for (int b = z & ~15; b <= (z | 15); b++) n += changed(a, b, -1, 0, y0, y1);
        return n;
    }

    /** The column the tier 1 tornado fired at (x, z) stands on at its finale. */
    static BlockPos vortexEnd(int x, int z) {
        // Evaluates the manager's tornadoOffset at the full duration, with the seed from the
        // impact column centre and the tier 1 wander radius, so pit checks look where the tornado
        // finishes rather than at the impact.
        float[] o = VortexTornadoManager.tornadoOffset(durationSeconds(VORTEX, 1),
                VortexTornadoManager.computeSeed(x + 0.5f, z + 0.5f), vortexWanderRadius(1));
        return BlockPos.containing(x + 0.5 + o[0], 0, z + 0.5 + o[1]);
    }

    @Test
    void plasmaVitrifiesTheBurnDiscBurnsTheFrontAndEndsInANova() {
        // nova is the tick after impact at which the nova fires: the duration scaled by
        // PLASMA_NOVA, rounded. Sand, stone and soil are each checked at 8 and 20 blocks out in
        // their own direction, to see the inner and outer conversion of each material.
        int x = -600, z = -600, nova = Math.round(durationTicks(PLASMA, 1) * PLASMA_NOVA);
        set(x - 20, 0, z, Blocks.SAND);
        set(x - 8, 0, z, Blocks.SAND);
        set(x, 0, z + 20, Blocks.STONE);
        set(x, 0, z + 8, Blocks.STONE);
        set(x, 1, z - 20, Blocks.OAK_LOG);
        set(x + 14, 1, z + 14, Blocks.OAK_LEAVES);
        set(x - 14, 0, z - 14, Blocks.WATER);
        set(x + 14, 1, z - 14, Blocks.POPPY);
        // front stands about 20 blocks out, ahead about 28 and flung about 40; flung must stay
        // untouched until the nova.
        Zombie front = zombie(x + 20.5, z + 5.5), ahead = zombie(x - 27.5, z + 0.5), flung = zombie(x + 0.5, z + 40.5);
        int t0 = fire(CBCESBlocks.PLASMA_SHELL_MK1, x, z);

        tickTo(t0, 80);
        assertTrue(front.isOnFire() && front.getHealth() < 20, "the front burns what it reaches");
        assertEquals(20, ahead.getHealth(), "nothing burns ahead of the front");

        // Four ticks before the nova the burn disc is complete. The 8-block ring has become magma,
        // two blocks deep on soil, and the 20-block ring coarse dirt, glass or smooth basalt,
        // depending on the material.
        tickTo(t0, nova - 4);
        assertEquals(List.of(Blocks.COARSE_DIRT, Blocks.MAGMA_BLOCK, Blocks.MAGMA_BLOCK, Blocks.COARSE_DIRT),
                List.of(at(x + 20, 0, z), at(x + 8, 0, z), at(x + 8, -1, z), at(x + 8, -2, z)), "soil");
        assertEquals(List.of(Blocks.GLASS, Blocks.MAGMA_BLOCK), List.of(at(x - 20, 0, z), at(x - 8, 0, z)), "sand");
        assertEquals(List.of(Blocks.SMOOTH_BASALT, Blocks.MAGMA_BLOCK), List.of(at(x, 0, z + 20), at(x, 0, z + 8)), "stone");
        assertEquals(List.of(Blocks.FIRE, Blocks.FIRE), List.of(at(x, 1, z - 20), at(x + 14, 1, z + 14)), "wood, leaves");
        assertEquals(List.of(Blocks.AIR, Blocks.AIR), List.of(at(x - 14, 0, z - 14), at(x + 14, 1, z - 14)), "water, flower");
        // One block of slack for the grid: a fire lit 1.1 x the radius out lands on a whole block.
        double reach = plasmaBurnRadius(1) * 1.1 + 1;
        // The fire count at y 1 before the nova is the baseline that the count after the nova must
        // exceed.
        int fires = changed(x, z, -1, reach, 1, 1);
        assertTrue(flung.getHealth() == 20 && !flung.isOnFire());

        // Eight ticks after the previous check, so the nova has fired. Blocks from reach out to 45
        // must be unchanged while flung, 40 blocks out, is still thrown and lit: the nova reaches
        // entities further than blocks.
        tickTo(t0, nova + 4);
        assertTrue(changed(x, z, -1, reach, 1, 1) > fires, "the nova lights fires");
        assertTrue(flung.getZ() > z + 43 && flung.isOnFire(), "the nova flings and ignites");
        assertEquals(0, changed(x, z, reach, 45, -5, 2), "nothing changes past 1.1 x the burn radius");
    }

    @Test
    void gravitationalWellCompressesPullsAndRebounds() {
        int x = -200, z = -600, duration = durationTicks(GRAVITY, 1);
        double cx = x + 0.5;
        Zombie pulled = zombie(x + 90.5, z + 0.5);
        int t0 = fire(CBCESBlocks.GRAVITATIONAL_SHELL_MK1, x, z);
        // The core hangs gravityCoreHeight above y 1 over the impact column centre; the pull is
        // measured as the distance to it.
        Vec3 core = new Vec3(cx, 1 + gravityCoreHeight(1), z + 0.5);
        double d0 = pulled.position().distanceTo(core);

        tickTo(t0, 100);
        assertTrue(pulled.position().distanceTo(core) < d0 - 2, "pulled toward the core");
        // The implosion is known by its sound at x cx and volume 7; the tick it is first heard
        // must be within one tick of duration × GRAVITY_CRUSH.
        assertEquals(duration * GRAVITY_CRUSH, tickUntil(t0, () -> played(CBCESSoundEvents.GRAVITATIONAL_IMPLOSION, cx, 7f)), 1);
        tickTo(t0, (int) (duration * GRAVITY_REBOUND) - 4);
        // thrown is spawned four ticks before the rebound, so the well has little time to pull it
        // in. Starting 30 blocks out, it must end up past 33 and above y 2 three ticks after the
        // rebound sound.
        Zombie thrown = zombie(x + 30.5, z + 0.5);
        assertEquals(duration * GRAVITY_REBOUND, tickUntil(t0, () -> played(CBCESSoundEvents.MISSILE_EXPLOSION_HUGE, cx, 8f)), 1);
        host.tick(3);
        assertTrue(thrown.getX() > x + 33 && thrown.getY() > 2, "thrown out at the rebound");

        // Half the radius (34.5; twice that down) to air; stone to obsidian, then deepslate; soil to gravel, then coarse dirt.
        assertEquals(List.of(Blocks.AIR, Blocks.GRAVEL, Blocks.COARSE_DIRT, Blocks.GRASS_BLOCK),
                List.of(at(x + 10, 0, z), at(x + 20, 0, z), at(x + 30, 0, z), at(x + 40, 0, z)));
        assertEquals(List.of(Blocks.AIR, Blocks.OBSIDIAN, Blocks.DEEPSLATE), List.of(at(x, -30, z), at(x, -40, z), at(x, -55, z)));
    }

    @Test
    void vortexLiftsBlocksHurtsWhileGroundedAndScoursAPit() {
        // touchdown is the tick after impact at which the tornado grounds: the duration scaled by
        // VORTEX_TOUCHDOWN, rounded.
        int x = 200, z = -600, duration = durationTicks(VORTEX, 1), touchdown = Math.round(duration * VORTEX_TOUCHDOWN);
        int t0 = fire(CBCESBlocks.VORTEX_SHELL_MK1, x, z);
        Zombie caught = zombie(x + 5.5, z + 0.5);
        tickTo(t0, touchdown - 2);
        assertEquals(20, caught.getHealth(), "not hurt before touchdown");
        double lift = 0;
        // Keeps the largest upward velocity over the 12 ticks after touchdown, because the lift
        // can peak and fall away before the assertion runs.
        while (host.server.getTickCount() < t0 + touchdown + 12) {
            host.tick(1);
            lift = Math.max(lift, caught.getDeltaMovement().y);
        }
        assertTrue(lift > 0.1 && caught.getHealth() < 20, "pulled up and hurt once grounded");

        tickTo(t0, duration / 2);
        AABB area = new AABB(x - 100, -10, z - 100, x + 100, 200, z + 100);
        // Orbiting blocks are told apart from ordinary falling blocks by having gravity switched
        // off; the box spans 100 blocks each way from the impact and up to y 200.
        List<FallingBlockEntity> orbit = level.getEntitiesOfClass(FallingBlockEntity.class, area, FallingBlockEntity::isNoGravity);
        assertTrue(!orbit.isEmpty() && orbit.stream().allMatch(b -> b.getY() > 2), "blocks lifted into orbit");

        tickTo(t0, duration - 4);
        BlockPos pit = vortexEnd(x, z);
        // The baseline and the orbit list are taken four ticks before the end, so the pit check
        // counts only what the finale digs, and the blocks held at that moment are the ones that
        // must get gravity back.
        int before = changed(pit.getX(), pit.getZ(), -1, 3, -4, 0);
        orbit = level.getEntitiesOfClass(FallingBlockEntity.class, area, FallingBlockEntity::isNoGravity);
        // flung stands 6 blocks east of the pit and must end past 9 blocks, hurt.
        Zombie flung = zombie(pit.getX() + 6.5, pit.getZ() + 0.5);
        tickTo(t0, duration + 1);
        assertTrue(changed(pit.getX(), pit.getZ(), -1, 3, -4, 0) > before + 5, "a pit");
        assertTrue(!orbit.isEmpty() && orbit.stream().noneMatch(FallingBlockEntity::isNoGravity), "what it held is let go");
        assertTrue(flung.getX() > pit.getX() + 9 && flung.getHealth() < 20, "entities flung");
    }

    @Test
    void disintegrationCutsFissuresOutToItsRadiusAndMarksEntitiesInTheFront() {
        int x = 600, z = -600;
        float radius = disintRadius(1);
        set(x + 30, 1, z + 17, Blocks.POPPY);
        set(x + 88, 1, z, Blocks.POPPY);
        // hit stands about 41 blocks east of the impact and beyond about 95 blocks west, where the
        // front must not reach.
        Zombie hit = zombie(x + 40.5, z + 7.5), beyond = zombie(x - 95.5, z + 0.5);
        int t0 = fire(CBCESBlocks.DISINTEGRATION_SHELL_MK1, x, z);

        // The front's arrival is taken as the first tick hit has a damage source, whenever that
        // is; tickUntil fails if none comes within 1300 ticks.
        tickUntil(t0, () -> hit.getLastDamageSource() != null);
        assertEquals("magic", hit.getLastDamageSource().type());
        assertTrue(hit.hasEffect(MobEffects.LEVITATION) && hit.hasEffect(MobEffects.GLOWING));

        tickTo(t0, durationTicks(DISINTEGRATION, 1));
        // A main fissure runs east, jagged: dug below the soil near it at each range.
        for (int r : new int[] {10, 40, (int) radius - 4}) assertTrue(changed(x + r, z, -1, 8, -2, -2) > 0, "fissure at " + r);
        // y -2 is dirt in the generated ground, so this ring from radius + 3 to 100 counts only
        // cuts made beyond the radius.
        assertEquals(0, changed(x, z, radius + 3, 100, -2, -2), "nothing cut past the radius");
        assertEquals(List.of(Blocks.AIR, Blocks.POPPY), List.of(at(x + 30, 1, z + 17), at(x + 88, 1, z)), "fragile blocks vanish");
        assertEquals(20, beyond.getHealth());
    }

    @Test
    void singularityErasesTheSphereCrushesTearsTheGroundAndLeavesACrater() {
        // release is the tick after impact at which the singularity releases: the duration scaled
        // by SINGULARITY_RELEASE, rounded.
        int x = -600, z = -200, release = Math.round(durationTicks(SINGULARITY, 1) * SINGULARITY_RELEASE);
        Zombie pulled = zombie(x + 30.5, z + 0.5);
        int t0 = fire(CBCESBlocks.SINGULARITY_SHELL_MK1, x, z);
        Vec3 centre = new Vec3(x + 0.5, 1 + singularityHeight(1), z + 0.5);

        // The sphere (radius 24 around y 15) has eaten down to y -5 on its axis two thirds into its growth.
        tickTo(t0, 150);
        assertEquals(List.of(Blocks.AIR, Blocks.STONE), List.of(at(x, -5, z), at(x + 12, -5, z)), "erased in waves");
        // The crushed zombie started 30 blocks out and must be dying within 20 blocks of the
        // centre, which hangs singularityHeight above y 1.
        assertTrue(pulled.isDeadOrDying() && pulled.position().distanceTo(centre) < 20, "pulled in and crushed");

        tickTo(t0, release - 2);
        assertEquals(Blocks.AIR, at(x + 12, -5, z));
        // Two ticks before release, more than 50 grass blocks (y 0) between 25 and 110 blocks out
        // must have changed.
        assertTrue(changed(x, z, 25, 110, 0, 0) > 50, "seismic rings");
        // The crater baseline covers columns within 4 blocks, from y -16 to -10; the release must
        // change more than 200 further blocks there.
        int crater = changed(x, z, -1, 4, -16, -10);
        // Spawned 40 blocks out just before the release, so only the release can move it.
        Zombie thrown = zombie(x + 40.5, z + 0.5);
        tickTo(t0, release + 6);
        assertTrue(changed(x, z, -1, 4, -16, -10) > crater + 200, "the release leaves a crater");
        assertTrue(thrown.getX() > x + 43 && thrown.getY() > 1.5, "thrown out");
    }

    @Test
    void aLaterStageRunsAtItsOwnTick() {
        // charge is 8% of the tier 1 disintegration duration, rounded, and the rumble must be
        // recorded on exactly that tick after impact, not one tick before.
        int x = 1000, z = -600, charge = Math.round(durationTicks(DISINTEGRATION, 1) * 0.08f);
        int t0 = fire(CBCESBlocks.DISINTEGRATION_SHELL_MK1, x, z);
        tickTo(t0, charge - 1);
        assertFalse(played(CBCESSoundEvents.MISSILE_EXPLOSION_HUGE, x + 0.5, 7f), "not a tick early");
        host.tick(1);
        assertTrue(played(CBCESSoundEvents.MISSILE_EXPLOSION_HUGE, x + 0.5, 7f), "the charge rumble");
    }

    @Test
    void unbreakableBlocksStay() {
        set(210, 0, -200, Blocks.BARRIER);
        set(600, -5, -200, Blocks.BARRIER);
        set(-590, -3, 200, Blocks.BARRIER);
        // A barrier floor under all the tornado reaches (wander 40, capture 6 blocks).
        for (int a = -250; a <= -150; a++)
            for (int b = 150; b <= 250; b++) set(a, 0, b, Blocks.BARRIER);
        // The three other shells land back to back, and only the vortex's full duration is waited
        // out, counted from its own impact, which comes last.
        fire(CBCESBlocks.GRAVITATIONAL_SHELL_MK1, 200, -200);
        fire(CBCESBlocks.SINGULARITY_SHELL_MK1, 600, -200);
        fire(CBCESBlocks.DISINTEGRATION_SHELL_MK1, -600, 200);
        tickTo(fire(CBCESBlocks.VORTEX_SHELL_MK1, -200, 200), durationTicks(VORTEX, 1) + 1);

        // Each barrier stays while the effect clears the block under it: well, sphere, fissure, pit.
        List<Block> kept = List.of(Blocks.BARRIER, Blocks.AIR);
        // Each barrier must still stand while the block directly below it has become air.
        assertEquals(kept, List.of(at(210, 0, -200), at(210, -1, -200)));
        assertEquals(kept, List.of(at(600, -5, -200), at(600, -6, -200)));
        assertEquals(kept, List.of(at(-590, -3, 200), at(-590, -4, 200)));
        BlockPos pit = vortexEnd(-200, 200);
        // The tornado's pit reaches y -1 at its end column, yet the barrier floor at y 0 across
        // the whole wander area must stay.
        assertEquals(Blocks.AIR, at(pit.getX(), -1, pit.getZ()));
        for (int a = -250; a <= -150; a++)
            for (int b = 150; b <= 250; b++) assertEquals(Blocks.BARRIER, at(a, 0, b), "the tornado takes no barrier");
        // The well reaches the floor: the stone on it turns to deepslate, the bedrock stays.
        assertEquals(List.of(Blocks.BEDROCK, Blocks.DEEPSLATE), List.of(at(200, -64, -200), at(200, -63, -200)));
    }

    @Test
    void claimedChunksStay() {
        var claims = FTBChunksAPI.api().getManager();
        List<DeferredBlock<Block>> shells = List.of(CBCESBlocks.PLASMA_SHELL_MK1, CBCESBlocks.GRAVITATIONAL_SHELL_MK1,
                CBCESBlocks.DISINTEGRATION_SHELL_MK1, CBCESBlocks.SINGULARITY_SHELL_MK1);
        int[][] sites = {{200, 200}, {600, 200}, {-200, 600}, {-600, 600}};
        // The chunk east of each impact's chunk is claimed, a poppy on it; the one west shows the effect ran.
        for (int[] s : sites) {
            // The claim is keyed by a block 16 east of the impact, so it covers the neighbouring
            // chunk; the poppy at +20 lies inside it for each of the four sites.
            claims.claim(new ChunkDimPos(level, new BlockPos(s[0] + 16, 0, s[1])));
            set(s[0] + 20, 1, s[1], Blocks.POPPY);
        }
        // The tornado wanders up to 40 blocks: every chunk it may touch is claimed.
        for (int dx = -64; dx <= 64; dx += 16)
            for (int dz = -64; dz <= 64; dz += 16) claims.claim(new ChunkDimPos(level, new BlockPos(200 + dx, 0, 600 + dz)));
        // Each shell in shells is fired at the site of the same index.
        for (int i = 0; i < sites.length; i++) fire(shells.get(i), sites[i][0], sites[i][1]);
        // Only the vortex's duration is waited out, counted from its impact, which is the last.
        tickTo(fire(CBCESBlocks.VORTEX_SHELL_MK1, 200, 600), durationTicks(VORTEX, 1) + 1);

        for (int[] s : sites) {
            // ground(1) is air, so the poppy itself counts as one changed block; a count of
            // exactly 1 with the poppy still there means nothing else in the claimed chunk
            // changed, from y -24 to 1.
            assertEquals(List.of(1, Blocks.POPPY), List.of(changedInChunk(s[0] + 16, s[1], -24, 1), at(s[0] + 20, 1, s[1])),
                    "claimed chunk east of " + s[0] + "," + s[1]);
            // A changed block in the unclaimed chunk to the west shows the effect did run at that
            // site.
            assertTrue(changedInChunk(s[0] - 16, s[1], -24, 1) > 0);
        }
        // The claimed 9 × 9 chunks span 64 blocks each way, enough to cover this 60-block check
        // around the vortex site.
        assertEquals(0, changed(200, 600, -1, 60, -24, 1), "the tornado's ground");
    }

    @Test
    void detonationPayloadReachesPlayersWithin512Blocks() {
        int x = -200, z = -200;
        // near stands 511 blocks east of the impact centre and far 513 west, one on each side of
        // the 512-block reach.
        ServerPlayer near = new ServerPlayer(host.server, level, "Near"), far = new ServerPlayer(host.server, level, "Far");
        near.setPos(x + 0.5 + 511, 1, z + 0.5);
        far.setPos(x + 0.5 - 513, 1, z + 0.5);
        level.addFreshEntity(near);
        level.addFreshEntity(far);
        fire(CBCESBlocks.DISINTEGRATION_SHELL_MK2, x, z);
        // Both players are removed right after impact; received is read afterwards, so only what
        // arrived up to the detonation is checked.
        near.discard();
        far.discard();

        assertEquals(1, near.received.size());
        PrototypeShellDetonationPayload p = (PrototypeShellDetonationPayload) near.received.get(0);
        // The payload carries the effect type, tier 2 for the MK2 shell, and the impact column
        // centre.
        assertEquals(List.of(DISINTEGRATION, 2, x + 0.5, z + 0.5), List.of(p.effectType(), p.tier(), p.x(), p.z()));
        assertEquals(List.of(), far.received);
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void stoppingTheServerClearsRunningWellsVorticesAndQueuedStages() throws ReflectiveOperationException {
        fire(CBCESBlocks.GRAVITATIONAL_SHELL_MK1, 600, 600);
        fire(CBCESBlocks.VORTEX_SHELL_MK1, 600, 1000);
        fire(CBCESBlocks.SINGULARITY_SHELL_MK1, 1000, 1000);
        // Five ticks after the three impacts, all three registries must hold an entry.
        host.tick(5);
        // The lists are read by reflection and kept across stop, so stop must empty these same
        // list objects; a list swapped for a new one would leave the held ones full.
        List<?> wells = running(GravitationalWellManager.class, GravitationalWellManager.INSTANCE, "activeWells");
        List<?> vortices = running(VortexTornadoManager.class, VortexTornadoManager.INSTANCE, "activeVortexes");
        List<?> stages = running(PrototypeShellProjectile.class, null, "STAGES");
        assertFalse(wells.isEmpty() || vortices.isEmpty() || stages.isEmpty());
        host.stop();
        assertTrue(wells.isEmpty() && vortices.isEmpty() && stages.isEmpty());
    }

    /**
     * manager is the instance whose field is read, or null for a static field such as STAGES.
     */
    static List<?> running(Class<?> owner, Object manager, String field) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        return (List<?>) f.get(manager);
    }
}
