package com.example.cbcenhancedshells.rocket;

import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

/**
 * The optional launcher at the foot of a rocket stack. It is a projectile block so that it loads
 * like munitions, but it carries no projectile of its own and is never taken as the payload.
 */
public class RocketBaseBlock extends ProjectileBlock<AbstractBigCannonProjectile> {
    public RocketBaseBlock(Properties properties) {
        super(properties);
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, List<StructureBlockInfo> blocks) {
        // Null means this block carries no projectile, so it is never taken as the payload of a
        // rocket stack.
        return null;
    }
}
