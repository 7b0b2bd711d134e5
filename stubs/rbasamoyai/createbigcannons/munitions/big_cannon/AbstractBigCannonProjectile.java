// Stand-in for CBC's AbstractBigCannonProjectile: a shell in flight under gravity and drag that
// hits blocks and entities on its path.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.core.Position;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public abstract class AbstractBigCannonProjectile extends Projectile {
    private ItemStack tracer = ItemStack.EMPTY;

    protected AbstractBigCannonProjectile(EntityType<? extends AbstractBigCannonProjectile> type, Level level) { super(type, level); }

    public void setTracer(ItemStack tracer) { this.tracer = tracer.copy(); }

    public DamageSource indirectArtilleryFire(boolean bypassArmor) {
        return new DamageSource("createbigcannons:shrapnel", this, getOwner());
    }

    /** Called where the shell strikes. */
    protected abstract void onImpact(Position at);

    @Override
    public void tick() {
        super.tick();
        // Drag and gravity are fixed here at 0.99 and 0.05 per tick, whereas CBC takes them from
        // each munition's ballistic properties.
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0, -0.05, 0));
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        // Any hit ends the flight here, with none of the block penetration CBC gives its
        // projectiles.
        if (hit.getType() != HitResult.Type.MISS) {
            setPos(hit.getLocation());
            if (!level().isClientSide) onImpact(hit.getLocation());
            discard();
            return;
        }
        setPos(position().add(getDeltaMovement()));
        updateRotation();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!tracer.isEmpty()) tag.put("Tracer", tracer.save(level().registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        tracer = tag.contains("Tracer") ? ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Tracer")) : ItemStack.EMPTY;
    }
}
