package com.example.cbcenhancedshells.rocket;

import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

// SKELETON: to be completed (issue 8).
public class RocketBaseBlock extends ProjectileBlock<AbstractBigCannonProjectile> {
    public RocketBaseBlock(Properties properties) {
        super(properties);
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, List<StructureBlockInfo> blocks) {
        return null;
    }
}
