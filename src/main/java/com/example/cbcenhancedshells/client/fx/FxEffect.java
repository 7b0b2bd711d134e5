package com.example.cbcenhancedshells.client.fx;

import net.minecraft.util.RandomSource;

/**
 * A client-side effect with a fixed lifetime, owned by {@link ClientFx}: ticked once per client
 * tick and drawn every frame. The random source is seeded, so one detonation always lays out
 * the same way.
 */
public abstract class FxEffect {
    protected final double x, y, z;
    /** Lifetime in ticks; {@link #tick()} reports the effect finished once age passes it. */
    protected final int life;
    protected final RandomSource rng;
    protected int age;

    protected FxEffect(double x, double y, double z, int lifeTicks, long seed) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.life = lifeTicks;
        // The same seed gives the same sequence of draws, which is how a detonation always lays
        // out the same way.
        this.rng = RandomSource.create(seed);
    }

    /** Advances one tick; false once the effect has run its life. */
    public boolean tick() {
        // age is raised before onTick, so the first onTick sees age 1. The call that takes age to
        // life + 1 returns false.
        age++;
        onTick();
        return age <= life;
    }

    /** Per-tick hook for flashes, shakes and sounds timed to the effect's age. */
    protected void onTick() {}

    /** Age in ticks including the frame's partial tick, for smooth animation. */
    protected float t(FxContext ctx) {
        return age + ctx.partial;
    }

    public abstract void render(FxContext ctx);
}
