package com.example.cbcenhancedshells.rack;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;

// SKELETON: to be completed (issue 6).
public class MissileRackBlockEntity extends BlockEntity {
	public MissileRackBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	public IItemHandler inventory() {
		return null;
	}

	public IItemHandler automation() {
		return null;
	}

	public int count() {
		return 0;
	}

	public UUID owner() {
		return null;
	}

	public static boolean fireNext(ServerLevel level, IItemHandler inventory, Direction axis, Function<Vec3, Vec3> localToWorld, UUID owner) {
		return false;
	}
}
