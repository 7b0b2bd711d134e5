/*
 * Draws the client-side visuals and sound of a disintegration blast, timed by normalised age tn
 * against the DISINT_CHARGE and DISINT_WAVE_END thresholds. First comes a charge phase of
 * flickering arcs, then a front that expands over terrain with a glowing curtain, rising cubes,
 * pillar glows and drifting motes. Terrain heights are sampled once into a polar grid, and all
 * random cube and mote parameters are drawn in the constructor, so render only evaluates them
 * against time. onTick adds screen flash and camera shake at the charge moment and once when the
 * front reaches the player, while soundVolume and soundPitch shape the loop started at
 * construction.
 */
package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.CBCESSoundEvents;
import com.example.cbcenhancedshells.ShaderShellSpec;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class DisintegrationFieldEffect extends ShaderShellFx {

    /**
     * Passed to the base constructor and reused by renderMotes, which stretches its fade-out to tn
     * = 1 + AFTER_TICKS / lifeF.
     */
    private static final int AFTER_TICKS = 120;

    private final float R;
    private final float durSec;
    private final int cracks;

    /**
     * The grid holds NR rings by NA angles, indexed i * NA + j, with ring spacing gridMax / (NR -
     * 1).
     */
    private static final int NR = 24, NA = 96;
    private final float[] grid = new float[NR * NA];
    /**
     * Extends sampling to 1.1 * R so lookups slightly past the radius still hit real samples;
     * anything farther clamps to the outer ring.
     */
    private final float gridMax;

    private final int nVox;
    /**
     * Parallel per-cube arrays: angle, radius, start delay in seconds, rise height, half-size and
     * spin rate.
     */
    private final float[] vA, vR, vDelay, vRise, vSize, vSpin;

    private final int nMote;
    private final float[] mA, mR, mPhase;

    /**
     * Latch so the front-passing shake and flash fire at most once.
     */
    private boolean frontPassed = false;

    public DisintegrationFieldEffect(double x, double y, double z, int tier) {
        super(x, y, z, ShaderShellSpec.DISINTEGRATION, tier, AFTER_TICKS);
        R = ShaderShellSpec.disintRadius(tier);
        durSec = ShaderShellSpec.durationSeconds(ShaderShellSpec.DISINTEGRATION, tier);
        cracks = ShaderShellSpec.disintCracks(tier);

        // Maps tier 1 to 0 and tier 5 to 1; tier 3 gives 0.5, so cr = 0.55 and cg = 0.85.
        float tb = (tier - 1) / 4.0f;
        cr = Mth.lerp(tb, 0.35f, 0.75f);
        cg = Mth.lerp(tb, 0.80f, 0.90f);
        cb = 1.0f;

        gridMax = R * 1.1f;
        for (int i = 0; i < NR; i++) {
            float rr = gridMax * i / (NR - 1);
            for (int j = 0; j < NA; j++) {
                float a = Mth.TWO_PI * j / NA;
                // Heights are read once here, so terrain changes after spawn are not reflected in
                // any layer.
                grid[i * NA + j] = groundY(ox + Mth.cos(a) * rr, oz + Mth.sin(a) * rr, gy);
            }
        }

        nVox = 320 + 90 * tier;
        vA = new float[nVox];
        vR = new float[nVox];
        vDelay = new float[nVox];
        vRise = new float[nVox];
        vSize = new float[nVox];
        vSpin = new float[nVox];
        for (int i = 0; i < nVox; i++) {
            // Even indices are snapped onto crack spokes and odd indices stay scattered, so any
            // prefix of the arrays keeps roughly half on cracks.
            boolean onCrack = (i & 1) == 0;
            float a = rng.nextFloat() * Mth.TWO_PI;
            if (onCrack) {
                // Rounds to the nearest of the cracks spokes, plus up to ±0.025 rad of jitter;
                // with 6 cracks, a = 1.2 gives 1.2 / 2π * 6 ≈ 1.15, which rounds to 1, so a ≈ π/3.
                a = Math.round(a / Mth.TWO_PI * cracks) * Mth.TWO_PI / cracks
                        + (rng.nextFloat() - 0.5f) * 0.05f;
            }
            vA[i] = a;
            // The square root of a uniform value spreads points evenly by area across the disc,
            // and the 0.05 floor keeps cubes off the exact centre.
            vR[i] = R * (0.05f + 0.95f * Mth.sqrt(rng.nextFloat()));
            vDelay[i] = rng.nextFloat() * 0.9f;
            vRise[i] = 3.0f + rng.nextFloat() * (5.0f + tier * 2.0f);
            // The product of two uniform values skews half-sizes toward 0.25, with 0.55 as the
            // upper bound.
            vSize[i] = 0.25f + rng.nextFloat() * rng.nextFloat() * 0.30f;
            vSpin[i] = (rng.nextFloat() - 0.5f) * 0.4f;
        }

        nMote = 120 + 30 * tier;
        mA = new float[nMote];
        mR = new float[nMote];
        mPhase = new float[nMote];
        for (int i = 0; i < nMote; i++) {
            mA[i] = rng.nextFloat() * Mth.TWO_PI;
            mR[i] = R * Mth.sqrt(rng.nextFloat());
            mPhase[i] = rng.nextFloat();
        }

        // The loop starts only if the player is within 400 at construction; a player who
        // approaches later never hears it.
        if (playerDist < 400) {
            FxLoopSound.start(CBCESSoundEvents.VORTEX_TORNADO.get(), this);
        }
    }

    // Terrain height looked up from the polar grid sampled at construction.
    private float ground(float rr, float a) {
        // Picks the nearest ring, clamped so radii beyond gridMax reuse the outermost ring.
        int i = Mth.clamp(Math.round(rr / gridMax * (NR - 1)), 0, NR - 1);
        float fa = a / Mth.TWO_PI;
        // Wraps any angle into [0, 1) of a turn; rounding up to NA folds back to 0. For example, a
        // = -π/2 gives 0.75 of a turn, which is column 72.
        int j = Math.floorMod(Math.round((fa - Mth.floor(fa)) * NA), NA);
        return grid[i * NA + j];
    }

    // Normalised time at which the expanding front reaches distance d.
    private float passTime(float d) {
        // Inverts the ease-out x = 1 − 2^(−8k), mapped over 0.77 of normalised time after the
        // charge; the 0.999 cap and the 1e-4 floor keep the logarithm finite. At d = R/2, k ≈
        // 0.124, so the result is DISINT_CHARGE + 0.096.
        double x = Math.min(d / R, 0.999) * (1.0 - Math.pow(2.0, -8.0));
        double k = -Math.log(Math.max(1.0 - x, 1e-4)) / Math.log(2.0) / 8.0;
        return (float) (ShaderShellSpec.DISINT_CHARGE + k * 0.77f);
    }

    @Override
    protected void onTick() {
        // Distance-scaled strength over three radii; below 0.01 the charge flash is skipped
        // entirely.
        float f = falloff(R * 3.0f);
        float tn = age / lifeF;

        // Fires only on the one tick whose age equals the rounded charge tick.
        if (age == Math.round(lifeF * ShaderShellSpec.DISINT_CHARGE) && f > 0.01f) {
            ScreenFlash.trigger(0.6f * f);
            CameraShake.add(0.45f * f);
            CameraShake.punch(0.35f * f);
        }

        // Once the front has reached the player's distance, the latch is set; the extra jolt only
        // applies if the player stands inside R.
        if (!frontPassed && tn > ShaderShellSpec.DISINT_CHARGE
                && ShaderShellSpec.disintFrontAt(tn, tier) >= playerDist) {
            frontPassed = true;
            if (playerDist < R) {
                CameraShake.add(0.35f);
                ScreenFlash.trigger(0.25f);
            }
        }
    }

    @Override
    public float soundVolume() {
        float tn = age / lifeF;
        float charge = FxGeom.clamp01(tn / ShaderShellSpec.DISINT_CHARGE);
        // Base volume is 0.5 + 0.1 * tier (0.8 at tier 3); it ramps up linearly through the charge
        // and fades out over 0.10 of normalised time after DISINT_WAVE_END.
        return (0.5f + tier * 0.1f) * charge * (1.0f - FxGeom.clamp01((tn - ShaderShellSpec.DISINT_WAVE_END) / 0.10f));
    }

    @Override
    public float soundPitch() {
        float tn = age / lifeF;
        // Pitch climbs from 0.9 to 1.8 during the charge, then drops to 1.5.
        return tn < ShaderShellSpec.DISINT_CHARGE ? 0.9f + 0.9f * (tn / ShaderShellSpec.DISINT_CHARGE) : 1.5f;
    }

    @Override
    public void render(FxContext ctx) {
        float t = t(ctx);
        float tn = tn(t);

        // Culls beyond 1400 by comparing squared distances, which avoids a square root.
        if (ctx.distSq(ox, oy, oz) > 1400f * 1400f) {
            return;
        }

        // Floors detail at 0.35 so low quality still draws at least about a third of the cubes and
        // motes.
        final float detail = Math.max(0.35f, ctx.quality);
        final float front = tn > ShaderShellSpec.DISINT_CHARGE ? ShaderShellSpec.disintFrontAt(tn, tier) : 0.0f;

        // Runs 0.01 past the charge so it overlaps the curtain's 0.02 fade-in.
        if (tn < ShaderShellSpec.DISINT_CHARGE + 0.01f) renderCharge(ctx, t, tn);
        if (tn > ShaderShellSpec.DISINT_CHARGE && tn < ShaderShellSpec.DISINT_WAVE_END + 0.05f) {
            renderCurtain(ctx, t, tn, front);
            // The flat cracks are drawn only when the shader is off.
            if (!shaderOn()) renderFallbackCracks(ctx, t, tn, front);
        }
        if (tn > ShaderShellSpec.DISINT_CHARGE) {
            renderVoxels(ctx, t, tn, detail);
            renderPillarFeet(ctx, t, tn);
            renderMotes(ctx, t, tn, front, detail);
        }
    }

    private void renderCharge(FxContext ctx, float t, float tn) {
        VertexConsumer add = ctx.additive();
        VertexConsumer gl = ctx.glow();
        float k = FxGeom.clamp01(tn / ShaderShellSpec.DISINT_CHARGE);
        float coreR = (2.0f + tier * 0.6f) * (0.3f + 0.9f * k);

        if (!shaderOn()) {
            FxGeom.billboardTex(gl, ctx, ox, oy, oz, coreR * 4.0f, 0.0f,
                    cr, cg, cb, 0.8f, 0.0f, 0.25f);
            FxGeom.billboardTex(gl, ctx, ox, oy, oz, coreR * 1.5f, 0.0f,
                    1, 1, 1, 0.9f, 0.25f, 0.5f);
        }

        // The frame index changes every 2 units of t, so the hashed arcs reshuffle at that rate
        // but stay stable between changes.
        int frame = (int) (t / 2.0f);
        int arcs = 4 + tier * 2;
        for (int i = 0; i < arcs; i++) {
            float h = hash(frame * 13 + i, 1.0f);
            // The skip threshold rises from 0.35 to 0.85 as the charge fills, so more arcs appear
            // over time.
            if (h > 0.35f + 0.5f * k) continue;
            float a = hash(frame * 13 + i, 2.0f) * Mth.TWO_PI;
            float reach = coreR * (3.0f + 6.0f * hash(frame * 13 + i, 3.0f)) + 4.0f;
            float ex = ox + Mth.cos(a) * reach, ez = oz + Mth.sin(a) * reach;
            float ey = ground(reach, a) + 0.2f;
            float px = ox, py = oy, pz = oz;
            int segs = 8;
            for (int s = 1; s <= segs; s++) {
                float u = s / (float) segs;
                // Jitter is tent-shaped: zero at both ends and peaking at 0.18 * reach at the
                // midpoint.
                float j = (1.0f - Math.abs(u - 0.5f) * 2.0f) * reach * 0.18f;
                float nx = Mth.lerp(u, ox, ex) + (hash(frame * 31 + i * 7 + s, 4.0f) - 0.5f) * j;
                float ny = Mth.lerp(u, oy, ey) + (hash(frame * 31 + i * 7 + s, 5.0f) - 0.5f) * j;
                float nz = Mth.lerp(u, oz, ez) + (hash(frame * 31 + i * 7 + s, 6.0f) - 0.5f) * j;
                // Snaps the last point exactly onto the grounded endpoint so the arc lands where
                // the glow is drawn.
                if (s == segs) { nx = ex; ny = ey; nz = ez; }
                // A thin white core is drawn first, then a wider tinted halo along the same
                // segment.
                FxGeom.ribbon(add, ctx, px, py, pz, nx, ny, nz,
                        0.12f, 0.12f, 1, 1, 1, 0.9f, 0.9f);
                FxGeom.ribbon(add, ctx, px, py, pz, nx, ny, nz,
                        0.5f, 0.5f, cr, cg, cb, 0.3f, 0.3f);
                px = nx; py = ny; pz = nz;
            }
            FxGeom.billboardTex(gl, ctx, ex, ey + 0.5f, ez, 2.5f, 0.0f,
                    cr, cg, cb, 0.6f, 0.0f, 0.25f);
        }
    }

    private void renderCurtain(FxContext ctx, float t, float tn, float front) {
        // Skipped until the front is at least 2 out, where the ring would be tiny.
        if (front < 2) return;
        VertexConsumer add = ctx.additive();
        // Fades in over 0.02 after the charge and fades out from DISINT_WAVE_END − 0.04 to
        // DISINT_WAVE_END + 0.04.
        float on = FxGeom.clamp01((tn - ShaderShellSpec.DISINT_CHARGE) / 0.02f)
                * (1.0f - FxGeom.clamp01((tn - ShaderShellSpec.DISINT_WAVE_END + 0.04f) / 0.08f));
        float h = 3.0f + tier * 1.2f;
        int segs = 128;
        Matrix4f m = ctx.matrix;
        for (int i = 0; i < segs; i++) {
            float a0 = Mth.TWO_PI * i / segs, a1 = Mth.TWO_PI * (i + 1) / segs;
            // Sinks the base 0.5 below the sampled height to hide gaps against the terrain.
            float g0 = ground(front, a0) - 0.5f, g1 = ground(front, a1) - 0.5f;
            float x0 = ox + Mth.cos(a0) * front, z0 = oz + Mth.sin(a0) * front;
            float x1 = ox + Mth.cos(a1) * front, z1 = oz + Mth.sin(a1) * front;
            // Flicker stays between 0.2 and 1.0 because the product of the two sines lies in [-1,
            // 1].
            float fl = 0.6f + 0.4f * Mth.sin(t * 0.9f + i * 1.7f) * Mth.sin(t * 0.37f + i * 0.6f);
            float hh = h * (0.7f + 0.5f * fl);
            float aB = 0.55f * on * fl;
            // The bottom edge gets alpha aB and the top edge 0, giving an upward-fading quad.
            FxGeom.v(add, m, x0, g0, z0, cr, cg, cb, aB);
            FxGeom.v(add, m, x1, g1, z1, cr, cg, cb, aB);
            FxGeom.v(add, m, x1, g1 + hh, z1, cr, cg, cb, 0.0f);
            FxGeom.v(add, m, x0, g0 + hh, z0, cr, cg, cb, 0.0f);
        }
    }

    private void renderFallbackCracks(FxContext ctx, float t, float tn, float front) {
        VertexConsumer add = ctx.additive();
        FxGeom.ringFlat(add, ctx.matrix, ox, gy + 0.3f, oz,
                front * 0.94f, front * 0.99f, front * 1.02f,
                cr, cg, cb, 0.0f, 0.8f, 0.0f, 96);
        // Each crack runs in 12 steps from 6 out to 0.95 of the front.
        for (int i = 0; i < cracks; i++) {
            float a = Mth.TWO_PI * i / cracks;
            float px = ox + Mth.cos(a) * 6.0f, pz = oz + Mth.sin(a) * 6.0f;
            for (int s = 1; s <= 12; s++) {
                float rr = 6.0f + (front * 0.95f - 6.0f) * s / 12.0f;
                float j = (hash(i * 17 + s, 3.0f) - 0.5f) * 0.12f;
                float nx = ox + Mth.cos(a + j) * rr, nz = oz + Mth.sin(a + j) * rr;
                // The previous point's height is looked up on the unjittered spoke angle, which
                // matches the next point's lookup.
                float y0 = ground(Mth.sqrt((px - ox) * (px - ox)
                        + (pz - oz) * (pz - oz)), a) + 0.3f;
                float y1 = ground(rr, a) + 0.3f;
                FxGeom.ribbon(add, ctx, px, y0, pz, nx, y1, nz,
                        0.6f, 0.4f, 1.0f, 0.7f, 0.2f, 0.8f, 0.8f);
                px = nx; pz = nz;
            }
        }
    }

    private void renderVoxels(FxContext ctx, float t, float tn, float detail) {
        VertexConsumer add = ctx.additive();
        // Draws a prefix of the arrays, scaled by detail.
        int cnt = Math.min(nVox, Math.round(nVox * detail));
        Matrix4f m = ctx.matrix;
        for (int i = 0; i < cnt; i++) {
            float tp = passTime(vR[i]);
            // Seconds since the front passed this cube's radius, minus its delay; each cube is
            // visible for 3.2 s.
            float since = (tn - tp) * durSec - vDelay[i];
            if (since < 0 || since > 3.2f) continue;
            float k = since / 3.2f;
            float a = vA[i];
            float bx = ox + Mth.cos(a) * vR[i];
            float bz = oz + Mth.sin(a) * vR[i];
            float by = ground(vR[i], a);
            float rise = vRise[i] * FxGeom.easeOutCubic(k);
            float sway = Mth.sin(t * 0.08f + i) * 0.6f * k;
            float px = bx + sway;
            float py = by + 0.3f + rise;
            float pz = bz + Mth.cos(t * 0.07f + i) * 0.6f * k;
            float s = vSize[i] * (1.0f - k * 0.8f);
            // Starts white and shifts to the tint over the first 2/3 s.
            float white = FxGeom.clamp01(1.0f - since * 1.5f);
            float r = Mth.lerp(white, cr, 1.0f);
            float g = Mth.lerp(white, cg, 1.0f);
            float b = cb;
            // Alpha fades in over 1/6 s, then falls off quadratically to zero at k = 1.
            float al = (1.0f - k) * (1.0f - k) * FxGeom.clamp01(since * 6.0f) * 0.9f;
            cube(add, m, px, py, pz, s, t * vSpin[i] + i, r, g, b, al);
        }
    }

    private static void cube(VertexConsumer vc, Matrix4f m,
                             float cx, float cy, float cz, float s,
                             float rot, float r, float g, float b, float a) {
        // Builds a square footprint of half-size s, rotated about the vertical axis by rot.
        float c = Mth.cos(rot) * s, sn = Mth.sin(rot) * s;
        float ax = c, az = sn, bx = -sn, bz = c;
        float y0 = cy - s, y1 = cy + s;
        float x00 = cx - ax - bx, z00 = cz - az - bz;
        float x10 = cx + ax - bx, z10 = cz + az - bz;
        float x11 = cx + ax + bx, z11 = cz + az + bz;
        float x01 = cx - ax + bx, z01 = cz - az + bz;
        // Emits six quads, 24 vertices in all; the top is at full alpha and the other faces at
        // 0.7.
        float top = a, side = a * 0.7f;
        FxGeom.v(vc, m, x00, y1, z00, r, g, b, top);
        FxGeom.v(vc, m, x10, y1, z10, r, g, b, top);
        FxGeom.v(vc, m, x11, y1, z11, r, g, b, top);
        FxGeom.v(vc, m, x01, y1, z01, r, g, b, top);
        FxGeom.v(vc, m, x00, y0, z00, r, g, b, side);
        FxGeom.v(vc, m, x01, y0, z01, r, g, b, side);
        FxGeom.v(vc, m, x11, y0, z11, r, g, b, side);
        FxGeom.v(vc, m, x10, y0, z10, r, g, b, side);
        FxGeom.v(vc, m, x00, y0, z00, r, g, b, side);
        FxGeom.v(vc, m, x10, y0, z10, r, g, b, side);
        FxGeom.v(vc, m, x10, y1, z10, r, g, b, side);
        FxGeom.v(vc, m, x00, y1, z00, r, g, b, side);
        FxGeom.v(vc, m, x10, y0, z10, r, g, b, side);
        FxGeom.v(vc, m, x11, y0, z11, r, g, b, side);
        FxGeom.v(vc, m, x11, y1, z11, r, g, b, side);
        FxGeom.v(vc, m, x10, y1, z10, r, g, b, side);
        FxGeom.v(vc, m, x11, y0, z11, r, g, b, side);
        FxGeom.v(vc, m, x01, y0, z01, r, g, b, side);
        FxGeom.v(vc, m, x01, y1, z01, r, g, b, side);
        FxGeom.v(vc, m, x11, y1, z11, r, g, b, side);
        FxGeom.v(vc, m, x01, y0, z01, r, g, b, side);
        FxGeom.v(vc, m, x00, y0, z00, r, g, b, side);
        FxGeom.v(vc, m, x00, y1, z00, r, g, b, side);
        FxGeom.v(vc, m, x01, y1, z01, r, g, b, side);
    }

    private void renderPillarFeet(FxContext ctx, float t, float tn) {
        VertexConsumer gl = ctx.glow();
        for (int i = 0; i < cracks; i++) {
            float a = Mth.TWO_PI * i / cracks;
            for (int j = 0; j < 3; j++) {
                // Places three glows per crack near 0.18, 0.45 and 0.72 of R, each pushed out by
                // up to 0.08 R through a deterministic hash so they stay put across frames.
                float rr = R * (0.18f + 0.27f * j + 0.08f * shaderHash(i, j, 2.0f));
                float since = (tn - passTime(rr)) * durSec;
                if (since < 0 || since > 6f) continue;
                // Fades in over 0.25 s, holds until 3 s, then fades out by 6 s.
                float vis = FxGeom.clamp01(since / 0.25f)
                        * (1.0f - FxGeom.clamp01((since - 3.0f) / 3.0f));
                float px = ox + Mth.cos(a) * rr;
                float pz = oz + Mth.sin(a) * rr;
                float py = ground(rr, a) + 0.5f;
                FxGeom.billboardTex(gl, ctx, px, py, pz, 3.0f + tier, 0.0f,
                        Mth.lerp(0.4f, cr, 1.0f), Mth.lerp(0.4f, cg, 1.0f), cb,
                        0.7f * vis, 0.0f, 0.25f);
            }
        }
    }

    /**
     * Returns a deterministic value in [0, 1) from the fractional part of products of the scaled
     * inputs.
     */
    private static float shaderHash(int i, int j, float k) {
        float px = FxGeom.frac(i * 0.3183099f + 0.1f) * 17.0f;
        float py = FxGeom.frac(j * 0.3183099f + 0.1f) * 17.0f;
        float pz = FxGeom.frac(k * 0.3183099f + 0.1f) * 17.0f;
        return FxGeom.frac(px * py * pz * (px + py + pz));
    }

    private void renderMotes(FxContext ctx, float t, float tn, float front, float detail) {
        VertexConsumer add = ctx.additive();
        // end is the normalised time including the after ticks; motes fade over its last 0.2.
        float end = 1.0f + AFTER_TICKS / lifeF;
        float fade = 1.0f - FxGeom.clamp01((tn - (end - 0.2f)) / 0.2f);
        int cnt = Math.min(nMote, Math.round(nMote * detail));
        for (int i = 0; i < cnt; i++) {
            // A mote appears only once the front has passed its radius.
            if (mR[i] > front) continue;
            // Each mote loops with its own period of 120 to 170 units of t, offset by its stored
            // phase.
            float k = FxGeom.frac(t / (120.0f + 50.0f * hash(i, 3.0f)) + mPhase[i]);
            float a = mA[i] + k * 0.4f;
            float px = ox + Mth.cos(a) * mR[i];
            float pz = oz + Mth.sin(a) * mR[i];
            // Over one loop the mote rises 10 + 3 * tier above the ground, and bell shapes its
            // alpha.
            float py = ground(mR[i], mA[i]) + 0.5f + k * (10.0f + tier * 3.0f);
            float al = FxGeom.bell(k) * 0.65f * fade;
            FxGeom.billboard(add, ctx, px, py, pz, 0.06f + 0.05f * hash(i, 8.0f), i,
                    Mth.lerp(0.5f, cr, 1.0f), Mth.lerp(0.5f, cg, 1.0f), cb, al);
        }
    }
}
