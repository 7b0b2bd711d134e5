package com.example.cbcenhancedshells.shells;

import net.minecraft.core.Position;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;

// SKELETON: to be completed (issue 5).
public class NukeShellProjectile extends HEShellProjectile {
    public NukeShellProjectile(EntityType<? extends HEShellProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void detonate(Position position) {}
}
