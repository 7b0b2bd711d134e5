/*
 * Declares the client-only visual settings for the mushroom cloud, screen, camera, sound and
 * optional effect features, and exposes them through static accessors. The static block defines
 * every value in three sections and then builds SPEC from them. Each accessor checks whether SPEC
 * is loaded: if it is, it returns the stored value, otherwise a hard-coded fallback equal to that
 * entry's default. The accessors can therefore be called at any time, including before the config
 * file has been read.
 */
package com.example.cbcenhancedshells;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side visual configuration for the nuclear mushroom cloud effects.
 * All values have safe fallbacks while the spec is not yet loaded (early init),
 * so nothing must depend on a loaded config.
 */
public final class CBCESClientConfig {
    /**
     * Built as the last step of the static block, so it holds every entry defined above it;
     * loaded() reads its load state.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Each handle is assigned exactly once in the static block and is read only through the
     * guarded accessors below, never directly.
     */
    private static final ModConfigSpec.BooleanValue FX_ENABLED;
    private static final ModConfigSpec.DoubleValue FX_QUALITY;
    private static final ModConfigSpec.IntValue FX_RENDER_DISTANCE;
    private static final ModConfigSpec.IntValue FX_MAX_CLOUDS;
    private static final ModConfigSpec.BooleanValue SCREEN_FLASH;
    private static final ModConfigSpec.DoubleValue FLASH_INTENSITY;
    private static final ModConfigSpec.BooleanValue HEAT_WASH;
    private static final ModConfigSpec.BooleanValue CAMERA_SHAKE;
    private static final ModConfigSpec.DoubleValue SHAKE_INTENSITY;
    private static final ModConfigSpec.BooleanValue BLAST_WIND;
    private static final ModConfigSpec.BooleanValue EXPLOSION_SOUNDS;
    private static final ModConfigSpec.DoubleValue SOUND_VOLUME;
    private static final ModConfigSpec.BooleanValue LIGHTNING;
    private static final ModConfigSpec.BooleanValue CLOUD_SHADOW;
    private static final ModConfigSpec.BooleanValue FALLOUT_ASH;
    private static final ModConfigSpec.BooleanValue SINGULARITY_LENSING;

    static {
        // push and pop nest the keys under named sections, which is why a plain key such as
        // "enabled" stays unambiguous. Every push is matched by a pop before build().
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Nuclear explosion visual effects (mushroom clouds of the Nuke / H-Bomb shells).").push("nuke_fx");
        FX_ENABLED = b.comment("Render the mushroom cloud effects at all.").define("enabled", true);
        // defineInRange takes the default first and then the bounds: here the default is 1.0, the
        // minimum 0.25 and the maximum 1.5.
        FX_QUALITY = b.comment(
                        "Detail multiplier for the clouds (billboard density). 0.25 = very light, 1.0 = default, 1.5 = maximum.",
                        "Also scaled by the vanilla Particles setting (All / Decreased / Minimal).")
                .defineInRange("quality", 1.0, 0.25, 1.5);
        FX_RENDER_DISTANCE = b.comment("Distance (blocks) beyond which a cloud is not rendered.")
                .defineInRange("renderDistance", 2000, 256, 4000);
        // Default 6, range 1 to 12; maxClouds() returns the same 6 until the spec is loaded.
        FX_MAX_CLOUDS = b.comment("Maximum number of clouds alive at once (the oldest is dropped).")
                .defineInRange("maxClouds", 6, 1, 12);
        b.pop();

        b.comment("Screen and camera effects.").push("immersion");
        SCREEN_FLASH = b.comment("Full-screen white flash at detonation. Disable if you are sensitive to flashing lights.")
                .define("screenFlash", true);
        FLASH_INTENSITY = b.comment("Peak opacity of the screen flash.").defineInRange("flashIntensity", 1.0, 0.0, 1.0);
        HEAT_WASH = b.comment("Orange thermal wash on the screen after the flash.").define("heatWash", true);
        CAMERA_SHAKE = b.comment("Camera shake when the shock front arrives.").define("cameraShake", true);
        SHAKE_INTENSITY = b.comment("Camera shake strength multiplier.").defineInRange("shakeIntensity", 1.0, 0.0, 2.0);
        BLAST_WIND = b.comment("The shock front pushes your player away from the blast.").define("blastWind", true);
        EXPLOSION_SOUNDS = b.comment("Play the detonation sound on the client with a distance-based delay (like real thunder).")
                .define("explosionSounds", true);
        SOUND_VOLUME = b.comment("Volume multiplier of the detonation sounds.").defineInRange("soundVolume", 1.0, 0.0, 2.0);
        b.pop();

        b.comment("Optional visual elements.").push("elements");
        LIGHTNING = b.comment("Lightning between the cloud and the ground.").define("lightning", true);
        CLOUD_SHADOW = b.comment("Shadow of the cloud cast on the ground.").define("cloudShadow", true);
        FALLOUT_ASH = b.comment("Ash keeps falling around the site for a few minutes after the cloud dissipates.")
                .define("falloutAsh", true);
        SINGULARITY_LENSING = b.comment(
                        "Singularity Shell: bend and swirl the whole view around the black hole (gravitational lensing) with chromatic aberration.",
                        "Off by default: the horizon, accretion disk and Einstein ring are drawn either way.")
                .define("singularityLensing", false);
        b.pop();

        SPEC = b.build();
    }

    private CBCESClientConfig() {}

    /**
     * Every accessor consults this guard so that no handle's get() is reached while the spec is
     * still unloaded.
     */
    private static boolean loaded() {
        return SPEC.isLoaded();
    }

    /**
     * A boolean whose default is true uses "!loaded() || value". Before loading the expression
     * short-circuits to true without reading the handle, and afterwards it returns the stored
     * value.
     */
    public static boolean enabled() { return !loaded() || FX_ENABLED.get(); }
    /**
     * Numeric accessors narrow the stored Double to float. Their fallbacks (1.0f, 2000, 6) copy
     * the define() defaults and must be changed together with them.
     */
    public static float quality() { return loaded() ? FX_QUALITY.get().floatValue() : 1.0f; }
    public static int renderDistance() { return loaded() ? FX_RENDER_DISTANCE.get() : 2000; }
    public static int maxClouds() { return loaded() ? FX_MAX_CLOUDS.get() : 6; }

    /**
     * The flash, heat-wash, shake, wind and sound toggles all follow the same default-true guard,
     * so before loading each of them reports enabled.
     */
    public static boolean screenFlash() { return !loaded() || SCREEN_FLASH.get(); }
    public static float flashIntensity() { return loaded() ? FLASH_INTENSITY.get().floatValue() : 1.0f; }
    public static boolean heatWash() { return !loaded() || HEAT_WASH.get(); }
    public static boolean cameraShake() { return !loaded() || CAMERA_SHAKE.get(); }
    public static float shakeIntensity() { return loaded() ? SHAKE_INTENSITY.get().floatValue() : 1.0f; }
    public static boolean blastWind() { return !loaded() || BLAST_WIND.get(); }
    public static boolean explosionSounds() { return !loaded() || EXPLOSION_SOUNDS.get(); }
    public static float soundVolume() { return loaded() ? SOUND_VOLUME.get().floatValue() : 1.0f; }

    public static boolean lightning() { return !loaded() || LIGHTNING.get(); }
    public static boolean cloudShadow() { return !loaded() || CLOUD_SHADOW.get(); }
    public static boolean falloutAsh() { return !loaded() || FALLOUT_ASH.get(); }
    /**
     * This is the only default-false toggle, so it uses "loaded() && value" and reports false
     * until the spec is loaded, matching its false default.
     */
    public static boolean singularityLensing() { return loaded() && SINGULARITY_LENSING.get(); }
}
