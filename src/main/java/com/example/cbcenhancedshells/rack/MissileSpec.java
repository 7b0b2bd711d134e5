package com.example.cbcenhancedshells.rack;

import com.example.cbcenhancedshells.CBCESCommonConfig;

import net.minecraft.util.Mth;

/**
 * Per-family, per-tier numbers for one missile stack: its airframe
 * ({@link #burnTicks()}, {@link #cruise()}, {@link #accel()}) and its warhead
 * (blast power, fire, fragments, seeker and {@link #bomblets() bomblet} values).
 * Tiers are clamped to 1..5 and scale every value.
 */
public record MissileSpec(MissileFamily family, int tier) {

    public MissileSpec {
        // The compact constructor clamps every instance, so tierIndex() is always 0..4 and no
        // formula below sees an out-of-range tier.
        tier = Mth.clamp(tier, 1, MissileFamily.TIERS);
    }

    /** Lookup by family ordinal + tier (tier is clamped). */
    public static MissileSpec of(int familyOrdinal, int tier) {
        return new MissileSpec(MissileFamily.byOrdinal(familyOrdinal), tier);
    }

    private int tierIndex() {
        return tier - 1; // 0..4
    }

    /** Configured base explosion power every warhead scales from. */
    private static float explosionPower() {
        return CBCESCommonConfig.rackExplosionPower();
    }

    // --- airframe -------------------------------------------------------------

    /** Burn time in ticks. */
    public int burnTicks() {
        return switch (family) {
            case HEAVY -> 24;
            // ANTI_AIR burns longest and grows per tier: tier 1 = 60, tier 5 = 100 ticks; HEAVY
            // has a fixed 24 at every tier.
            case ANTI_AIR -> 60 + 10 * tierIndex();
            default -> 30 + 3 * tierIndex();
        };
    }

    /** Peak cruise speed (blocks/tick). */
    public double cruise() {
        return switch (family) {
            case HEAVY -> 1.7 + 0.1 * tierIndex();
            case ANTI_AIR -> 2.6 + 0.2 * tierIndex();
            default -> 2.4 + 0.15 * tierIndex();
        };
    }

    /**
     * Acceleration depends only on family; tier does not change it.
     */
    public double accel() {
        return switch (family) {
            case HEAVY -> 0.12;
            case ANTI_AIR -> 0.25;
            default -> 0.2;
        };
    }

    // --- warhead --------------------------------------------------------------

    /** Main warhead explosion power, scaled from {@link #explosionPower()}. */
    public float power() {
        float p = explosionPower();
        return switch (family) {
            case HE -> p * (1.0F + 0.25F * tierIndex());
            case HEAVY -> p * (2.2F + 0.45F * tierIndex());
            case INCENDIARY -> p * 0.6F * (1.0F + 0.1F * tierIndex());
            case FRAGMENTATION -> p * 0.5F * (1.0F + 0.1F * tierIndex());
            // Zero power makes MissileWarheads.blast return early, so a cluster missile's own
            // impact causes no explosion.
            case CLUSTER -> 0.0F; // submunitions carry all the blast
            case ANTI_AIR -> p * (0.78F + 0.14F * tierIndex());
        };
    }

    /** Burn radius (incendiary). */
    public float fireRadius() {
        return 3.5F + 0.6F * tierIndex();
    }

    /** Seeded fire count (incendiary). */
    public int fires() {
        return 22 + 6 * tierIndex();
    }

    /** Fragmentation pellet count. */
    public int fragments() {
        // ANTI_AIR uses a smaller volley: tier 5 gives 32 pellets against 64 for other families.
        return family == MissileFamily.ANTI_AIR ? 16 + 4 * tierIndex() : 32 + 8 * tierIndex();
    }

    /** Fragmentation pellet damage. */
    public float fragmentDamage() {
        return family == MissileFamily.ANTI_AIR ? 5.0F + tierIndex() : 4.5F + tierIndex();
    }

    /** Fragmentation pellet reach (blocks). */
    public double fragmentReach() {
        return family == MissileFamily.ANTI_AIR ? 6.0 + tierIndex() : 11.0 + 2 * tierIndex();
    }

    /** ANTI_AIR: seeker range (blocks). */
    public double seekerRange() {
        return 48.0 + 16.0 * tierIndex();
    }

    /** ANTI_AIR: max pursuit turn rate while locked. */
    public double turnRate() {
        return 4.0 + tierIndex();
    }

    /** ANTI_AIR: fuze proximity radius (blocks) — bigger on higher tiers. */
    public double proximity() {
        return 1.8 + 0.25 * tierIndex();
    }

    /** Bomblets per cluster: tier 1 = 6 → tier 5 = 18. */
    public int bomblets() {
        return 6 + 3 * tierIndex();
    }

    /** Explosion power of one bomblet blast. */
    public float bombletPower() {
        // Tier 1 = 0.55 × base power, tier 5 ≈ 0.882 × base power.
        return explosionPower() * (0.55F + 0.083F * tierIndex());
    }

    /** Per-tier VFX scale of one bomblet blast (0.5 → 0.66). */
    public static float bombletBlastScale(int tier) {
        // Static and given a raw tier, so it clamps itself; tier 5 gives 0.5 + 0.04 × 4 = 0.66.
        return 0.5F + 0.04F * (Mth.clamp(tier, 1, MissileFamily.TIERS) - 1);
    }

    /** Client VFX scale of launch/impact blasts (tier ramp, family kick). */
    public float blastScale() {
        return switch (family) {
            case HEAVY -> 2.2F + 0.2F * tierIndex();
            case ANTI_AIR -> 0.8F + 0.08F * tierIndex();
            case HE -> 1.0F + 0.1F * tierIndex();
            case INCENDIARY, FRAGMENTATION -> 1.0F + 0.08F * tierIndex();
            case CLUSTER -> 0.4F;
        };
    }

    /** "I".."V"; anything above 4 is "V". */
    public static String roman(int tier) {
        // Only 1..4 have their own numeral; 0, negatives and anything above 4 all fall to "V".
        return switch (tier) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> "V";
        };
    }
}
