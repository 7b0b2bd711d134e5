/*
 * Holds one white flash and one warm heat tint as static state and draws each as a full-screen
 * fill over the GUI. trigger and triggerHeat set a strength and a tick count, tick counts both
 * down once per tick and zeroes a strength when its count runs out, and onRenderGui fades each by
 * its remaining ticks less the partial tick. clear resets both when leaving a world.
 */
package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.CBCESClientConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** Brief screen flash and residual heat tint triggered by shell detonations. */
@EventBusSubscriber(modid = "cbc_enhanced_shells", value = Dist.CLIENT)
public final class ScreenFlash {

    /** Fade-out length in ticks. */
    private static final int FADE_TICKS = 32;

    private static float intensity;
    private static int ticks;
    private static float heatIntensity;
    private static int heatTicks;
    private static int heatTotal;

    private ScreenFlash() {
    }

    /**
     * Trigger or reinforce a flash, using the strongest still-fading
     * one rather than replacing it mid-fade.
     */
    public static void trigger(float strength) {
        if (!CBCESClientConfig.screenFlash()) return;
        strength *= CBCESClientConfig.flashIntensity();
        if (strength <= 0.01f) return;
        // Current faded strength. With intensity 0.8 and 16 of 32 ticks left this is 0.4, so a new
        // 0.3 trigger keeps 0.4 but restarts the full fade.
        float remaining = intensity * (ticks / (float) FADE_TICKS);
        intensity = Math.max(remaining, Math.min(1f, strength));
        ticks = FADE_TICKS;
    }

    /**
     * Trigger or reinforce a warm residual-heat screen tint; disabled
     * by the heat wash client setting.
     */
    public static void triggerHeat(float strength, int durationTicks) {
        if (strength <= 0.01f || !CBCESClientConfig.heatWash()) return;
        // heatTotal is 0 before the first heat trigger, so the guard avoids dividing by zero.
        float remaining = heatIntensity * (heatTotal > 0 ? heatTicks / (float) heatTotal : 0f);
        heatIntensity = Math.max(remaining, Math.min(1f, strength));
        // The duration is kept in heatTotal so the fade fraction stays right; 10 ticks is the
        // minimum.
        heatTicks = heatTotal = Math.max(10, durationTicks);
    }

    static void tick() {
        if (ticks > 0) ticks--;
        if (ticks == 0) intensity = 0f;
        if (heatTicks > 0) heatTicks--;
        if (heatTicks == 0) heatIntensity = 0f;
    }

    /** Drop any immediate/residual flash state when leaving a world. */
    static void clear() {
        ticks = 0;
        intensity = 0f;
        heatTicks = 0;
        heatIntensity = 0f;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        boolean flash = ticks > 0 && intensity > 0f;
        boolean heat = heatTicks > 0 && heatIntensity > 0f;
        if (!flash && !heat) return;

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        GuiGraphics g = event.getGuiGraphics();
        if (heat) {
            // Quadratic fade, capped at 0.42 alpha; at full strength with half the time left, a is
            // 0.105, which gives alpha 27.
            float t = Mth.clamp((heatTicks - partial) / heatTotal, 0f, 1f);
            float a = Math.min(0.42f, heatIntensity * 0.42f) * t * t;
            int alpha = Mth.clamp(Math.round(a * 255f), 0, 255);
            // Alpha goes into the top byte of the ARGB fill colour.
            if (alpha > 0) g.fill(0, 0, g.guiWidth(), g.guiHeight(), (alpha << 24) | 0xFF8C28);
        }
        // Drawn after the heat tint, so the flash lies on top.
        if (flash) {
            // smoothstep fade, partial-tick eased
            float t = Mth.clamp((ticks - partial) / FADE_TICKS, 0f, 1f);
            // Smoothstep: at t 0.5 the alpha is half the intensity.
            float a = intensity * t * t * (3f - 2f * t);
            int alpha = Mth.clamp(Math.round(a * 255f), 0, 255);
            if (alpha > 0) g.fill(0, 0, g.guiWidth(), g.guiHeight(), (alpha << 24) | 0xFFFAEB);
        }
    }
}
