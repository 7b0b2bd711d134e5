// Stand-in for Create's AbstractContraptionEntity: the entity that carries a contraption; it
// ticks the contraption's storage and maps contraption-local points to the world.
package com.simibubi.create.content.contraptions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {
    protected Contraption contraption;

    protected AbstractContraptionEntity(EntityType<?> type, Level level) { super(type, level); }

    public Contraption getContraption() { return contraption; }

    public abstract Vec3 toGlobalVector(Vec3 localVec, float partialTicks);

    /** Puts the blocks back into the world and removes the entity. */
    public void disassemble() {
        if (isRemoved()) return;
        if (!level().isClientSide) contraption.addBlocksToWorld(level());
        discard();
    }

    @Override
    public void tick() {
        super.tick();
        if (contraption != null) contraption.tickStorage(this);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (contraption != null) tag.put("Contraption", contraption.writeNBT(level().registryAccess(), false));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Contraption")) contraption = Contraption.fromNBT(level(), tag.getCompound("Contraption"), false);
    }
}
