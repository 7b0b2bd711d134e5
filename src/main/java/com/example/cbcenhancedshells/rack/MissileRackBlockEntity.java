package com.example.cbcenhancedshells.rack;

import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The rack head's sixteen tubes, one missile each (slot = tube, see {@link RackGeometry}). A heavy
 * missile sits in the anchor slot of its quadrant and keeps the other three tubes of it empty.
 */
public class MissileRackBlockEntity extends BlockEntity {

	/**
	 * How far past the plate a missile starts, in blocks: clear of the face even for the 0.7-block
	 * box of a heavy missile, so it does not strike its own rack.
	 */
	private static final double MOUTH_OUT = 0.4;

	/**
	 * One missile per tube; a heavy missile still takes a single slot, its anchor.
	 */
	private final ItemStackHandler inventory = new ItemStackHandler(RackGeometry.SLOTS) {
		@Override
		public int getSlotLimit(int slot) {
			return 1;
		}

		@Override
		protected void onContentsChanged(int slot) {
			// Marks the data for saving before clients are told about the change.
			setChanged();
			// Clients draw the tubes from their own copy, so they are sent the new contents.
			if (level != null)
				level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
		}
	};

	/** What automation, the arm and hand loading see: insert-only, following the loading rules. */
	private final IItemHandler automation = new IItemHandler() {
		@Override
		public int getSlots() {
			return RackGeometry.SLOTS;
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			return inventory.getStackInSlot(slot);
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			// The asked slot is ignored: missiles always go into the next free tube in fill
			// order, so the rack fills quadrant by quadrant whoever loads it.
			if (!(stack.getItem() instanceof SmallMissileItem missile))
				return stack;
			// A missile whose family spans more than one tube is placed as a heavy missile.
			int tube = freeTube(missile.family().tubes() > 1);
			// The returned stack is the remainder; if the stack comes back unchanged, no tube took
			// the missile.
			return tube < 0 ? stack : inventory.insertItem(tube, stack, simulate);
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			// Extraction is always refused, so automation can load missiles but never pull them
			// out.
			return ItemStack.EMPTY;
		}

		@Override
		public int getSlotLimit(int slot) {
			return 1;
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			// Only the item type is checked; whether a tube is free is decided in insertItem.
			return stack.getItem() instanceof SmallMissileItem;
		}
	};

	@Nullable
	private UUID owner;

	public MissileRackBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/** The tubes themselves, unrestricted; the mount fires from it. */
	public IItemHandler inventory() {
		return inventory;
	}

	public IItemHandler automation() {
		return automation;
	}

	/** Missiles loaded; a heavy one counts once. */
	public int count() {
		int n = 0;
		for (int slot = 0; slot < RackGeometry.SLOTS; slot++) {
			// A heavy missile occupies only its anchor slot, so it is counted once.
			if (!inventory.getStackInSlot(slot).isEmpty())
				n++;
		}
		return n;
	}

	@Nullable
	public UUID owner() {
		return owner;
	}

	void setOwner(UUID owner) {
		this.owner = owner;
		setChanged();
	}

	/**
	 * The first tube in fill order that takes a missile, or -1. A light missile needs an empty tube
	 * whose quadrant holds no heavy one; a heavy missile needs a whole empty quadrant and goes
	 * into its anchor.
	 */
	private int freeTube(boolean heavy) {
		for (int slot : RackGeometry.FILL_ORDER) {
			int anchor = RackGeometry.anchorOf(slot);
			// For a heavy missile, only anchor slots qualify. For a light missile, a quadrant with
			// a heavy missile in its anchor is skipped: its other tubes look empty but are taken.
			if (heavy ? slot == anchor && quadrantEmpty(anchor)
					: inventory.getStackInSlot(slot).isEmpty() && !isHeavy(inventory.getStackInSlot(anchor)))
				return slot;
		}
		return -1;
	}

	private boolean quadrantEmpty(int anchor) {
		for (int slot : RackGeometry.quadrant(anchor)) {
			if (!inventory.getStackInSlot(slot).isEmpty())
				return false;
		}
		return true;
	}

	private static boolean isHeavy(ItemStack stack) {
		return stack.getItem() instanceof SmallMissileItem m && m.family().tubes() > 1;
	}

	/**
	 * Launch the first loaded missile in fill order from its tube mouth and empty its tube.
	 * {@code localToWorld} maps a point relative to the head's centre, in the frame where the rack
	 * points along {@code axis}, into the world.
	 *
	 * @return false when no tube holds a missile
	 */
	public static boolean fireNext(ServerLevel level, IItemHandler inventory, Direction axis, Function<Vec3, Vec3> localToWorld, UUID owner) {
		// Missiles leave in the same fill order they were loaded in, one per call.
		for (int slot : RackGeometry.FILL_ORDER) {
			if (!(inventory.getStackInSlot(slot).getItem() instanceof SmallMissileItem missile))
				continue;
			Vec3 mouth = localToWorld.apply(RackGeometry.tubeMouth(axis, slot, missile.family().tubes() > 1, MOUTH_OUT));
			// The mapping may rotate and move, so the direction is the difference of two mapped points.
			Vec3 dir = localToWorld.apply(Vec3.atLowerCornerOf(axis.getNormal())).subtract(localToWorld.apply(Vec3.ZERO));
			SmallMissileEntity.launch(level, mouth, dir, missile.spec(), owner);
			// The tube is emptied only after the launch call; the method returns after firing a
			// single missile.
			inventory.extractItem(slot, 1, false);
			return true;
		}
		return false;
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		// The key must match the one read in loadAdditional.
		tag.put("Tubes", inventory.serializeNBT(registries));
		// No owner writes no tag, and loading then restores null.
		if (owner != null)
			tag.putUUID("Owner", owner);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// The update tag carries the tubes and owner, so a client copy can draw what is loaded.
		return saveWithoutMetadata(registries);
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// A missing "Tubes" tag reads as an empty compound.
		inventory.deserializeNBT(registries, tag.getCompound("Tubes"));
		// A save without an owner loads as an ownerless rack.
		owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
	}
}
