// Stand-in for Minecraft's Projectile: an entity with an owner that hits what it flies into.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    @Nullable private UUID ownerId;
    @Nullable private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(@Nullable Entity owner) {
        cachedOwner = owner;
        ownerId = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerId != null) {
            for (Entity e : level().getAllEntities()) if (e.getUUID().equals(ownerId)) return cachedOwner = e;
        }
        return null;
    }

    protected boolean canHitEntity(Entity target) {
        return !target.isSpectator() && target.isAlive() && target.isPickable() && target != getOwner();
    }

    /** Turns yaw and pitch toward the direction of motion. */
    protected void updateRotation() {
        // Sets the angles outright, while Minecraft eases each one from its previous value.
        Vec3 v = getDeltaMovement();
        double h = v.horizontalDistance();
        setXRot((float) (Mth.atan2(v.y, h) * 57.2957763671875));
        setYRot((float) (Mth.atan2(v.x, v.z) * 57.2957763671875));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerId != null) tag.putUUID("Owner", ownerId);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner");
    }
}
