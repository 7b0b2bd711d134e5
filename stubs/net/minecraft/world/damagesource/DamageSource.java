// Stand-in for Minecraft's DamageSource: the kind of a hurt and who caused it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    /**
     * The type is a plain string here; Minecraft holds a registered DamageType.
     */
    private final String type;
    @Nullable private final Entity direct;
    @Nullable private final Entity causing;

    public DamageSource(String type, @Nullable Entity direct, @Nullable Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public String type() { return type; }
    @Nullable public Entity getDirectEntity() { return direct; }
    @Nullable public Entity getEntity() { return causing; }

    @Override
    public String toString() { return "DamageSource(" + type + ")"; }
}
