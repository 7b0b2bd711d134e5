// Stand-in for CBC's FuzedBigCannonProjectile: a shell that carries a fuze and detonates on impact.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.core.Position;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.munitions.config.AllShellProperties;
import rbasamoyai.createbigcannons.munitions.config.MunitionPropertiesHandler;

public abstract class FuzedBigCannonProjectile extends AbstractBigCannonProjectile {
    private ItemStack fuze = ItemStack.EMPTY;

    protected FuzedBigCannonProjectile(EntityType<? extends FuzedBigCannonProjectile> type, Level level) { super(type, level); }

    public void setFuze(ItemStack fuze) { this.fuze = fuze.copy(); }
    public ItemStack getFuze() { return fuze; }

    public AllShellProperties getAllProperties() { return MunitionPropertiesHandler.getProperties(getType()); }

    protected abstract void detonate(Position position);

    /**
     * Every impact detonates the shell here, whatever the fuze item is, whereas in CBC the fuze
     * decides when the shell goes off.
     */
    @Override
    protected void onImpact(Position at) { detonate(at); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!fuze.isEmpty()) tag.put("Fuze", fuze.save(level().registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        fuze = tag.contains("Fuze") ? ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Fuze")) : ItemStack.EMPTY;
    }
}
