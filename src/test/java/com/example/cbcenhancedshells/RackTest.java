/*
 * Tests the missile rack on a booted host with one player. place mimics the player placing an
 * item; rack builds the tubes and then the head; mount adds a mount under the rack's last tube and
 * powers it from below so it assembles into a contraption. Tests load missiles by hand, through
 * the item capability, with a mechanical arm or through the mount's loader. They check fill order,
 * what the client draws per tube slot, salvo timing and direction, and that contents, owner and a
 * pending salvo survive saving. Draws are matched to tube slots by render seed (the head
 * position's long cast to int, plus the slot) or to a flying missile by its entity id.
 */
package com.example.cbcenhancedshells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.example.cbcenhancedshells.rack.MissileFamily;
import com.example.cbcenhancedshells.rack.MissileRackBlockEntity;
import com.example.cbcenhancedshells.rack.MissileRackHeadBlock;
import com.example.cbcenhancedshells.rack.RackGeometry;
import com.example.cbcenhancedshells.rack.SmallMissileEntity;
import com.example.cbcenhancedshells.rocket.MissileMountBlockEntity;
import com.example.cbcenhancedshells.rocket.MissileMountContraption;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;

import host.Host;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;
import rbasamoyai.createbigcannons.index.CBCEntityTypes;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RackTest {
    static Host host;
    static ServerLevel level;
    static ServerPlayer player;
    /**
     * he and heavy are the tier 1 missile items of the HE and HEAVY families, shared by every
     * test.
     */
    static Item he;
    static Item heavy;

    @BeforeAll
    static void boot() {
        host = Host.boot();
        level = host.level;
        player = host.player;
        he = CBCESItems.missile(MissileFamily.HE, 1);
        heavy = CBCESItems.missile(MissileFamily.HEAVY, 1);
    }

    /** Places a block from its item as the player does (looking south), clicking the spot itself. */
    static void place(Item item, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        item.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(pos)));
    }

    static BlockHitResult hit(BlockPos pos) {
        // A hit on the north face at the centre of pos, used both to place blocks and to use items
        // on a head.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
    }

    /** A rack head at {@code head}, facing the player (north), with {@code tubes} tubes behind it. */
    static MissileRackBlockEntity rack(BlockPos head, int tubes) {
        // Tubes go in from k = 1, next to the head, out to the south, and the head is placed last.
        for (int k = 1; k <= tubes; k++) place(CBCESItems.MISSILE_RACK_TUBE.get(), head.relative(Direction.SOUTH, k));
        place(CBCESItems.MISSILE_RACK_HEAD.get(), head);
        return (MissileRackBlockEntity) level.getBlockEntity(head);
    }

    /** A north-facing mount whose rack's last tube sits two above it, assembled by a signal from below. */
    static MissileMountBlockEntity mount(BlockPos pos, int tubes) {
        place(CBCESItems.MISSILE_MOUNT.get(), pos);
        // With tubes 3 and the mount at (x, 1, z), the head lands at (x, 3, z - 3) and the tubes
        // fill z - 2 to z, so the last tube sits two above the mount.
        rack(pos.above(2).relative(Direction.NORTH, tubes), tubes);
        // The assembling signal is set only after the rack has been built.
        level.setBlock(pos.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        return (MissileMountBlockEntity) level.getBlockEntity(pos);
    }

    static MissileMountContraption contraption(MissileMountBlockEntity mount) {
        return (MissileMountContraption) mount.getContraption().getContraption();
    }

    static List<SmallMissileEntity> missilesNear(BlockPos pos) {
        return level.getEntitiesOfClass(SmallMissileEntity.class, new AABB(pos).inflate(64));
    }

    static List<Item> contents(IItemHandler h) {
        List<Item> out = new ArrayList<>();
        // Empty slots map to null, so comparing before and after by index shows which slot a call
        // filled.
        for (int s = 0; s < h.getSlots(); s++) out.add(h.getStackInSlot(s).isEmpty() ? null : h.getStackInSlot(s).getItem());
        return out;
    }

    @Test
    void headWithThreeTubesAssemblesOnTheMountAndAShorterRackFails() {
        // With only two tubes the mount must refuse to assemble and keep the rackIncomplete
        // message as its last exception.
        MissileMountBlockEntity shortRack = mount(new BlockPos(-20, 1, 20), 2);
        assertFalse(shortRack.isRunning());
        assertEquals("exception.cbc_enhanced_shells.missile_mount.rackIncomplete",
                ((MutableComponent) shortRack.lastException.component).getKey());

        MissileMountBlockEntity full = mount(new BlockPos(-30, 1, 20), 3);
        assertNull(full.lastException);
        assertTrue(full.isRunning());
        assertNotNull(contraption(full).mountedRack());
        // The head is found among the contraption's blocks by its block class, and the assembled
        // copy must have FORMED set.
        BlockState head = contraption(full).getBlocks().values().stream()
                .map(i -> i.state()).filter(s -> s.getBlock() instanceof MissileRackHeadBlock).findFirst().orElseThrow();
        assertTrue(head.getValue(MissileRackHeadBlock.FORMED));
    }

    @Test
    void loadsByHandAndAutomationInFillOrderOnePerTubeSmallMissilesOnlyHeavyTakingAQuadrant() {
        BlockPos head = new BlockPos(-10, 1, 30);
        MissileRackBlockEntity rack = rack(head, 3);
        // The placing player becomes the rack's owner.
        assertEquals(player.getUUID(), rack.owner());

        ItemStack hand = new ItemStack(he, 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, hand);
        // Using a stack of three on the head takes exactly one, into slot 0.
        level.getBlockState(head).useItemOn(hand, level, player, InteractionHand.MAIN_HAND, hit(head));
        assertEquals(2, hand.getCount());
        assertSame(he, rack.inventory().getStackInSlot(0).getItem());

        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, head, null);
        ItemStack body = new ItemStack(CBCESItems.SMALL_MISSILE_BODY.get());
        // A missile body is refused whole: insertItem returns the very same stack.
        assertSame(body, handler.insertItem(0, body, false));
        // Quadrant 0 is partly loaded, so the heavies take the next two whole quadrants.
        assertEquals(1, handler.insertItem(0, new ItemStack(heavy, 2), false).getCount());
        handler.insertItem(0, new ItemStack(heavy), false);
        assertSame(heavy, rack.inventory().getStackInSlot(2).getItem());
        assertSame(heavy, rack.inventory().getStackInSlot(8).getItem());

        // Each call must take exactly one small missile, and the loop stops once a call takes
        // none. The expected order leaves out slot 0, the heavies' anchors 2 and 8, and slots 3,
        // 6, 7, 9, 12 and 13, which stay unavailable beside them.
        List<Integer> order = new ArrayList<>();
        ItemStack smalls = new ItemStack(he, 16);
        while (true) {
            List<Item> before = contents(rack.inventory());
            ItemStack rest = handler.insertItem(0, smalls, false);
            if (rest.getCount() == smalls.getCount()) break;
            assertEquals(smalls.getCount() - 1, rest.getCount());
            List<Item> after = contents(rack.inventory());
            for (int s = 0; s < 16; s++) if (before.get(s) == null && after.get(s) != null) order.add(s);
            smalls = rest;
        }
        assertEquals(List.of(1, 4, 5, 10, 11, 14, 15), order);
        // count is missiles, not slots: 1 HE + 2 heavies + 7 small = 10.
        assertEquals(10, rack.count());
    }

    @Test
    void capabilityAnswersOnTheFacingSideAndSidelessOnlyAndIsInsertOnly() {
        BlockPos head = new BlockPos(-10, 1, 40);
        rack(head, 3);
        for (Direction d : Direction.values()) {
            // Of the six sides, only north answers with a handler; the sideless query is checked
            // separately.
            assertEquals(d == Direction.NORTH, level.getCapability(Capabilities.ItemHandler.BLOCK, head, d) != null, d.toString());
        }
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, head, null);
        handler.insertItem(0, new ItemStack(he), false);
        // Extraction returns nothing and the missile stays put: the handler only inserts.
        assertTrue(handler.extractItem(0, 1, false).isEmpty());
        assertSame(he, handler.getStackInSlot(0).getItem());
    }

    @Test
    void armDepositsIntoTheRackAndIntoAMountCarryingOne() {
        BlockPos head = new BlockPos(-10, 1, 50);
        MissileRackBlockEntity rack = rack(head, 3);
        // The arm point is built for the head's block state, and all three missiles must go in.
        ItemStack rest = ArmInteractionPoint.create(level, head, level.getBlockState(head))
                .insert(new ArmBlockEntity(), new ItemStack(he, 3), false);
        assertTrue(rest.isEmpty());
        assertEquals(3, rack.count());

        MissileMountBlockEntity mount = mount(new BlockPos(-40, 1, 20), 3);
        BlockPos at = mount.getBlockPos();
        // Aimed at the mount's own position, the arm must reach the rack carried by the assembled
        // contraption.
        rest = ArmInteractionPoint.create(level, at, level.getBlockState(at))
                .insert(new ArmBlockEntity(), new ItemStack(he, 2), false);
        assertTrue(rest.isEmpty());
        assertEquals(2, contraption(mount).mountedRack().count());
    }

    @Test
    void loadedRackDrawsItsMissilesItemModelsEachInTheTubeItLeavesFrom() {
        BlockPos north = new BlockPos(0, 2, 6);
        BlockPos up = new BlockPos(3, 4, 8);
        rack(north, 3);
        player.setXRot(90);  // looking down: this head faces up
        for (int k = 1; k <= 3; k++) place(CBCESItems.MISSILE_RACK_TUBE.get(), up.below(k));
        place(CBCESItems.MISSILE_RACK_HEAD.get(), up);
        player.setXRot(0);

        List<ItemRenderer.Draw> draws = host.client.getItemRenderer().draws;
        for (BlockPos head : List.of(north, up)) {
            MissileRackBlockEntity rack = (MissileRackBlockEntity) level.getBlockEntity(head);
            Direction facing = rack.getBlockState().getValue(MissileRackHeadBlock.FACING);
            // Inserted in the order he, heavy, he: the second HE lands in slot 1 and the heavy on
            // anchor 2, as the expected map shows.
            for (Item missile : List.of(he, heavy, he)) rack.automation().insertItem(0, new ItemStack(missile), false);
            draws.clear();
            host.tick(1);
            Vec3 camera = host.client.gameRenderer.getMainCamera().getPosition();
            Map<Integer, Item> drawn = new HashMap<>();
            for (ItemRenderer.Draw d : draws) {
                // Seed minus the head's long cast to int gives the slot; draws outside 0 to 15
                // belong to something else and are skipped.
                int slot = d.seed() - (int) head.asLong();
                if (slot < 0 || slot >= 16) continue;
                drawn.put(slot, d.stack().getItem());
                // Across the face, the model sits where tubeMouth launches this slot's missile.
                Vector3f at = d.pose().getTranslation(new Vector3f());
                // The pose translation is relative to the camera, so adding the camera position
                // gives the world point; off is that point measured from the slot's tube mouth.
                Vec3 off = camera.add(at.x, at.y, at.z)
                        .subtract(Vec3.atCenterOf(head).add(RackGeometry.tubeMouth(facing, slot, d.stack().is(heavy), 0)));
                Vec3 n = Vec3.atLowerCornerOf(facing.getNormal());
                // Only the part of off across the face (off minus its projection on the facing
                // normal) must be zero; along the tube axis the model may sit anywhere.
                assertEquals(0, off.subtract(n.scale(off.dot(n))).length(), 1e-4, facing + " slot " + slot);
            }
            assertEquals(Map.of(0, he, 1, he, 2, heavy), drawn, facing.toString());
        }
    }

    /** What the client draws in the tubes of the rack at {@code head} on the next tick, by slot. */
    static Map<Integer, Item> drawnInTubes(BlockPos head) {
        // Clearing before the single tick leaves only that frame's draws to decode.
        List<ItemRenderer.Draw> draws = host.client.getItemRenderer().draws;
        draws.clear();
        host.tick(1);
        Map<Integer, Item> drawn = new HashMap<>();
        for (ItemRenderer.Draw d : draws) {
            int slot = d.seed() - (int) head.asLong();
            if (slot >= 0 && slot < 16) drawn.put(slot, d.stack().getItem());
        }
        return drawn;
    }

    @Test
    void theClientDrawsTheRackFromItsOwnCopyAndSeesTheSalvoFly() {
        // The same layout as mount, but with no signal yet, so the rack stays placed blocks for
        // the first loading checks.
        BlockPos at = new BlockPos(6, 1, 16), head = at.above(2).relative(Direction.NORTH, 3);
        place(CBCESItems.MISSILE_MOUNT.get(), at);
        rack(head, 3);
        ItemStack hand = new ItemStack(he);
        player.setItemInHand(InteractionHand.MAIN_HAND, hand);
        level.getBlockState(head).useItemOn(hand, level, player, InteractionHand.MAIN_HAND, hit(head));
        assertEquals(Map.of(0, he), drawnInTubes(head));
        ArmInteractionPoint.create(level, head, level.getBlockState(head)).insert(new ArmBlockEntity(), new ItemStack(heavy), false);
        assertEquals(Map.of(0, he, 2, heavy), drawnInTubes(head));
        // The client holds its own block entity object, so the draws above come from data synced
        // to it.
        assertNotSame(level.getBlockEntity(head), host.client.level.getBlockEntity(head));

        // The signal below assembles the mount and the one to the east fires.
        level.setBlock(at.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        level.setBlock(at.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        List<ItemRenderer.Draw> draws = host.client.getItemRenderer().draws;
        List<SmallMissileEntity> fired = new ArrayList<>();
        // Three salvo intervals leave room for both missiles to launch.
        for (int t = 0; t < 3 * CBCESCommonConfig.rackSalvoInterval(); t++) {
            draws.clear();
            host.tick(1);
            for (SmallMissileEntity m : missilesNear(at)) {
                if (fired.contains(m)) continue;
                fired.add(m);
                // The client's entity with the same id must be a separate SmallMissileEntity
                // object.
                Entity seen = host.client.level.getEntity(m.getId());
                assertTrue(seen instanceof SmallMissileEntity && seen != m);
                // The first missile launched is the HE and the second the heavy, each drawn with
                // its entity id as the seed.
                assertTrue(draws.stream().anyMatch(d -> d.seed() == m.getId() && d.stack().is(m == fired.get(0) ? he : heavy)));
            }
        }
        assertEquals(2, fired.size());
        // The mount lets the emptied rack down again: the client draws it empty.
        level.setBlock(at.below(), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(at.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertEquals(Map.of(), drawnInTubes(head));
        assertNotNull(host.client.level.getBlockEntity(head));

        // After the missiles are discarded on the server, one tick must remove them from the
        // client too.
        fired.forEach(Entity::discard);
        host.tick(1);
        for (Entity m : fired) assertNull(host.client.level.getEntity(m.getId()));
    }

    @Test
    void signalFiresEveryMissileOneByOneFromItsTubeMouthAlongTheTurnedFacing() {
        MissileMountBlockEntity mount = mount(new BlockPos(60, 1, -20), 3);
        BlockPos at = mount.getBlockPos();
        // Whatever the first call leaves goes into a second call, so both HE end up loaded either
        // way; the heavy goes in by its own call.
        ItemStack smalls = mount.rackLoader().insertItem(0, new ItemStack(he, 2), false);
        mount.rackLoader().insertItem(1, smalls, false);
        mount.rackLoader().insertItem(2, new ItemStack(heavy), false);
        MissileRackBlockEntity rack = contraption(mount).mountedRack();
        assertEquals(3, rack.count());

        // The yaw is applied on the next tick, before the firing signal is set.
        mount.setAngles(Direction.EAST.toYRot(), 0f);
        host.tick(1);
        level.setBlock(at.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);

        // Turned east, the head (three blocks along the rack from the pivot) sits three blocks east.
        Vec3 headCentre = Vec3.atCenterOf(at.above(2)).add(3, 0, 0);
        int interval = CBCESCommonConfig.rackSalvoInterval();
        List<SmallMissileEntity> fired = new ArrayList<>();
        List<Integer> ticks = new ArrayList<>();
        for (int t = 1; t <= 4 * interval; t++) {
            host.tick(1);
            for (SmallMissileEntity m : missilesNear(at)) {
                if (fired.contains(m)) continue;
                fired.add(m);
                ticks.add(t);
                int slot = fired.size() - 1;  // fill order 0, 1, then the heavy's anchor 2
                boolean isHeavy = m.getSpec().family() == MissileFamily.HEAVY;
                assertEquals(slot == 2, isHeavy);
                Vec3 mouth = headCentre.add(RackGeometry.tubeMouth(Direction.EAST, slot, isHeavy, 0));
                // The centre of the missile's box, half its height above its position, must be
                // exactly on the tube axis and already past the mouth along x.
                Vec3 off = m.position().add(0, m.getBbHeight() / 2, 0).subtract(mouth);
                assertEquals(0, off.y, 1e-6);
                assertEquals(0, off.z, 1e-6);
                assertTrue(off.x > 0);
                assertEquals(1, m.getDeltaMovement().normalize().x, 1e-6);
                assertSame(player, m.getOwner());
            }
            if (t == 1) {
                // Firing again mid-salvo adds nothing and does not hurry the next missile.
                level.setBlock(at.relative(Direction.EAST), Blocks.AIR.defaultBlockState(), 3);
                level.setBlock(at.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            }
        }
        // Launches come on the first tick after the signal and then one per interval; the
        // retrigger at t = 1 changes neither the count nor the spacing.
        assertEquals(List.of(1, 1 + interval, 1 + 2 * interval), ticks);
        assertEquals(0, rack.count());
        fired.forEach(Entity::discard);
    }

    @Test
    void rackContentsOwnerAndAPendingSalvoSurviveSavingAndLoading() {
        BlockPos head = new BlockPos(-10, 1, 60);
        MissileRackBlockEntity rack = rack(head, 3);
        rack.automation().insertItem(0, new ItemStack(he), false);
        rack.automation().insertItem(0, new ItemStack(heavy), false);
        // The rack is saved with its metadata and loaded into a new block entity at the same
        // position and state.
        CompoundTag tag = rack.saveWithFullMetadata(level.registryAccess());
        MissileRackBlockEntity copy = (MissileRackBlockEntity) BlockEntity.loadStatic(head, level.getBlockState(head), tag, level.registryAccess());
        assertEquals(contents(rack.inventory()), contents(copy.inventory()));
        assertEquals(player.getUUID(), copy.owner());

        MissileMountBlockEntity mount = mount(new BlockPos(-50, 1, -60), 3);
        BlockPos at = mount.getBlockPos();
        ItemStack smalls = mount.rackLoader().insertItem(0, new ItemStack(he, 2), false);
        mount.rackLoader().insertItem(1, smalls, false);
        level.setBlock(at.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(1);
        // One tick after the signal, the first missile of the salvo is already out.
        assertEquals(1, missilesNear(at).size());

        // The chunk unloads mid-salvo and loads again: the entity is saved and recreated.
        PitchOrientedContraptionEntity entity = mount.getContraption();
        CompoundTag saved = new CompoundTag();
        entity.save(saved);
        entity.discard();
        PitchOrientedContraptionEntity reloaded = new PitchOrientedContraptionEntity(CBCEntityTypes.PITCH_ORIENTED_CONTRAPTION, level);
        // The reloaded contraption's rack must still hold the one missile not yet fired.
        reloaded.load(saved);
        level.addFreshEntity(reloaded);
        MissileRackBlockEntity restored = ((MissileMountContraption) reloaded.getContraption()).mountedRack();
        assertEquals(1, restored.count());

        // Two missiles in range and an empty rack show the pending salvo went on after the reload.
        host.tick(3 * CBCESCommonConfig.rackSalvoInterval());
        List<SmallMissileEntity> missiles = missilesNear(at);
        assertEquals(2, missiles.size());
        assertEquals(0, restored.count());
        missiles.forEach(Entity::discard);
    }
}
