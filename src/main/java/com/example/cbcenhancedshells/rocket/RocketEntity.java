package com.example.cbcenhancedshells.rocket;

import com.example.cbcenhancedshells.CBCESSoundEvents;
import com.example.cbcenhancedshells.shells.ClusterShellBlock;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

/**
 * A rocket stack launched from a missile mount. It keeps the stack's blocks (drawn by its
 * renderer) and flies as one body:
 *  - while its charges burn ({@value #BURN_PER_CHARGE} ticks each) it accelerates along its
 *    heading up to {@value #CRUISE} blocks a tick; after that it coasts and falls;
 *  - with a guidance target (a guided nose cone's) it turns its flight path toward the target,
 *    at most {@value #TURN_RATE} radians a tick, once clear of the mount;
 *  - it releases its payload where it hits something or, with auto-apogee (a cluster shell
 *    aboard), once it stops climbing after burnout. Releasing spawns the payload block's own
 *    projectile and one for each shell it carries, with the stack's fuze and tracer.
 */
public class RocketEntity extends Projectile {

    /**
     * Burn time in ticks per charge: two charges burn through flight ticks 1 to 30, and zero
     * charges never burn.
     */
    private static final int BURN_PER_CHARGE = 15;
    /**
     * Speed added per burning tick along the heading. From rest, one charge (15 ticks) reaches 1.8
     * blocks a tick, and cruise takes about 21 ticks.
     */
    private static final double ACCEL = 0.12;
    private static final double CRUISE = 2.5;
    /**
     * About 5.7 degrees a tick, so a full reversal takes about 32 ticks.
     */
    private static final double TURN_RATE = 0.1;
    /** Flight ticks before guidance steers, so the rocket leaves the mount along the stack first. */
    private static final int GUIDANCE_DELAY = 10;
    /** Ticks of flight before the payload is released wherever the rocket is. */
    private static final int MAX_LIFE = 1200;

    /** The stack's block state ids ("Stack"), synched so that clients draw the rocket. */
    private static final EntityDataAccessor<CompoundTag> STACK =
            SynchedEntityData.defineId(RocketEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /**
     * Zero leaves the rocket coasting from its first tick.
     */
    private int propellantCount;
    @Nullable
    private Vec3 heading;
    private ItemStack fuze = ItemStack.EMPTY;
    private ItemStack tracer = ItemStack.EMPTY;
    private boolean autoApogee;
    @Nullable
    private BlockPos guidanceTarget;
    /**
     * Holds copies in an unmodifiable list; release() spawns one projectile per entry.
     */
    private List<ItemStack> payloadContents = List.of();
    /**
     * Counts from 1 on the first tick and is saved, so a reloaded rocket keeps its burn and
     * guidance phase.
     */
    private int flightTicks;

    public RocketEntity(EntityType<? extends RocketEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The fuze and tracer are copied, so later changes to the caller's stacks do not reach the
     * rocket.
     */
    public void configureForCannon(List<BlockState> stackBlocks, int propellantCount, Vec3 direction,
                                   ItemStack fuze, ItemStack tracer, boolean autoApogee) {
        this.setStackBlocks(stackBlocks);
        this.propellantCount = propellantCount;
        this.heading = direction.normalize();
        this.fuze = fuze.copy();
        this.tracer = tracer.copy();
        this.autoApogee = autoApogee;
    }

    public void setGuidanceTarget(@Nullable BlockPos target) {
        this.guidanceTarget = target;
    }

    public void setPayloadContents(List<ItemStack> contents) {
        // Copies each stack, so the caller's list and items can change afterwards without
        // affecting the payload.
        this.payloadContents = contents.stream().map(ItemStack::copy).toList();
    }

    /** The stack's blocks from its foot to its tip. */
    public List<BlockState> getStackBlocks() {
        List<BlockState> stack = new ArrayList<>();
        // The stack is read from the synched tag, so clients see the same blocks as the server.
        for (int id : this.entityData.get(STACK).getIntArray("Stack")) stack.add(Block.stateById(id));
        return stack;
    }

    /**
     * A new tag is set each time, which is what makes the synched data send it.
     */
    private void setStackBlocks(List<BlockState> stack) {
        CompoundTag tag = new CompoundTag();
        tag.putIntArray("Stack", stack.stream().mapToInt(Block::getId).toArray());
        this.entityData.set(STACK, tag);
    }

    private boolean isBurning() {
        // Uses <=, so N charges burn for exactly N * 15 ticks, counted from tick 1.
        return this.flightTicks <= this.propellantCount * BURN_PER_CHARGE;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STACK, new CompoundTag());
    }

    @Override
    public void tick() {
        super.tick();
        // Incremented first, so the launch sound, guidance delay and burn all count the first tick
        // as 1.
        this.flightTicks++;
        // Null on clients: they move the rocket locally but never release it; the server's discard
        // ends it there.
        ServerLevel server = this.level() instanceof ServerLevel sl ? sl : null;
        Vec3 v = this.getDeltaMovement();
        if (this.heading == null) this.heading = v.lengthSqr() > 1.0e-6 ? v.normalize() : new Vec3(0, 1, 0);
        if (server != null && this.flightTicks == 1) {
            server.playSound(null, this.getX(), this.getY(), this.getZ(), CBCESSoundEvents.ROCKET_LAUNCH.get(),
                    SoundSource.NEUTRAL, 2.0f, 1.0f);
        }

        // Below this speed the velocity has no usable direction, so guidance waits.
        if (this.guidanceTarget != null && this.flightTicks > GUIDANCE_DELAY && v.lengthSqr() > 1.0e-6) {
            Vec3 toTarget = Vec3.atCenterOf(this.guidanceTarget).subtract(this.position());
            // At the target's centre there is no direction to turn toward.
            if (toTarget.lengthSqr() > 1.0e-6) {
                // Only the direction changes; the speed is kept.
                v = turnToward(v.normalize(), toTarget.normalize(), TURN_RATE).scale(v.length());
                this.heading = v.normalize();
            }
        }
        // Read once, so the apogee check below uses the same phase as the thrust.
        boolean burning = this.isBurning();
        if (burning) {
            v = v.add(this.heading.scale(ACCEL));
            // Capped before the pull below, which never lengthens v, so the speed stays at or
            // under CRUISE.
            if (v.length() > CRUISE) v = v.scale(CRUISE / v.length());
            // The motor holds the nose: the velocity is pulled onto the heading.
            v = v.scale(0.9).add(this.heading.scale(v.length() * 0.1));
        } else {
            // Coasting: 0.8% drag and 0.05 blocks a tick of gravity, every tick.
            v = v.scale(0.992).add(0.0, -0.05, 0.0);
        }
        this.setDeltaMovement(v);

        // Tested along the new velocity before moving. On a hit the rocket does not step to the
        // impact point; it releases from where it is.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            if (server != null) this.release(server);
            return;
        }
        // The top of the arc: the motor is out and the rocket no longer climbs.
        if (server != null && this.autoApogee && !burning && v.y <= 0.0) {
            this.release(server);
            return;
        }
        // Moved by position alone, so only the hit test above stops it.
        this.setPos(this.position().add(v));
        this.updateRotation();
        // 1200 ticks is one minute at 20 ticks a second; a rocket that falls 16 blocks below the
        // world floor is released there.
        if (server != null && (this.flightTicks > MAX_LIFE || this.getY() < this.level().getMinBuildHeight() - 16)) {
            this.release(server);
        }
    }

    /** Turns unit vector {@code from} toward unit vector {@code to} by at most {@code max} radians. */
    private static Vec3 turnToward(Vec3 from, Vec3 to, double max) {
        // Clamped because rounding can push the dot product past ±1, where acos gives NaN.
        double cos = Mth.clamp(from.dot(to), -1.0, 1.0);
        // Within reach, the result snaps exactly onto the target direction.
        if (Math.acos(cos) <= max) return to;
        // The part of to that is at right angles to from; it sets the plane of the turn.
        Vec3 perp = to.subtract(from.scale(cos));
        // Straight behind: any side will do.
        if (perp.lengthSqr() < 1.0e-9) perp = Math.abs(from.y) < 0.9 ? from.cross(new Vec3(0, 1, 0)) : from.cross(new Vec3(1, 0, 0));
        // Rotates by exactly max in that plane. With max 0.1 this is from*0.995 + side*0.0998.
        return from.scale(Math.cos(max)).add(perp.normalize().scale(Math.sin(max))).normalize();
    }

    /** Spawns the payload where the rocket is, moving on as the rocket moved, and ends the flight. */
    private void release(ServerLevel level) {
        // Guards against a second release, which would spawn the payload twice.
        if (this.isRemoved()) return;
        Vec3 at = this.position();
        Vec3 v = this.getDeltaMovement();
        // The payload is the first projectile block above the launcher, as the mount collected it.
        for (BlockState state : this.getStackBlocks()) {
            // Only the first such block counts: the base is skipped and the loop stops after one
            // payload.
            if (!(state.getBlock() instanceof ProjectileBlock<?> block) || block instanceof RocketBaseBlock) continue;
            if (block instanceof ClusterShellBlock cluster) cluster.burst(level, at, v, this.getOwner());
            this.launch(level, block, state, at, v);
            break;
        }
        // Loaded shells spawn at the same point and velocity, whatever the payload block was.
        for (ItemStack shell : this.payloadContents) {
            if (shell.getItem() instanceof BlockItem item && item.getBlock() instanceof ProjectileBlock<?> block) {
                this.launch(level, block, block.defaultBlockState(), at, v);
            }
        }
        this.discard();
    }

    private void launch(ServerLevel level, ProjectileBlock<?> block, BlockState state, Vec3 at, Vec3 v) {
        // Holders and cluster shells have no projectile of their own.
        AbstractBigCannonProjectile projectile = block.getProjectile(level, List.of(new StructureBlockInfo(BlockPos.containing(at), state, null)));
        if (projectile == null) return;
        // Only fuzed projectiles take the fuze; every projectile gets the tracer and owner.
        if (projectile instanceof FuzedBigCannonProjectile fuzed) fuzed.setFuze(this.fuze);
        projectile.setTracer(this.tracer);
        projectile.setOwner(this.getOwner());
        projectile.setPos(at.x, at.y, at.z);
        projectile.setDeltaMovement(v);
        level.addFreshEntity(projectile);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putIntArray("Stack", this.entityData.get(STACK).getIntArray("Stack"));
        tag.putInt("Propellant", this.propellantCount);
        tag.putInt("FlightTicks", this.flightTicks);
        // Left out when absent; loading then leaves heading null for tick() to derive.
        if (this.heading != null) {
            tag.putDouble("HX", this.heading.x);
            tag.putDouble("HY", this.heading.y);
            tag.putDouble("HZ", this.heading.z);
        }
        if (!this.fuze.isEmpty()) tag.put("Fuze", this.fuze.save(this.level().registryAccess()));
        if (!this.tracer.isEmpty()) tag.put("Tracer", this.tracer.save(this.level().registryAccess()));
        tag.putBoolean("AutoApogee", this.autoApogee);
        if (this.guidanceTarget != null) tag.put("Target", NbtUtils.writeBlockPos(this.guidanceTarget));
        ListTag payload = new ListTag();
        for (ItemStack shell : this.payloadContents) payload.add(shell.save(this.level().registryAccess()));
        tag.put("Payload", payload);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        CompoundTag stack = new CompoundTag();
        stack.putIntArray("Stack", tag.getIntArray("Stack"));
        this.entityData.set(STACK, stack);
        this.propellantCount = tag.getInt("Propellant");
        this.flightTicks = tag.getInt("FlightTicks");
        // HX alone decides whether a heading was saved.
        this.heading = tag.contains("HX") ? new Vec3(tag.getDouble("HX"), tag.getDouble("HY"), tag.getDouble("HZ")) : null;
        this.fuze = tag.contains("Fuze") ? ItemStack.parseOptional(this.level().registryAccess(), tag.getCompound("Fuze")) : ItemStack.EMPTY;
        this.tracer = tag.contains("Tracer") ? ItemStack.parseOptional(this.level().registryAccess(), tag.getCompound("Tracer")) : ItemStack.EMPTY;
        this.autoApogee = tag.getBoolean("AutoApogee");
        this.guidanceTarget = NbtUtils.readBlockPos(tag, "Target").orElse(null);
        List<ItemStack> payload = new ArrayList<>();
        for (Tag t : tag.getList("Payload", Tag.TAG_COMPOUND)) payload.add(ItemStack.parseOptional(this.level().registryAccess(), (CompoundTag) t));
        // Kept unmodifiable, the same as setPayloadContents() leaves it.
        this.payloadContents = List.copyOf(payload);
    }
}
