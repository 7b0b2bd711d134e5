/*
 * Integration tests that boot one host world and drive the missile mount through real block
 * placement and redstone. build lays a mount and a column of blocks, assemble puts redstone under
 * the mount, launch puts redstone beside it and returns the single rocket that appears, and flyOut
 * ticks until that rocket dies and reports where it last was. Every test shares the same static
 * level and player, so each one works at its own coordinates and finds rockets, projectiles and
 * bomblets by area queries around those points.
 */
package com.example.cbcenhancedshells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.example.cbcenhancedshells.network.PrototypeShellDetonationPayload;
import com.example.cbcenhancedshells.rack.ClusterBombletEntity;
import com.example.cbcenhancedshells.rack.MissileFamily;
import com.example.cbcenhancedshells.rack.MissileSpec;
import com.example.cbcenhancedshells.rocket.GuidedNoseConeBlockEntity;
import com.example.cbcenhancedshells.rocket.MissileMountBlockEntity;
import com.example.cbcenhancedshells.rocket.RocketEntity;
import com.example.cbcenhancedshells.shells.PrototypeShellProjectile;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.cannon_control.cannon_mount.CannonMountBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

class RocketTest {
    static Host host;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        // Booted once for the whole class, so blocks and entities left by one test stay in the
        // world for later tests.
        host = Host.boot();
        level = host.level;
    }

    /** A north-facing missile mount at {@code at} with the stack laid from two blocks above it along {@code dir}. */
    private static MissileMountBlockEntity build(BlockPos at, Direction dir, List<Supplier<Block>> stack) {
        // Flag 3 updates neighbours and sends the change to clients, which the redstone-driven
        // mount and the client-side test rely on.
        level.setBlock(at, CBCESBlocks.MISSILE_MOUNT.get().defaultBlockState().setValue(CannonMountBlock.HORIZONTAL_FACING, Direction.NORTH), 3);
        // With Direction.UP a five-block stack fills at.above(2) through at.above(6), and with
        // Direction.NORTH the stack runs horizontally at height at.y + 2.
        for (int i = 0; i < stack.size(); i++) level.setBlock(at.above(2).relative(dir, i), stack.get(i).get().defaultBlockState(), 3);
        return (MissileMountBlockEntity) level.getBlockEntity(at);
    }

    /** A redstone signal from below toggles assembly. */
    private static MissileMountBlockEntity assemble(BlockPos at) {
        // The block entity is fetched again after the redstone is placed, so the caller sees the
        // mount's state after it reacted to the signal.
        level.setBlock(at.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        return (MissileMountBlockEntity) level.getBlockEntity(at);
    }

    /** A redstone signal on a side launches; the rocket is what appears by the mount. */
    private static RocketEntity launch(BlockPos at) {
        level.setBlock(at.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // The box reaches four blocks around the mount, and the count check fails if a second
        // rocket is inside it.
        List<RocketEntity> rockets = level.getEntitiesOfClass(RocketEntity.class, new AABB(at).inflate(4));
        assertEquals(1, rockets.size());
        return rockets.get(0);
    }

    /** Ticks until the rocket is gone; returns where it last was. */
    private static Vec3 flyOut(RocketEntity rocket) {
        Vec3 last = rocket.position();
        // Capped at 600 ticks; the position is read before each tick, so after the loop last is
        // the position from the final tick on which the rocket was still alive.
        for (int t = 0; t < 600 && rocket.isAlive(); t++) {
            last = rocket.position();
            host.tick(1);
        }
        assertFalse(rocket.isAlive());
        return last;
    }

    private static String failure(MissileMountBlockEntity mount) {
        // Reads the translation key of the message from the last failed assembly; callers only use
        // it after a refusal, since a null lastException would throw here.
        return ((MutableComponent) mount.lastException.component).getKey();
    }

    @Test
    void assemblesACompleteStackAndNamesWhatIsMissing() {
        BlockPos at = new BlockPos(-400, 1, -400);
        MissileMountBlockEntity mount = assemble(build(at, Direction.UP, List.of(CBCESBlocks.ROCKET_BASE, CBCESBlocks.POWDER_CHARGE_MK1,
                CBCESBlocks.ROCKET_FUSELAGE, CBCESBlocks.HE_SHELL_MK1, CBCESBlocks.NOSE_CONE_STEEL)).getBlockPos());
        assertNull(mount.lastException);
        assertTrue(mount.isRunning());
        // All five placed blocks move into the contraption, so the nose cone's old spot at
        // at.above(6) becomes air.
        assertEquals(5, mount.getContraption().getContraption().getBlocks().size());
        assertTrue(level.getBlockState(at.above(6)).isAir());

        String noStack = "exception.cbc_enhanced_shells.missile_mount.noStack";
        // Each failing case sits 10 blocks further east, so neither its mount nor its redstone
        // touches another case.
        BlockPos noCharge = at.offset(10, 0, 0), noPayload = at.offset(20, 0, 0), tooMuch = at.offset(30, 0, 0);
        build(noCharge, Direction.UP, List.of(CBCESBlocks.HE_SHELL_MK1));
        // A lone shell with no charge and two charges with no payload are both refused with the
        // same noStack key.
        assertEquals(noStack, failure(assemble(noCharge)));
        build(noPayload, Direction.UP, List.of(CBCESBlocks.POWDER_CHARGE_MK1, CBCESBlocks.POWDER_CHARGE_MK1));
        assertEquals(noStack, failure(assemble(noPayload)));
        build(tooMuch, Direction.UP, List.of(CBCESBlocks.POWDER_CHARGE_MK1, CBCESBlocks.POWDER_CHARGE_MK1,
                CBCESBlocks.POWDER_CHARGE_MK1, CBCESBlocks.POWDER_CHARGE_MK1, CBCESBlocks.HE_SHELL_MK1));
        // Four MK1 charges under one shell count as too much propellant, and the mount must not
        // start running after this refusal.
        MissileMountBlockEntity refused = assemble(tooMuch);
        assertEquals("exception.cbc_enhanced_shells.missile_mount.tooMuchPropellant", failure(refused));
        assertFalse(refused.isRunning());
    }

    @Test
    void leavesAlongTheStackAndBurnsLongerWithMoreCharges() {
        int oneCharge = levelFlightTicks(new BlockPos(-200, 1, 400), 1);
        int threeCharges = levelFlightTicks(new BlockPos(-170, 1, 400), 3);
        // One charge must give at least 10 level ticks, and three charges at least 20 more; the
        // message prints both counts when this fails.
        assertTrue(oneCharge >= 10 && threeCharges >= oneCharge + 20, oneCharge + " / " + threeCharges);
    }

    /** Launches a stack laid north and counts the ticks it flies level (its motor's thrust). */
    private static int levelFlightTicks(BlockPos at, int charges) {
        List<Supplier<Block>> stack = new ArrayList<>();
        for (int i = 0; i < charges; i++) stack.add(CBCESBlocks.POWDER_CHARGE_MK2);
        stack.add(CBCESBlocks.SOLID_SHOT_MK1);
        assemble(build(at, Direction.NORTH, stack).getBlockPos());
        RocketEntity rocket = launch(at);
        Vec3 start = rocket.position();
        // This local shadows the static level field inside this method.
        int level = 0;
        for (int t = 0; t < 600 && rocket.isAlive(); t++) {
            host.tick(1);
            // Counts ticks on which the height equals the launch height exactly, which is taken as
            // the time the motor holds the rocket level.
            if (rocket.getY() == start.y) level++;
            // The stack was laid north, so x must not drift while z falls; the final check
            // requires more than 20 blocks of travel toward negative z.
            assertEquals(start.x, rocket.getX(), 1.0e-9);
        }
        assertTrue(rocket.getZ() < start.z - 20);
        return level;
    }

    @Test
    void releasesThePayloadsOwnProjectileAndOnePerHeldShellWhereItLands() {
        BlockPos at = new BlockPos(200, 1, -400);
        MissileMountBlockEntity mount = build(at, Direction.UP, List.of(CBCESBlocks.POWDER_CHARGE_MK1, CBCESBlocks.SHELL_HOLDER_MK2));
        // The charge sits at at.above(2), so the MK2 holder is at at.above(3).
        BlockPos holder = at.above(3);
        ItemStack shells = new ItemStack(CBCESItems.HE_SHELL_MK1.get(), 3);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(holder), Direction.UP, holder, false);
        // The holder accepts two shells and refuses a third, so the stack of three is left with
        // one.
        for (int i = 0; i < 2; i++) assertEquals(ItemInteractionResult.CONSUME, level.getBlockState(holder).useItemOn(shells, level, host.player, InteractionHand.MAIN_HAND, hit));
        assertEquals(ItemInteractionResult.FAIL, level.getBlockState(holder).useItemOn(shells, level, host.player, InteractionHand.MAIN_HAND, hit));
        assertEquals(1, shells.getCount());
        assemble(mount.getBlockPos());
        Vec3 landed = flyOut(launch(at));
        List<AbstractBigCannonProjectile> released = level.getEntitiesOfClass(AbstractBigCannonProjectile.class, new AABB(landed, landed).inflate(3));
        // Two projectiles must appear within 3 blocks of the rocket's last position, one for each
        // shell loaded above.
        assertEquals(2, released.size());

        // A prototype shell as the payload runs its own effect where the rocket comes down.
        BlockPos plasma = new BlockPos(230, 1, -400);
        // Puts the player near the plasma mount; the packet check below reads what this player
        // received.
        host.movePlayer(230.5, 1, -380.5);
        assemble(build(plasma, Direction.UP, List.of(CBCESBlocks.POWDER_CHARGE_MK1, CBCESBlocks.PLASMA_SHELL_MK1)).getBlockPos());
        Vec3 down = flyOut(launch(plasma));
        assertEquals(1, level.getEntitiesOfClass(PrototypeShellProjectile.class, new AABB(down, down).inflate(3)).size());
        // Clearing first means only packets sent during the next two ticks are matched.
        host.player.received.clear();
        host.tick(2);
        // Requires a detonation packet of effect type 1 within 3 blocks of the landing point in
        // both x and z.
        assertTrue(host.player.received.stream().anyMatch(p -> p instanceof PrototypeShellDetonationPayload d
                && d.effectType() == 1 && Math.abs(d.x() - down.x) < 3 && Math.abs(d.z() - down.z) < 3));
    }

    @Test
    void aClusterShellBurstsAtTheTopOfTheArc() {
        BlockPos at = new BlockPos(400, 1, -400);
        assemble(build(at, Direction.UP, List.of(CBCESBlocks.POWDER_CHARGE_MK1, CBCESBlocks.POWDER_CHARGE_MK1, CBCESBlocks.CLUSTER_SHELL_MK3)).getBlockPos());
        RocketEntity rocket = launch(at);
        double top = 0;
        for (int t = 0; t < 600 && rocket.isAlive(); t++) {
            // The highest height seen is recorded before each tick, so it never includes a
            // position after the rocket's last tick.
            top = Math.max(top, rocket.getY());
            host.tick(1);
        }
        // The box is 8 blocks wide on each side and 400 tall, so bomblets are found however high
        // the burst happened.
        List<ClusterBombletEntity> bomblets = level.getEntitiesOfClass(ClusterBombletEntity.class, new AABB(at).inflate(8, 400, 8));
        assertEquals(new MissileSpec(MissileFamily.CLUSTER, 3).bomblets(), bomblets.size());
        // Every bomblet must be above y 50 and within 3 blocks of the peak height, which shows the
        // burst happened at the top of the arc.
        for (ClusterBombletEntity b : bomblets) assertTrue(b.getY() > 50 && Math.abs(b.getY() - top) < 3, b.getY() + " vs " + top);
    }

    @Test
    void theClientDrawsALaunchedRocketsStackInOrderAndSeesItsBombletsUntilTheyAreGone() {
        BlockPos at = new BlockPos(0, 1, 30);
        // Moves the player within 10 blocks of the mount so the client level holds the rocket and
        // its bomblets.
        host.movePlayer(0.5, 1, 20.5);
        assemble(build(at, Direction.UP, List.of(CBCESBlocks.POWDER_CHARGE_MK1, CBCESBlocks.CLUSTER_SHELL_MK3)).getBlockPos());
        RocketEntity rocket = launch(at);
        var draws = host.client.getItemRenderer().draws;
        // Only draws made during the next single tick are counted.
        draws.clear();
        host.tick(1);
        RocketEntity seen = (RocketEntity) host.client.level.getEntity(rocket.getId());
        // The client copy must be a separate object that carries an equal list of stack blocks.
        assertTrue(seen != rocket && seen.getStackBlocks().equals(rocket.getStackBlocks()));
        int n = rocket.getStackBlocks().size();
        // Draws whose seed lies in the range from the rocket id up to id + n are the rocket's
        // blocks, and their items must match the stack in the same order.
        assertEquals(rocket.getStackBlocks().stream().map(b -> b.getBlock().asItem()).toList(), draws.stream()
                .filter(d -> d.seed() >= rocket.getId() && d.seed() < rocket.getId() + n).map(d -> d.stack().getItem()).toList());

        while (rocket.isAlive()) host.tick(1);
        List<ClusterBombletEntity> bomblets = level.getEntitiesOfClass(ClusterBombletEntity.class, new AABB(at).inflate(8, 400, 8));
        assertFalse(bomblets.isEmpty());
        for (ClusterBombletEntity b : bomblets) assertTrue(host.client.level.getEntity(b.getId()) instanceof ClusterBombletEntity);
        // The rocket must already be gone on the client while every bomblet it released is still
        // present there.
        assertNull(host.client.level.getEntity(rocket.getId()));
        for (int t = 0; t < 600 && bomblets.stream().anyMatch(ClusterBombletEntity::isAlive); t++) host.tick(1);
        // Once every bomblet has died, or after 600 ticks, none of them may remain on the client.
        for (ClusterBombletEntity b : bomblets) assertNull(host.client.level.getEntity(b.getId()));
    }

    @Test
    void theDesignatorPicksAFarTargetAndAGuidedRocketFliesToIt() {
        host.movePlayer(0.5, 1, 600.5);
        BlockPos target = new BlockPos(0, 2, 760);
        level.setBlock(target, Blocks.STONE.defaultBlockState(), 3);
        Item designator = CBCESItems.TARGET_DESIGNATOR.get();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(designator));
        host.client.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(designator));
        // Yaw 0 and pitch 0 aim the client player straight along +z, toward the stone 160 blocks
        // ahead at z 760.
        host.client.player.setYRot(0);
        host.client.player.setXRot(0);
        designator.use(host.client.level, host.client.player, InteractionHand.MAIN_HAND);
        // One tick carries the client's use to the server, and the test then reads the target from
        // the server player's held stack.
        host.tick(1);
        ItemStack held = host.player.getMainHandItem();
        assertEquals(target, held.get(CBCESDataComponents.DESIGNATOR_TARGET.get()));
        assertTrue(held.getTooltipLines(Item.TooltipContext.EMPTY, host.player, TooltipFlag.NORMAL).stream()
                .anyMatch(c -> c.getString().equals("Target: 0, 2, 760")));

        BlockPos at = new BlockPos(40, 1, 600);
        build(at, Direction.UP, List.of(CBCESBlocks.POWDER_CHARGE_MK1, CBCESBlocks.POWDER_CHARGE_MK1, CBCESBlocks.HE_SHELL_MK1, CBCESBlocks.GUIDED_NOSE_CONE));
        // Two charges and a shell start at at.above(2), so the guided cone is at at.above(5).
        BlockPos cone = at.above(5);
        designator.useOn(new UseOnContext(host.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(cone), Direction.UP, cone, false)));
        // Using the designator on the cone copies the stored target into the cone's block entity.
        assertEquals(target, ((GuidedNoseConeBlockEntity) level.getBlockEntity(cone)).getTarget());
        assemble(at);
        Vec3 landed = flyOut(launch(at));
        // The guided rocket must end within 4 blocks of the target block's centre.
        assertTrue(landed.distanceTo(Vec3.atCenterOf(target)) < 4, "landed at " + landed);
    }

    @Test
    void aRocketKeepsItsStateThroughSaveAndLoad() {
        RocketEntity rocket = CBCESEntityTypes.ROCKET.get().create(level);
        Vec3 dir = new Vec3(0.3, 1, 0).normalize();
        // The stack has one charge and an HE shell, aimed along a direction tilted 0.3 toward +x.
        rocket.configureForCannon(List.of(CBCESBlocks.POWDER_CHARGE_MK1.get().defaultBlockState(), CBCESBlocks.HE_SHELL_MK1.get().defaultBlockState()),
                1, dir, ItemStack.EMPTY, ItemStack.EMPTY, false);
        rocket.setGuidanceTarget(new BlockPos(480, 0, 430));
        rocket.setPayloadContents(List.of(new ItemStack(CBCESItems.AP_SHOT_MK1.get())));
        rocket.setPos(400.5, 3, 400.5);
        rocket.setDeltaMovement(dir);
        level.addFreshEntity(rocket);
        // Twelve ticks of flight before saving mean the tag records a rocket in mid-flight, not
        // one at launch.
        host.tick(12);

        CompoundTag tag = new CompoundTag();
        rocket.save(tag);
        RocketEntity copy = CBCESEntityTypes.ROCKET.get().create(level);
        // The copy is loaded from the tag and then added to the level, so both rockets fly side by
        // side from the same state.
        copy.load(tag);
        level.addFreshEntity(copy);
        assertEquals(rocket.getStackBlocks(), copy.getStackBlocks());
        for (int t = 0; t < 600 && rocket.isAlive(); t++) {
            host.tick(1);
            // Positions must match exactly on every tick, so any state left out of the tag would
            // show up as divergence here.
            assertEquals(rocket.position(), copy.position());
        }
        assertFalse(copy.isAlive());
        // Four projectiles are expected at the shared final position, counting what both identical
        // rockets release there.
        assertEquals(4, level.getEntitiesOfClass(AbstractBigCannonProjectile.class, new AABB(rocket.position(), rocket.position()).inflate(3)).size());
    }

    @Test
    void powderChargesAndTheFuselageNameTheirOwnBlock() {
        for (Supplier<? extends Item> item : List.of(CBCESItems.POWDER_CHARGE_MK1, CBCESItems.POWDER_CHARGE_MK2, CBCESItems.POWDER_CHARGE_MK3,
                CBCESItems.POWDER_CHARGE_MK4, CBCESItems.POWDER_CHARGE_MK5, CBCESItems.ROCKET_FUSELAGE)) {
            // Each item's tooltip must name its own registry path under the mod's namespace.
            String expected = "Propellant: cbc_enhanced_shells:" + BuiltInRegistries.ITEM.getKey(item.get()).getPath();
            // The tooltip is built with an empty context and no player.
            List<Component> lines = new ItemStack(item.get()).getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL);
            assertTrue(lines.stream().anyMatch(c -> c.getString().equals(expected)), lines.toString());
        }
    }
}
