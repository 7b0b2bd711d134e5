/*
 * Exercises the missile rack's warheads end to end on a shared booted host: each test launches a
 * missile through SmallMissileEntity.launch, ticks the server level until the entity is removed,
 * then checks the explosions the level recorded, the blocks left behind, hurt or burning mobs and
 * the payloads the test player received. The helpers build on one another: launch finds the new
 * entity, untilGone and dropOn tick it to the end, and blasts filters a player's received list
 * from a saved index. Host and level are static and shared by all tests, so tests strike at
 * separate coordinates and count explosions and payloads from sizes saved before acting.
 */
package com.example.cbcenhancedshells;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.example.cbcenhancedshells.network.SmallBlastPayload;
import com.example.cbcenhancedshells.rack.ClusterBombletEntity;
import com.example.cbcenhancedshells.rack.MissileFamily;
import com.example.cbcenhancedshells.rack.MissileSpec;
import com.example.cbcenhancedshells.rack.SmallMissileEntity;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ryanhcode.sable.companion.SableCompanion;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

class MissileTest {
    static Host host;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        // Booted once for the class with the two mods whose claim and ship APIs the tests below
        // call; level is cached because nearly every helper uses it.
        host = Host.boot("sablecompanion", "ftbchunks");
        level = host.level;
    }

    /** Launches a missile the way the rack does and returns it. */
    static SmallMissileEntity launch(Vec3 pos, Vec3 dir, MissileFamily family, int tier, UUID owner) {
        // The launch call returns nothing, so the new missile is found by searching a one-block
        // box around the launch point.
        SmallMissileEntity.launch(level, pos, dir, new MissileSpec(family, tier), owner);
        List<SmallMissileEntity> near = level.getEntitiesOfClass(SmallMissileEntity.class, new AABB(pos, pos).inflate(1));
        // The last match is taken as the newest. If nothing is in the box, get(-1) throws and the
        // test errors rather than failing an assertion.
        return near.get(near.size() - 1);
    }

    /** Ticks until the entity is gone and returns the ticks it took. */
    static int untilGone(Entity e, int max) {
        // Counting starts at 1, so an entity removed during the first tick reports 1. The nuke and
        // anti-air expectations compare against this count.
        for (int t = 1; t <= max; t++) {
            host.tick(1);
            if (e.isRemoved()) return t;
        }
        // fail is generic and throws, so it satisfies the int return type while failing the test.
        return fail(e + " still alive after " + max + " ticks");
    }

    static Explosion lastExplosion() {
        // The recorded list grows in order, so its last entry is the most recent blast.
        return level.explosions.get(level.explosions.size() - 1);
    }

    /** Drops a missile nose down onto the ground block at (x, 0, z) and returns its blast. */
    static Explosion dropOn(MissileFamily family, int tier, int x, int z) {
        // Saving the count first lets the assertion below prove exactly one new blast, not merely
        // some blast.
        int before = level.explosions.size();
        // Starting at y 8 over the block centre and heading straight down, the missile reaches the
        // ground at y 0 well inside the 40-tick budget.
        untilGone(launch(new Vec3(x + 0.5, 8, z + 0.5), new Vec3(0, -1, 0), family, tier, null), 40);
        assertEquals(before + 1, level.explosions.size(), family + " blasts once");
        return lastExplosion();
    }

    static void blockDamage(boolean on) throws Exception {
        // The file holds only blockDamage, so the other common entries take their defaults on
        // load; callers reset it to true in a finally block so later tests see block damage on.
        Path toml = Files.createTempFile("cbces-common", ".toml");
        Files.writeString(toml, "[missile_rack]\nblockDamage = " + on + "\n");
        CBCESCommonConfig.SPEC.load(toml);
    }

    static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.create(level);
        mob.setPos(x, y, z);
        level.addFreshEntity(mob);
        return mob;
    }

    static boolean hurt(LivingEntity e) {
        // Any damage shows as health below maximum; a mob that was healed back to full would read
        // as unhurt.
        return e.getHealth() < e.getMaxHealth();
    }

    // ---- warheads ----

    @Test
    void heAndHeavyBlastWithTheirPowerAndBreakBlocksOnlyWhereAllowed() throws Exception {
        BlockPos claimed = new BlockPos(120, 0, 40);
        // Claims the whole chunk holding (120, 0, 40), that is x 112 to 127 and z 32 to 47, so
        // both in-claim strikes below land inside it.
        FTBChunksAPI.api().getManager().claim(new ChunkDimPos(level, claimed));
        int x = 40;
        for (MissileFamily family : List.of(MissileFamily.HE, MissileFamily.HEAVY)) {
            // Tier 3 is used throughout, so the expected radius is read from the same spec the
            // missile is built with.
            float power = new MissileSpec(family, 3).power();
            Explosion open = dropOn(family, 3, x, 40);
            assertEquals(power, open.radius(), 1e-5f);
            // The block struck is at y 0, so its top face and the expected blast centre are at y
            // 1, with 0.2 slack.
            assertEquals(0, open.center().distanceTo(new Vec3(x + 0.5, 1, 40.5)), 0.2, "blasts where it struck");
            assertTrue(level.getBlockState(new BlockPos(x, 0, 40)).isAir(), "breaks the ground it strikes");

            // Spreads the two families inside the claim: x 40 gives offset 0, hitting (120, 0,
            // 40); x 50 gives offset 2, hitting (122, 0, 40).
            BlockPos inClaim = claimed.offset((x - 40) / 5, 0, 0);
            // The blast keeps its full power inside the claim; only the block breaking is
            // withheld.
            assertEquals(power, dropOn(family, 3, inClaim.getX(), inClaim.getZ()).radius(), 1e-5f);
            assertFalse(level.getBlockState(inClaim).isAir(), "claimed ground stays");

            blockDamage(false);
            try {
                // Row z 50 is fresh ground, so an intact block there can only come from the config
                // switch.
                assertEquals(power, dropOn(family, 3, x, 50).radius(), 1e-5f);
                assertFalse(level.getBlockState(new BlockPos(x, 0, 50)).isAir(), "blockDamage = false spares blocks");
            } finally {
                blockDamage(true);
            }
            // The next family strikes ten blocks further east, on ground the first one left alone.
            x += 10;
        }
    }

    @Test
    void incendiaryLightsFiresAndSetsEntitiesBurning() {
        // The zombie stands two blocks east of the strike at (40, 70).
        LivingEntity zombie = spawn(EntityType.ZOMBIE, 42.5, 1, 70.5);
        Explosion e = dropOn(MissileFamily.INCENDIARY, 1, 40, 70);
        assertEquals(new MissileSpec(MissileFamily.INCENDIARY, 1).power(), e.radius(), 1e-5f);
        int fires = 0;
        // Counts fire in an 11 by 11 square around the strike, from one block below ground to two
        // above, to allow for the crater.
        for (int x = 35; x <= 45; x++)
            for (int z = 65; z <= 75; z++)
                for (int y = -1; y <= 2; y++)
                    if (level.getBlockState(new BlockPos(x, y, z)).is(Blocks.FIRE)) fires++;
        assertTrue(fires > 3, "fires lit: " + fires);
        assertTrue(zombie.isOnFire());
    }

    @Test
    void fragmentsHurtWhatTheySeeAndNotWhatHidesBehindAWall() {
        // Tier 5 throws 64 pellets; both zombies stand 3 blocks off, beyond the blast's own reach.
        LivingEntity open = spawn(EntityType.ZOMBIE, 37.5, 1, 100.5);
        // The stone wall at x 42 spans y 1 to 4 and z 96 to 105, standing between the strike at x
        // 40 and this zombie at x 43.5.
        LivingEntity hidden = spawn(EntityType.ZOMBIE, 43.5, 1, 100.5);
        for (int y = 1; y <= 4; y++)
            for (int z = 96; z <= 105; z++)
                level.setBlock(new BlockPos(42, y, z), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(40, 0, 100), Blocks.BEDROCK.defaultBlockState(), 3);
        // Pellets fly at random angles: three volleys make missing the open zombie all but impossible.
        for (int i = 0; i < 3; i++)
            dropOn(MissileFamily.FRAGMENTATION, 5, 40, 100);
        assertTrue(hurt(open), "the zombie in the open is hit");
        assertFalse(hurt(hidden), "the wall shields the other");
    }

    @Test
    void everyBlastSendsTheSmallBlastPayloadToPlayersInItsRadius() {
        // Placed 700 blocks away, far outside any tier 2 blast radius.
        ServerPlayer far = new ServerPlayer(host.server, level, "Far");
        far.setPos(700, 1, 0);
        level.addFreshEntity(far);
        // Only payloads received after this index belong to this blast.
        int before = host.player.received.size();
        Explosion e = dropOn(MissileFamily.HE, 2, 40, 0);
        List<SmallBlastPayload> got = blasts(host.player, before);
        assertEquals(1, got.size());
        SmallBlastPayload p = got.get(0);
        // The payload position must equal the explosion centre exactly, not approximately.
        assertEquals(e.center(), new Vec3(p.x(), p.y(), p.z()));
        assertEquals(new MissileSpec(MissileFamily.HE, 2).blastScale(), p.scale());
        assertTrue(far.received.isEmpty(), "a player beyond the radius gets nothing");
        // Discarded so the extra player does not stay in the shared level for later tests.
        far.discard();
    }

    static List<SmallBlastPayload> blasts(ServerPlayer player, int from) {
        // Walks only the entries from the saved index on and keeps those of the small-blast type,
        // skipping any other payloads received.
        List<SmallBlastPayload> out = new ArrayList<>();
        for (Object p : player.received.subList(from, player.received.size()))
            if (p instanceof SmallBlastPayload b) out.add(b);
        return out;
    }

    // ---- cluster ----

    @Test
    void clusterOpensNearTheGroundOrOnContactIntoBombletsThatEachBlastWhereTheyLand() {
        // Both cases use Mk2, so bomblet count and power come from this one spec.
        MissileSpec spec = new MissileSpec(MissileFamily.CLUSTER, 2);
        // Flying level from altitude it opens in the air once the ground is near; driven into the
        // ground while burning it opens on contact.
        for (boolean contact : new boolean[] {false, true}) {
            // Air-burst case starts 30 blocks up and flies east level; contact case starts 8 up
            // over a block centre and heads straight down.
            Vec3 from = contact ? new Vec3(-60.5, 8, 140.5) : new Vec3(-150, 30, 140);
            SmallMissileEntity m = launch(from, contact ? new Vec3(0, -1, 0) : new Vec3(1, 0, 0), MissileFamily.CLUSTER, 2, null);
            // Snapshots taken before any ticking, so the counts below cover only this missile and
            // its bomblets.
            int explosions = level.explosions.size(), payloads = host.player.received.size();
            untilGone(m, 200);
            // Bomblets are sought within four blocks of where the missile was removed, which is
            // where it opened.
            List<ClusterBombletEntity> bomblets = level.getEntitiesOfClass(ClusterBombletEntity.class, m.getBoundingBox().inflate(4));
            assertEquals(spec.bomblets(), bomblets.size());
            assertEquals(explosions, level.explosions.size(), "the missile itself does not blast");
            if (!contact)
                assertTrue(m.getY() > 3, "opened above the ground at " + m.getY());
            for (ClusterBombletEntity b : bomblets)
                untilGone(b, 100);
            List<Explosion> blasts = level.explosions.subList(explosions, level.explosions.size());
            assertEquals(spec.bomblets(), blasts.size());
            for (Explosion e : blasts) {
                assertEquals(spec.bombletPower(), e.radius(), 1e-5f);
                // A centre between y -2 and y 1 means the bomblet blasted on or in the ground, not
                // in the air.
                assertTrue(e.center().y <= 1.0 + 1e-6 && e.center().y > -2, "landed before blasting: " + e.center());
            }
            // The opening puff plus one payload per bomblet blast.
            assertEquals(spec.bomblets() + 1, blasts(host.player, payloads).size());
        }
    }

    // ---- anti-air seeker ----

    /** Where an anti-air missile flew, tick by tick, and where it went off. */
    record Flight(List<Vec3> path, Vec3 end) {
        /**
         * One position is recorded per tick, including the tick the missile went off, so this is
         * the flight length in ticks.
         */
        int ticks() {
            return path.size();
        }
    }

    static final Vec3 EAST = new Vec3(1, 0, 0);

    /** Flies a Mk1 anti-air missile owned by the test player until it goes off. */
    static Flight flyAntiAir(Vec3 from, Vec3 dir) {
        // Owned by the test player so the seeker's owner checks, riding and team, have someone to
        // compare against.
        SmallMissileEntity m = launch(from, dir, MissileFamily.ANTI_AIR, 1, host.player.getUUID());
        List<Vec3> path = new ArrayList<>();
        // The 150-tick cap keeps a missile that never goes off from looping forever; the assertion
        // then fails.
        while (!m.isRemoved() && path.size() < 150) {
            host.tick(1);
            path.add(m.position());
        }
        assertTrue(m.isRemoved(), "went off");
        // The end point is the last recorded blast, taken right after the missile was removed.
        return new Flight(path, lastExplosion().center());
    }

    /**
     * Flight length in ticks when nothing is locked: for a burn of N ticks the missile is gone on
     * tick N + 21.
     */
    static final int GIVE_UP = new MissileSpec(MissileFamily.ANTI_AIR, 1).burnTicks() + 21;

    @Test
    void antiAirLocksOntoAHostileFlyerInItsConeAndFuzesNearIt() {
        // The phantom sits 80 blocks down the flight line and 8 blocks to the side, at the launch
        // height.
        Mob phantom = spawn(EntityType.PHANTOM, -120, 40, -40 + 8);
        Flight f = flyAntiAir(new Vec3(-200, 40, -40), EAST);
        assertTrue(f.ticks() < GIVE_UP, "went off at " + f.ticks());
        // The fuze must fire within five blocks of the phantom's box.
        assertTrue(phantom.getBoundingBox().inflate(5).contains(f.end()), "fuzed near it: " + f.end());
        assertTrue(hurt(phantom));
    }

    @Test
    void antiAirIgnoresGroundedRiddenAlliedAndOffConeMobsAndSelfDestructsAfterBurnout() {
        // Each case moves 20 blocks further north so earlier mobs and blasts do not enter the next
        // missile's path.
        double z = -60;
        // Nothing to lock: it gives up 20 ticks after burnout.
        assertEquals(GIVE_UP, flyAntiAir(new Vec3(-200, 40, z), EAST).ticks());

        z -= 20;
        // Stone under the zombie makes it stand on the ground at the height the missile flies.
        level.setBlock(BlockPos.containing(-120, 39, z + 8), Blocks.STONE.defaultBlockState(), 3);
        Mob grounded = spawn(EntityType.ZOMBIE, -120 + 0.5, 40, z + 8.5);
        assertEquals(GIVE_UP, flyAntiAir(new Vec3(-200, 40, z), EAST).ticks(), "grounded mob");
        assertFalse(hurt(grounded));

        z -= 20;
        Mob ridden = spawn(EntityType.PHANTOM, -120, 40, z + 8);
        // The owner rides the phantom, which must keep it off the target list; stopRiding in
        // finally frees the shared player even if the assertion fails.
        host.player.startRiding(ridden);
        try {
            assertEquals(GIVE_UP, flyAntiAir(new Vec3(-200, 40, z), EAST).ticks(), "ridden by the owner");
        } finally {
            host.player.stopRiding();
        }

        z -= 20;
        Mob allied = spawn(EntityType.PHANTOM, -120, 40, z + 8);
        // Putting the owner and the phantom on the same team makes the phantom an ally.
        level.addToTeam(host.player, "wing");
        level.addToTeam(allied, "wing");
        assertEquals(GIVE_UP, flyAntiAir(new Vec3(-200, 40, z), EAST).ticks(), "allied to the owner");

        z -= 20;
        // This phantom is only 60 blocks ahead but 40 to the side, too far off the flight line to
        // be seen.
        spawn(EntityType.PHANTOM, -140, 40, z + 40);
        assertEquals(GIVE_UP, flyAntiAir(new Vec3(-200, 40, z), EAST).ticks(), "outside the cone");
    }

    @Test
    void antiAirLocksOntoAForeignShipButNotTheOneItLaunchedFrom() {
        // A long ship along the flight line.
        double z = -200;
        // The ship box runs from x -202 to x -40 and covers z 5 blocks either side of the line, so
        // it also surrounds the launch point.
        AABB ship = new AABB(-202, 38, z - 5, -40, 42, z + 5);
        SableCompanion.INSTANCE.addShip(level, UUID.randomUUID(), ship);

        // Launched 8 blocks off the ship's side, outside it, so the ship counts as foreign.
        Flight foreign = flyAntiAir(new Vec3(-200, 40, z + 8), EAST);
        assertTrue(foreign.path().stream().anyMatch(ship::contains), "steered into the ship");

        // Launched from inside it, slanting out through its side: the ship stays ahead in the cone.
        Flight own = flyAntiAir(new Vec3(-200, 40, z + 4.5), new Vec3(1, 0, 0.1));
        assertEquals(GIVE_UP, own.ticks(), "ship launched from");
        // The first ten ticks are skipped while it is still crossing out of the ship.
        assertTrue(own.path().stream().skip(10).noneMatch(ship::contains));
    }

    // ---- save and load ----

    @Test
    void missileAndBombletKeepTheirStateThroughSaveAndLoad() {
        SmallMissileEntity m = launch(new Vec3(-200, 40, -250), EAST, MissileFamily.ANTI_AIR, 1, host.player.getUUID());
        // Flies 30 ticks, so the saved tag holds a missile part way through its flight.
        host.tick(30);
        CompoundTag tag = m.saveWithoutId(new CompoundTag());
        m.discard();
        SmallMissileEntity copy = CBCESEntityTypes.SMALL_MISSILE.get().create(level);
        copy.load(tag);
        // Saving the loaded copy must give an identical tag, so every saved field comes back
        // unchanged.
        assertEquals(tag, copy.saveWithoutId(new CompoundTag()));
        assertEquals(new MissileSpec(MissileFamily.ANTI_AIR, 1), copy.getSpec());
        level.addFreshEntity(copy);
        // Still armed and counting its flight: it gives up on schedule.
        assertEquals(GIVE_UP - 30, untilGone(copy, 150));

        // The 2.5 and 4 passed here come back after loading as the blast radius and as the
        // argument to bombletBlastScale.
        ClusterBombletEntity.spawn(level, new Vec3(-60, 20, -250), Vec3.ZERO, 2.5f, 4, null);
        ClusterBombletEntity b = level.getEntitiesOfClass(ClusterBombletEntity.class, new AABB(-61, 19, -251, -59, 21, -249)).get(0);
        // A few ticks of fall give the bomblet state to save.
        host.tick(3);
        tag = b.saveWithoutId(new CompoundTag());
        b.discard();
        ClusterBombletEntity bc = CBCESEntityTypes.CLUSTER_BOMBLET.get().create(level);
        bc.load(tag);
        assertEquals(tag, bc.saveWithoutId(new CompoundTag()));
        level.addFreshEntity(bc);
        int payloads = host.player.received.size();
        untilGone(bc, 60);
        assertEquals(2.5f, lastExplosion().radius());
        assertEquals(MissileSpec.bombletBlastScale(4), blasts(host.player, payloads).get(0).scale());
    }

    // ---- tooltips ----

    @Test
    void eachFamilyTooltipShowsItsStatLinesForItsTier() {
        for (MissileFamily family : MissileFamily.values()) {
            // Cycles tiers 1 to 5 over the families, so the family at ordinal 0 is Mk1 and one at
            // ordinal 5 would wrap back to Mk1.
            int tier = family.ordinal() % 5 + 1;
            MissileSpec s = new MissileSpec(family, tier);
            Item item = CBCESItems.missile(family, tier);
            List<String> lines = new ArrayList<>();
            // Built with an empty context and no player, so only the item's own lines appear.
            for (Component c : new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL))
                lines.add(c.getString());
            List<String> want = new ArrayList<>(switch (family) {
                case HE, HEAVY -> List.of("Blast power " + f1(s.power()));
                case INCENDIARY -> List.of("Blast power " + f1(s.power()) + ", fire radius " + f1(s.fireRadius()));
                case FRAGMENTATION -> List.of("Blast power " + f1(s.power()) + ", " + s.fragments() + " fragments of "
                        + f1(s.fragmentDamage()) + " damage, reach " + f1(s.fragmentReach()));
                case ANTI_AIR -> List.of("Seeker range " + (int) s.seekerRange() + " blocks, turn rate " + f1(s.turnRate()) + "°/tick",
                        "Blast power " + f1(s.power()) + ", proximity fuze " + f1(s.proximity()) + " blocks", "Never targets players");
                case CLUSTER -> List.of(s.bomblets() + " bomblets of blast power " + f1(s.bombletPower()));
            });
            // Burn time is shown in seconds and cruise in blocks per second at 20 ticks per
            // second: 40 burn ticks read as "2.0 s".
            want.add("Motor burns " + f1(s.burnTicks() / 20f) + " s, cruise " + Math.round(s.cruise() * 20) + " blocks/s");
            for (String w : want)
                assertTrue(lines.contains(w), family + " Mk" + tier + " lacks \"" + w + "\" in " + lines);
            // A line starting with the raw key prefix means no translation was found.
            assertTrue(lines.stream().noneMatch(l -> l.startsWith("tooltip.")), "untranslated line in " + lines);
        }
    }

    /** One decimal, rounded as the float the item formats. */
    static String f1(double v) {
        // Casting to float first rounds the same value the item formats; Locale.ROOT keeps the
        // decimal point a dot.
        return String.format(Locale.ROOT, "%.1f", (float) v);
    }
}
