package com.example.cbcenhancedshells;

/**
 * The four nuclear detonations: the cloud size that the mushroom cloud draws and the thermal
 * pulse scales its radii by, and the cloud's timings in ticks. NukeFxPayload sends the ordinal,
 * so new profiles go at the end.
 */
public enum NukeFxProfile {
    /**
     * Order runs smallest to largest: MushroomCloudEffect uses the ordinal as a size step for its
     * puff and bolt counts, and lowers the sound pitch by 0.1 for each step.
     */
    NUKE_MK1(60f, 40, 200, 900),
    NUKE_MK2(85f, 50, 240, 1100),
    H_BOMB_MINI(120f, 60, 300, 1400),
    H_BOMB(220f, 80, 400, 2000);

    /** Cap radius of the grown cloud, in blocks. */
    public final float cloudRadius;
    /** Ticks the fireball glows. */
    public final int fireballTicks;
    /** Ticks the cap takes to rise to its full height. */
    public final int riseTicks;
    /** Ticks from detonation until the cloud has faded away. */
    public final int lifeTicks;

    NukeFxProfile(float cloudRadius, int fireballTicks, int riseTicks, int lifeTicks) {
        this.cloudRadius = cloudRadius;
        this.fireballTicks = fireballTicks;
        this.riseTicks = riseTicks;
        this.lifeTicks = lifeTicks;
    }
}
