// Stand-in for Minecraft's DamageSources: the damage sources of a level.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource magic() { return new DamageSource("magic", null, null); }
    public DamageSource onFire() { return new DamageSource("on_fire", null, null); }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource("explosion", direct, causing);
    }
}
