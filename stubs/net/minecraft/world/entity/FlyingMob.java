// Stand-in for Minecraft's FlyingMob: a mob that flies, with no gravity in its travel.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) { super(type, level); }

    @Override
    protected void travel() {
        Vec3 v = getDeltaMovement();
        move(v);
        setDeltaMovement(getDeltaMovement().scale(0.91));
    }
}
