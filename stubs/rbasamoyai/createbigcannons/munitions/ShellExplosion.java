// Stand-in for CBC's ShellExplosion: a shell's blast, block power and entity power apart.
package rbasamoyai.createbigcannons.munitions;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

public class ShellExplosion extends Explosion {
    public ShellExplosion(Level level, Entity source, DamageSource damageSource, double x, double y, double z,
                          float blockPower, float entityPower, boolean fire, BlockInteraction interaction, boolean largeParticles) {
        super(level, source, damageSource, x, y, z, blockPower, entityPower, fire, interaction);
    }
}
