package com.example.cbcenhancedshells.shells;

import com.example.cbcenhancedshells.CBCESSoundEvents;
import com.example.cbcenhancedshells.network.SmallBlastPayload;
import com.example.cbcenhancedshells.rack.ClusterBombletEntity;
import com.example.cbcenhancedshells.rack.MissileFamily;
import com.example.cbcenhancedshells.rack.MissileSpec;
import com.example.cbcenhancedshells.rack.MissileWarheads;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

/**
 * A cluster shell: a rocket payload that bursts into bomblets, as many and as strong as a cluster
 * missile of the same tier. Its presence in a rocket stack makes the rocket release at the top of
 * its arc, so the bomblets spread on the way down.
 */
public class ClusterShellBlock extends ProjectileBlock<AbstractBigCannonProjectile> {
    private final MissileSpec spec;

    public ClusterShellBlock(Properties properties, int tier) {
        super(properties);
        // The tier picks the bomblet count, power and blast size from MissileSpec.
        this.spec = new MissileSpec(MissileFamily.CLUSTER, tier);
    }

    /** The burst is the payload; there is no shell projectile. */
    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, List<StructureBlockInfo> blocks) {
        // With no projectile, the rocket's launch() does nothing for this block; burst() is the
        // whole effect.
        return null;
    }

    /** Scatters the bomblets from {@code at}, flung on along {@code velocity} and fanned around it. */
    public void burst(ServerLevel level, Vec3 at, Vec3 velocity, @Nullable Entity owner) {
        // A count of zero still plays the sound and effect.
        int n = this.spec.bomblets();
        for (int i = 0; i < n; i++) {
            // Slot i of n plus up to 0.6 of a slot of jitter, so the bomblets ring the burst
            // without bunching. With n = 8, each slot is 45 degrees and the jitter at most 27.
            double a = (i + level.random.nextDouble() * 0.6) / n * Math.PI * 2.0;
            // Sideways speed from 0.12 to 0.37; the square root spreads the bomblets evenly over
            // the disc rather than crowding its centre.
            double r = 0.12 + 0.25 * Math.sqrt(level.random.nextDouble());
            // Keeps 55% of the carrier's velocity, with up to ±0.05 vertical jitter.
            Vec3 vel = velocity.scale(0.55).add(Math.cos(a) * r, (level.random.nextDouble() - 0.5) * 0.1, Math.sin(a) * r);
            ClusterBombletEntity.spawn(level, at, vel, this.spec.bombletPower(), this.spec.tier(), owner);
        }
        // One sound and one effect per burst, not per bomblet.
        level.playSound(null, at.x, at.y, at.z, CBCESSoundEvents.MISSILE_EXPLOSION_SMALL, SoundSource.NEUTRAL, 1.5f, 1.7f);
        MissileWarheads.fx(level, at, SmallBlastPayload.KIND_AIRBURST, this.spec.blastScale());
    }
}
