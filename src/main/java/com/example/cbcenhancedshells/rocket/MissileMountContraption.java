package com.example.cbcenhancedshells.rocket;

import com.example.cbcenhancedshells.CBCESCommonConfig;
import com.example.cbcenhancedshells.CBCESContraptionTypes;
import com.example.cbcenhancedshells.CBCESEntityTypes;
import com.example.cbcenhancedshells.rack.MissileRackBlockEntity;
import com.example.cbcenhancedshells.rack.MissileRackHeadBlock;
import com.example.cbcenhancedshells.rack.MissileRackTubeBlock;
import com.example.cbcenhancedshells.shells.ClusterShellBlock;
import com.example.cbcenhancedshells.shells.ShellHolderBlockEntity;
import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.AssemblyException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannon_control.cannon_types.CBCCannonContraptionTypes;
import rbasamoyai.createbigcannons.cannon_control.cannon_types.ICannonContraptionType;
import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.PowderChargeBlock;

public class MissileMountContraption extends AbstractMountedCannonContraption {

	/**
	 * Upper limit on charges in a rocket stack. A stack needs at least one.
	 */
	public static final int MAX_PROPELLANT = 3;

	private int propellantCount = 0;
	private Direction stackDirection = Direction.UP;
	private boolean rack = false;
	private int salvoLeft = 0;
	private int salvoCooldown = 0;

	@Override
	public boolean assemble(Level level, BlockPos pos) throws AssemblyException {
		if (!this.collectRocketBlocks(level, pos)) return false;
		// The bounds are a cube around the anchor with a half-size of the block count + 1. This
		// covers a straight stack in any direction.
		this.bounds = new AABB(BlockPos.ZERO).inflate(this.blocks.size() + 1);
		this.startMoving(level);
		return !this.blocks.isEmpty();
	}

	/** Set the mount's facing before {@link #assemble} so the stack collects forward. */
	public void setMountFacing(Direction facing) { this.initialOrientation = facing; }

	private static AssemblyException noStack() {
		return new AssemblyException(Component.translatable("exception.cbc_enhanced_shells.missile_mount.noStack"));
	}
	private static AssemblyException tooMuchPropellant() {
		return new AssemblyException(Component.translatable("exception.cbc_enhanced_shells.missile_mount.tooMuchPropellant", MAX_PROPELLANT));
	}
	private static AssemblyException missingPayload() {
		return new AssemblyException(Component.translatable("exception.cbc_enhanced_shells.missile_mount.missingPayload"));
	}

	private boolean collectRocketBlocks(Level level, BlockPos pos) throws AssemblyException {
		// Directions tried in order: straight up, then the mount facing (NORTH when the mount
		// faces vertically), then its opposite.
		Direction barrel = this.initialOrientation.getAxis().isHorizontal() ? this.initialOrientation : Direction.NORTH;
		// The first direction that yields a complete stack wins. UP is always tried first.
		Direction[] tries = { Direction.UP, barrel, barrel.getOpposite() };
		// Launch rack: a tube block or its head — collect the contiguous tube column from its head.
		BlockState at = level.getBlockState(pos);
		boolean onRack = at.getBlock() instanceof MissileRackTubeBlock || at.getBlock() instanceof MissileRackHeadBlock;
		List<StructureTemplate.StructureBlockInfo> rackCollected = onRack ? this.collectRack(level, pos) : null;
		if (rackCollected != null) {
			// collectRack adds the blocks from the base toward the head, so the last entry is
			// always the head and carries the FACING that sets the salvo axis.
			Direction salvoAxis = rackCollected.get(rackCollected.size() - 1).state().getValue(MissileRackHeadBlock.FACING);
			this.rack = true;
			this.stackDirection = salvoAxis;
			this.anchor = pos;
			// startPos is the rack base relative to the anchor. rackHeadLocal() relies on the head
			// being exactly 3 blocks from it along stackDirection.
			this.startPos = rackCollected.get(0).pos().subtract(pos);
			this.frontExtensionLength = rackCollected.size() - 1;
			this.backExtensionLength = 0;
			HolderLookup.Provider lookup = level.registryAccess();
			for (StructureTemplate.StructureBlockInfo info : rackCollected) {
				BlockPos localPos = info.pos().subtract(pos);
				this.getBlocks().put(localPos, new StructureTemplate.StructureBlockInfo(localPos, info.state(), info.nbt()));
				if (info.nbt() != null) {
					BlockEntity blockEntity = BlockEntity.loadStatic(localPos, info.state(), info.nbt(), lookup);
					if (blockEntity != null) this.presentBlockEntities.put(localPos, blockEntity);
				}
			}
			return true;
		}
		// A rack block that does not form a rack is rejected outright and is never read as a
		// rocket stack.
		if (onRack) // on a rack block, but the rack is not fully formed
			throw new AssemblyException(Component.translatable("exception.cbc_enhanced_shells.missile_mount.rackIncomplete"));
		for (Direction dir : tries) {
			List<StructureTemplate.StructureBlockInfo> collected = this.tryCollect(level, pos, dir);
			if (collected == null) continue;
			this.stackDirection = dir;
			this.anchor = pos;
			this.startPos = BlockPos.ZERO;
			this.frontExtensionLength = collected.size() - 1;
			this.backExtensionLength = 0;
			HolderLookup.Provider lookup = level.registryAccess();
			for (StructureTemplate.StructureBlockInfo info : collected) {
				BlockPos localPos = info.pos().subtract(pos);
				this.getBlocks().put(localPos, new StructureTemplate.StructureBlockInfo(localPos, info.state(), info.nbt()));
				if (info.nbt() != null) {
					BlockEntity blockEntity = BlockEntity.loadStatic(localPos, info.state(), info.nbt(), lookup);
					if (blockEntity != null) this.presentBlockEntities.put(localPos, blockEntity);
				}
			}
			return true;
		}
		throw noStack();
	}

	/**
	 * If {@code pos} is a launch rack or part of one (a tube from which it can be found along the
	 * salvo axis), validate it and collect the whole column. Returns null for anything that isn't
	 * a formed rack or part of one.
	 */
	private List<StructureTemplate.StructureBlockInfo> collectRack(Level level, BlockPos pos) {
		BlockState at = level.getBlockState(pos);
		BlockPos headPos = null;
		if (at.getBlock() instanceof MissileRackHeadBlock) {
			headPos = pos;
		} else if (at.getBlock() instanceof MissileRackTubeBlock) {
			// Searches every direction for up to 3 blocks. A head counts only if it faces the
			// direction of travel, meaning the tube lies behind it. The walk in a direction stops
			// at the first block that is neither a head nor a tube.
			for (Direction d : Direction.values()) {
				for (int k = 1; k <= 3; k++) {
					BlockState s = level.getBlockState(pos.relative(d, k));
					if (s.getBlock() instanceof MissileRackHeadBlock && s.getValue(MissileRackHeadBlock.FACING) == d) {
						headPos = pos.relative(d, k);
						break;
					}
					if (!(s.getBlock() instanceof MissileRackTubeBlock)) break;
				}
				if (headPos != null) break;
			}
		}
		if (headPos == null) return null;
		BlockState headState = level.getBlockState(headPos);
		Direction salvoAxis = headState.getValue(MissileRackHeadBlock.FACING);
		if (!MissileRackHeadBlock.isFormed(level, headPos, salvoAxis)) return null; // incomplete — a plain block
		// Re-align the tubes and mark the head as formed if it isn't yet.
		MissileRackHeadBlock.alignTubes(level, headPos, salvoAxis);
		if (!headState.getValue(MissileRackHeadBlock.FORMED)) {
			// Flag 3 notifies neighbours and sends the change to clients.
			level.setBlock(headPos, headState.setValue(MissileRackHeadBlock.FORMED, true), 3);
		}
		List<StructureTemplate.StructureBlockInfo> collected = new ArrayList<>();
		// A formed rack is always four blocks in a line: the head plus the three positions behind
		// it along the salvo axis.
		BlockPos base = headPos.relative(salvoAxis.getOpposite(), 3);
		for (int k = 0; k <= 3; k++) {
			BlockPos p = base.relative(salvoAxis, k);
			collected.add(new StructureTemplate.StructureBlockInfo(p, level.getBlockState(p), getBlockEntityNBT(level, p)));
		}
		return collected;
	}

	/** Local (anchor-relative) position of the rack head. Nonsense when {@link #rack} is false. */
	private BlockPos rackHeadLocal() {
		return this.startPos.relative(this.stackDirection, 3);
	}

	/** The mounted rack's head block entity, or null when this mount is not carrying one. */
	@Nullable
	public MissileRackBlockEntity mountedRack() {
		// Yields null for non-rack mounts, and also when the head position holds no rack block
		// entity.
		return this.rack && this.presentBlockEntities.get(this.rackHeadLocal()) instanceof MissileRackBlockEntity be ? be : null;
	}

	/**
	 * Push the head's current block-entity state into the contraption's block info and sync it
	 * to the clients. Server side only.
	 */
	public void syncRack(AbstractContraptionEntity entity) {
		BlockPos local = this.rackHeadLocal();
		StructureTemplate.StructureBlockInfo info = this.blocks.get(local);
		BlockEntity blockEntity = this.presentBlockEntities.get(local);
		// Block info and block entity must both exist. Clients return without syncing.
		if (info == null || blockEntity == null || entity.level().isClientSide) return;
		BigCannonBlock.writeAndSyncSingleBlockData(blockEntity, info, entity, this);
	}

	/**
	 * Tries to collect [optional launcher] + propellant stack + payload + [optional nose cone]
	 * starting from {@code pos} and walking in {@code dir}. Returns the block infos, or {@code null}
	 * if there is no propellant or no payload after it. Throws if the propellant count exceeds
	 * {@link #MAX_PROPELLANT}.
	 */
	private List<StructureTemplate.StructureBlockInfo> tryCollect(Level level, BlockPos pos, Direction dir) throws AssemblyException {
		List<StructureTemplate.StructureBlockInfo> collected = new ArrayList<>();

		BlockPos cursor = pos;
		// Optional launcher block (RocketBaseBlock).
		if (level.getBlockState(cursor).getBlock() instanceof RocketBaseBlock) {
			collected.add(new StructureTemplate.StructureBlockInfo(cursor, level.getBlockState(cursor), getBlockEntityNBT(level, cursor)));
			cursor = cursor.relative(dir);
		}
		// Propellant count = at least 1; cap at MAX_PROPELLANT.
		int propellants = 0;
		while (level.getBlockState(cursor).getBlock() instanceof PowderChargeBlock) {
			// The check runs before adding the block, so exactly MAX_PROPELLANT charges are
			// accepted and one more throws. The throw ends the whole search, so the remaining
			// directions are not tried.
			if (propellants >= MAX_PROPELLANT) throw tooMuchPropellant();
			collected.add(new StructureTemplate.StructureBlockInfo(cursor, level.getBlockState(cursor), getBlockEntityNBT(level, cursor)));
			propellants++;
			cursor = cursor.relative(dir);
		}
		// Returning null rather than throwing lets collectRocketBlocks try the next direction.
		if (propellants == 0) return null; // not a rocket stack from this pos
		// Payload = any ProjectileBlock other than our own RocketBaseBlock, so a launcher block
		// isn't taken as the payload.
		BlockState payloadState = level.getBlockState(cursor);
		if (!(payloadState.getBlock() instanceof ProjectileBlock) || payloadState.getBlock() instanceof RocketBaseBlock) {
			return null;
		}
		collected.add(new StructureTemplate.StructureBlockInfo(cursor, payloadState, getBlockEntityNBT(level, cursor)));
		cursor = cursor.relative(dir);
		// Optional nose cone directly attached to the payload.
		BlockState noseState = level.getBlockState(cursor);
		if (noseState.getBlock() instanceof RocketNoseConeBlock) {
			collected.add(new StructureTemplate.StructureBlockInfo(cursor, noseState, getBlockEntityNBT(level, cursor)));
		}
		// propellantCount is set only on success, so a failed direction never leaves a partial
		// count behind.
		this.propellantCount = propellants;
		return collected;
	}

	@Override
	public void onRedstoneUpdate(ServerLevel level, PitchOrientedContraptionEntity entity, boolean emptyPower, int dialPower, ControlPitchContraption oce) {
		// Fires only when emptyPower is set and the dial power is positive.
		if (!emptyPower || dialPower <= 0) return;
		this.fireShot(level, entity);
	}

	public void fireShot(ServerLevel level, PitchOrientedContraptionEntity entity) {
		if (this.blocks.isEmpty()) return;
		if (this.rack) {
			// A rack salvo: queue its loaded missiles, fired one at a time in tickStorage.
			// Re-firing mid-salvo does nothing.
			if (this.salvoLeft == 0 && this.presentBlockEntities.get(this.rackHeadLocal()) instanceof MissileRackBlockEntity be) {
				// The salvo size is the rack's loaded count at the moment of firing. A count of 0
				// queues nothing.
				this.salvoLeft = be.count();
				this.salvoCooldown = 0;
			}
			return;
		}

		// Walk the stack from startPos in the stored stackDirection to recover per-segment BlockStates
		// and positions, and to know the tail tip for the direction.
		List<BlockState> stackBlocks = new ArrayList<>();
		List<BlockPos> stackLocals = new ArrayList<>();
		BlockPos cursor = this.startPos;
		// The walk stops at the first missing position, so only the contiguous column from
		// startPos is launched. For plain stacks startPos is ZERO, the anchor itself.
		while (this.blocks.containsKey(cursor)) {
			stackBlocks.add(this.blocks.get(cursor).state());
			stackLocals.add(cursor);
			cursor = cursor.relative(this.stackDirection);
		}
		if (stackBlocks.isEmpty()) return;

		// Harvest fuze, tracer, loaded shells and guidance target from the stack's block entities.
		// If a cluster body is in the stack, enable auto-apogee on the entity.
		ItemStack fuze = ItemStack.EMPTY;
		ItemStack tracer = ItemStack.EMPTY;
		List<ItemStack> payloadContents = List.of();
		BlockPos guidanceTarget = null;
		boolean autoApogee = false;
		for (BlockPos local : stackLocals) {
			BlockEntity be = this.presentBlockEntities.get(local);
			BlockState bs = this.blocks.get(local).state();
			// If several blocks carry a fuze, tracer or shell list, the last one along the stack
			// wins.
			if (bs.getBlock() instanceof ClusterShellBlock) autoApogee = true;
			if (be instanceof FuzedBlockEntity fuzed) {
				if (fuzed.hasFuze()) fuze = fuzed.getFuze().copy();
				// A tracer is carried only if one is in slot 0.
				ItemStack tracerStack = fuzed.getItem(0);
				if (!tracerStack.isEmpty()) tracer = tracerStack.copy();
			}
			// A loaded shell holder hands its shells to the rocket.
			if (be instanceof ShellHolderBlockEntity holder) payloadContents = holder.getLoadedShells();
			// A guided nose cone's target is the rocket's guidance target.
			if (be instanceof GuidedNoseConeBlockEntity nc && nc.getTarget() != null) guidanceTarget = nc.getTarget();
		}

		Vec3 startGlobal = entity.toGlobalVector(Vec3.atCenterOf(this.startPos), 0.0f);
		// The tail point sits (size - 1) blocks along the stack, but never less than 1, so a
		// one-block stack still gives a non-zero vector to normalize. For example, a 4-block stack
		// measures from startPos to startPos + 3.
		Vec3 tailGlobal = entity.toGlobalVector(Vec3.atCenterOf(this.startPos.relative(this.stackDirection, Math.max(1, stackBlocks.size() - 1))), 0.0f);
		Vec3 direction = tailGlobal.subtract(startGlobal).normalize();

		RocketEntity rocket = CBCESEntityTypes.ROCKET.get().create(level);
		if (rocket == null) return;
		rocket.configureForCannon(stackBlocks, this.propellantCount, direction, fuze, tracer, autoApogee);
		rocket.setGuidanceTarget(guidanceTarget);
		rocket.setPayloadContents(payloadContents);
		// The rocket is placed half a block below the centre of the start block.
		rocket.setPos(startGlobal.x, startGlobal.y - 0.5, startGlobal.z);
		rocket.setDeltaMovement(direction);
		level.addFreshEntity(rocket);

		// The stack is cleared first, so disassembly does not place the launched blocks back in
		// the world.
		this.blocks.clear();
		this.presentBlockEntities.clear();
		ControlPitchContraption controller = entity.getController();
		if (controller != null) controller.disassemble();
		else entity.disassemble();
	}

	@Override
	public void tickStorage(AbstractContraptionEntity entity) {
		super.tickStorage(entity);
		// A launch rack fires its queued missiles one at a time, a configured interval apart.
		if (!this.rack || this.salvoLeft <= 0 || !(entity.level() instanceof ServerLevel level)) return;
		// salvoCooldown starts at 0 when a salvo is queued, so the first decrement takes it to -1
		// and the first missile fires on the very next tick. Each later missile then waits the
		// configured interval.
		if (--this.salvoCooldown > 0) return;
		this.salvoCooldown = CBCESCommonConfig.rackSalvoInterval();
		BlockPos local = this.rackHeadLocal();
		// If the head block entity is gone, the rest of the queued salvo is dropped.
		if (!(this.presentBlockEntities.get(local) instanceof MissileRackBlockEntity be)) {
			this.salvoLeft = 0;
			return;
		}
		Vec3 headLocal = Vec3.atCenterOf(local);
		boolean fired = MissileRackBlockEntity.fireNext(level, be.inventory(), this.stackDirection,
				p -> entity.toGlobalVector(headLocal.add(p), 0.0f), be.owner());
		// When no tube could fire, the salvo ends early instead of retrying every interval.
		if (!fired) {
			this.salvoLeft = 0;
			return;
		}
		// A tube fired — push the head's updated inventory into the block info.
		this.syncRack(entity);
		this.salvoLeft--;
	}

	@Override
	public float maximumDepression(ControlPitchContraption oce) { return 90.0f; }
	@Override
	public float maximumElevation(ControlPitchContraption oce) { return 90.0f; }
	/**
	 * Each block adds 4 to the stress weight. A 4-block stack weighs 16.
	 */
	@Override
	public float getWeightForStress() { return this.blocks.size() * 4.0f; }
	@Override
	public Vec3 getInteractionVec(PitchOrientedContraptionEntity poce) {
		return poce.toGlobalVector(Vec3.atCenterOf(this.startPos), 1.0f);
	}
	@Override
	public ICannonContraptionType getCannonType() { return CBCCannonContraptionTypes.BIG_CANNON; }
	@Override
	public ContraptionType getType() { return CBCESContraptionTypes.MISSILE_MOUNT.value(); }

	@Override
	public CompoundTag writeNBT(HolderLookup.Provider lookup, boolean spawnPacket) {
		// salvoCooldown is not saved. After a reload, a pending salvo resumes with its next shot
		// on the first tick.
		CompoundTag tag = super.writeNBT(lookup, spawnPacket);
		tag.putInt("PropellantCount", this.propellantCount);
		tag.putInt("StackDirection", this.stackDirection.get3DDataValue());
		tag.putBoolean("Rack", this.rack);
		tag.putInt("SalvoLeft", this.salvoLeft);
		return tag;
	}

	@Override
	public void readNBT(Level level, CompoundTag tag, boolean clientPacket) {
		super.readNBT(level, tag, clientPacket);
		this.propellantCount = tag.getInt("PropellantCount");
		// Tags without StackDirection fall back to UP, the same as a new contraption.
		this.stackDirection = tag.contains("StackDirection")
				? Direction.from3DDataValue(tag.getInt("StackDirection"))
				: Direction.UP;
		this.rack = tag.getBoolean("Rack");
		this.salvoLeft = tag.getInt("SalvoLeft");
	}
}
