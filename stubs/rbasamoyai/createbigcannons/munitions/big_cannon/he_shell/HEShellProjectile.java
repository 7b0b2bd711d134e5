// Stand-in for CBC's HEShellProjectile: a high-explosive shell; it blasts where it detonates.
package rbasamoyai.createbigcannons.munitions.big_cannon.he_shell;

import net.minecraft.core.Position;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.ShellExplosion;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;

public class HEShellProjectile extends FuzedBigCannonProjectile {
    public HEShellProjectile(EntityType<? extends HEShellProjectile> type, Level level) { super(type, level); }

    @Override
    protected void detonate(Position position) {
        var power = getAllProperties().explosion();
        CreateBigCannons.handleCustomExplosion(level(), new ShellExplosion(level(), this, indirectArtilleryFire(false),
                position.x(), position.y(), position.z(), power.blockDamagePower(), power.entityDamagePower(),
                false, Explosion.BlockInteraction.DESTROY, true));
    }
}
