// Stand-in for Create Big Cannons' main class: only its custom-explosion entry point.
package rbasamoyai.createbigcannons;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

public final class CreateBigCannons {
    private CreateBigCannons() {}

    /** Runs an explosion that CBC built itself (server side). */
    public static void handleCustomExplosion(Level level, Explosion explosion) {
        if (level.isClientSide) return;
        explosion.explode();
        explosion.finalizeExplosion(true);
    }
}
