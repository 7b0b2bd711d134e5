package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.CBCESClientConfig;

import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Camera shake from detonations: a slow "trauma" that builds up and decays, plus short punches.
 * It moves the camera angles each frame, scaled by the shake intensity setting; off when camera
 * shake is disabled.
 */
@EventBusSubscriber(modid = "cbc_enhanced_shells", value = Dist.CLIENT)
public final class CameraShake {

    private static float trauma;
    private static float punch;
    private static int time;

    private CameraShake() {
    }

    /** Builds up lasting shake; capped at 1. */
    public static void add(float strength) {
        if (!CBCESClientConfig.cameraShake()) return;
        trauma = Math.min(1f, trauma + strength);
    }

    /** A sharp kick that dies out within a few ticks. */
    public static void punch(float strength) {
        if (!CBCESClientConfig.cameraShake()) return;
        punch = Math.min(1.5f, punch + strength);
    }

    static void tick() {
        time++;
        // Full trauma decays in 50 ticks.
        trauma = Math.max(0f, trauma - 0.02f);
        // A full punch of 1.5 falls under 0.01 after 15 ticks and then snaps to 0, so the punch
        // never decays forever.
        punch = punch < 0.01f ? 0f : punch * 0.7f;
    }

    static void clear() {
        trauma = 0f;
        punch = 0f;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Checked again here so that turning shake off stops it at once, even while trauma
        // remains.
        if (!CBCESClientConfig.cameraShake()) return;
        // Squared trauma keeps small shakes subtle and big ones violent.
        float k = (trauma * trauma + punch) * CBCESClientConfig.shakeIntensity();
        if (k <= 0f) return;
        // The partial tick smooths the motion between ticks. Each axis uses its own frequency and
        // phase, so the axes do not swing together.
        float t = time + (float) event.getPartialTick();
        event.setYaw(event.getYaw() + k * 4f * Mth.sin(t * 2.1f));
        event.setPitch(event.getPitch() + k * 3f * Mth.sin(t * 2.7f + 1.3f));
        event.setRoll(event.getRoll() + k * 2f * Mth.sin(t * 1.7f + 2.1f));
    }
}
