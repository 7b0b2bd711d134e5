package com.example.cbcenhancedshells.rocket;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

// SKELETON: to be completed (issue 8).
public class RocketEntity extends Projectile {
    public RocketEntity(EntityType<? extends RocketEntity> type, Level level) {
        super(type, level);
    }

    public void configureForCannon(List<BlockState> stackBlocks, int propellantCount, Vec3 direction,
                                   ItemStack fuze, ItemStack tracer, boolean autoApogee) {}

    public void setGuidanceTarget(BlockPos target) {}

    public void setPayloadContents(List<ItemStack> contents) {}

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
}
