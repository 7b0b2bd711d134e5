/*
 * Declares the shared settings for the nuclear thermal pulse (terrain scorch and entity fire) and
 * for the small-missile rack, grouped into two config sections. The static block defines every
 * entry and then builds SPEC from them. Each static accessor returns the stored value once SPEC is
 * loaded and a hard-coded copy of that entry's default before then. The accessors are therefore
 * safe to call during early initialisation.
 */
package com.example.cbcenhancedshells;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common configuration for thermal pulses and the missile rack.
 * All accessors fall back to the defaults while the spec is not yet loaded.
 */
public final class CBCESCommonConfig {
    public static final ModConfigSpec SPEC;

    // Thermal pulse of nuclear detonations (entities + terrain scorch)
    private static final ModConfigSpec.BooleanValue SCORCH_ENABLED;
    /**
     * Each handle is set once in the static block and is read only through the loaded()-guarded
     * accessors below.
     */
    private static final ModConfigSpec.DoubleValue SCORCH_RADIUS;
    private static final ModConfigSpec.IntValue SCORCH_MAX_RADIUS;
    private static final ModConfigSpec.BooleanValue SCORCH_LEAVES;
    private static final ModConfigSpec.BooleanValue SCORCH_SNOW;
    private static final ModConfigSpec.DoubleValue FIRE_CHANCE;
    private static final ModConfigSpec.IntValue SCORCH_COLUMNS_PER_TICK;
    private static final ModConfigSpec.BooleanValue ENTITY_FIRE;
    private static final ModConfigSpec.DoubleValue ENTITY_RADIUS;

    // Missile Rack (small missiles)
    private static final ModConfigSpec.BooleanValue RACK_BLOCK_DAMAGE;
    private static final ModConfigSpec.DoubleValue RACK_POWER;
    private static final ModConfigSpec.IntValue RACK_INTERVAL;

    static {
        // Entries are grouped under the "thermal_pulse" and "missile_rack" sections by push/pop
        // pairs; SPEC is built only after both sections are closed.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment(
                "Thermal pulse of nuclear detonations: scorched grass, burnt leaves, melted snow, fires.",
                "Claimed chunks (FTB Chunks) are never modified.")
                .push("thermal_pulse");
        SCORCH_ENABLED = b.comment("Apply the thermal pulse to the terrain.").define("enabled", true);
        // Default 1.6, allowed range 0.0 to 4.0. Using the comment text's own figure of a 60-block
        // cloud radius, 1.6 works out to 96 blocks, which is below the 140-block default cap
        // defined next.
        SCORCH_RADIUS = b.comment("Scorch radius as a multiple of the visual cloud radius (Nuke Mk.I cloud radius = 60 blocks).")
                .defineInRange("radiusMultiplier", 1.6, 0.0, 4.0);
        SCORCH_MAX_RADIUS = b.comment("Hard cap of the scorch radius in blocks (keeps H-bombs from processing a million columns).")
                .defineInRange("maxRadius", 140, 16, 400);
        SCORCH_LEAVES = b.comment("Burn away the top layer of leaves near ground zero.").define("burnLeaves", true);
        SCORCH_SNOW = b.comment("Melt snow layers, snow blocks and ice near ground zero.").define("meltSnow", true);
        // The range tops out at 0.5, so the configured chance can never exceed one fire per two
        // columns.
        FIRE_CHANCE = b.comment("Chance per scorched column to start a fire (only where fire can normally exist). 0 disables fires.")
                .defineInRange("fireChance", 0.015, 0.0, 0.5);
        // Default 600 with a range of 50 to 5000; columnsPerTick() returns 600 until the spec is
        // loaded.
        SCORCH_COLUMNS_PER_TICK = b.comment("Terrain columns processed per server tick (spreads the work over several seconds).")
                .defineInRange("columnsPerTick", 600, 50, 5000);
        ENTITY_FIRE = b.comment("The thermal pulse sets living entities on fire and throws them away from the blast.")
                .define("entityThermalPulse", true);
        ENTITY_RADIUS = b.comment("Radius of the entity thermal pulse as a multiple of the visual cloud radius.")
                .defineInRange("entityRadiusMultiplier", 1.2, 0.0, 4.0);
        b.pop();

        b.comment("Missile Rack: small missiles (HE / incendiary / fragmentation). Claimed chunks are never modified.")
                .push("missile_rack");
        RACK_BLOCK_DAMAGE = b.comment("Small missiles break blocks.").define("blockDamage", true);
        RACK_POWER = b.comment("Explosion power of a small HE missile (TNT = 4). Incendiary and fragmentation scale from it.")
                .defineInRange("explosionPower", 1.8, 0.0, 8.0);
        RACK_INTERVAL = b.comment("Ticks between two missiles of a salvo.").defineInRange("salvoInterval", 3, 1, 40);
        b.pop();

        SPEC = b.build();
    }

    private CBCESCommonConfig() {}

    /** True once the config spec has been loaded. */
    private static boolean loaded() {
        // Each accessor consults this so that no handle's get() is reached while the spec is still
        // unloaded.
        return SPEC.isLoaded();
    }

    /**
     * Booleans whose default is true use "!loaded() || value", so before loading they report true
     * without reading the handle.
     */
    public static boolean scorchEnabled() { return !loaded() || SCORCH_ENABLED.get(); }
    /**
     * Doubles are narrowed to float, and each fallback literal (1.6f, 140, 0.015f, 600, 1.2f)
     * repeats its define() default, so a changed default must also be changed here.
     */
    public static float scorchRadiusMultiplier() { return loaded() ? SCORCH_RADIUS.get().floatValue() : 1.6f; }
    public static int scorchMaxRadius() { return loaded() ? SCORCH_MAX_RADIUS.get() : 140; }
    public static boolean burnLeaves() { return !loaded() || SCORCH_LEAVES.get(); }
    public static boolean meltSnow() { return !loaded() || SCORCH_SNOW.get(); }
    public static float fireChance() { return loaded() ? FIRE_CHANCE.get().floatValue() : 0.015f; }
    public static int columnsPerTick() { return loaded() ? SCORCH_COLUMNS_PER_TICK.get() : 600; }
    public static boolean entityThermalPulse() { return !loaded() || ENTITY_FIRE.get(); }
    public static float entityRadiusMultiplier() { return loaded() ? ENTITY_RADIUS.get().floatValue() : 1.2f; }

    public static boolean rackBlockDamage() { return !loaded() || RACK_BLOCK_DAMAGE.get(); }
    public static float rackExplosionPower() { return loaded() ? RACK_POWER.get().floatValue() : 1.8f; }
    /**
     * Default 3 ticks, range 1 to 40, so this never returns zero or a negative interval.
     */
    public static int rackSalvoInterval() { return loaded() ? RACK_INTERVAL.get() : 3; }
}
