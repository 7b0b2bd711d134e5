package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.CBCESSoundEvents;
import com.example.cbcenhancedshells.ShaderShellSpec;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

/**
 * "Plasma star": a star hangs above the impact point, sprays looping sparks and drives a ring of fire across the
 * ground (steam over water), leaving smoke plumes behind. Near the end it swells into a "giant" and collapses into a
 * nova: an expanding shell of fire with a glowing ground ring and a dust wall, followed by a rising smoke ring and
 * falling ash.
 *
 * Without shaders a billboard fallback star is drawn; particle counts scale with the render quality.
 */
public class PlasmaStarEffect extends ShaderShellFx {

    /** Lingering time after the nova, in ticks. */
    private static final int AFTER_TICKS = 220;
    private static final float SMOKE_U = 0.125f;

    private final float rStar;
    private final float rBurn;
    private final float sy;
    private final float durSec;
    private final float windX, windZ;

    // ---------------------------- Ground height / water sampling grid (polar) ----
    private static final int NR = 22;
    private static final int NA = 80;
    private final float[] grid = new float[NR * NA];
    /** Water flags per grid cell: over water the plasma raises steam instead of flames. */
    private final boolean[] wet = new boolean[NR * NA];
    private final float gridMax;

    // ---------------------------- Per-particle seeds ----
    private final int nSpark;
    private final float[] spTh, spPh, spSpeed, spPeriod, spPhase;
    private final int nFront;
    private final float[] frAng, frSize, frPhase;
    private final int nPlume;
    private final float[] plAng, plRad, plPhase, plSize;
    private final int nShell;
    private final float[] shTh, shPh, shSpeed, shSize;
    private final int nAsh;
    private final float[] ashX, ashZ, ashH, ashPhase;
    private final float[] rgb = new float[3];

    public PlasmaStarEffect(double x, double y, double z, int tier) {
        super(x, y, z, ShaderShellSpec.PLASMA, tier, AFTER_TICKS);
        rStar = ShaderShellSpec.plasmaStarRadius(tier);
        rBurn = ShaderShellSpec.plasmaBurnRadius(tier);
        // The star floats above the impact point.
        sy = oy + ShaderShellSpec.plasmaStarHeight(tier);
        durSec = ShaderShellSpec.durationSeconds(ShaderShellSpec.PLASMA, tier);
        float wa = rng.nextFloat() * Mth.TWO_PI;
        windX = Mth.cos(wa);
        windZ = Mth.sin(wa);

        // The grid reaches past rBurn because the nova shell and ground ring go out to 1.6 *
        // rBurn.
        gridMax = rBurn * 1.7f;
        for (int i = 0; i < NR; i++) {
            // NR - 1f puts the last ring exactly at gridMax and the first at the centre, so all NA
            // samples of ring 0 fall on the same point.
            float rr = gridMax * i / (NR - 1f);
            for (int j = 0; j < NA; j++) {
                float a = Mth.TWO_PI * j / NA;
                float gx = ox + Mth.cos(a) * rr;
                float gz = oz + Mth.sin(a) * rr;
                float g = groundY(gx, gz, gy);
                grid[i * NA + j] = g;
                wet[i * NA + j] = waterAt(gx, gz, g);
            }
        }

        // Sparks: random directions on a sphere with individual speeds and periods.
        nSpark = 110 + 35 * tier;
        spTh = new float[nSpark];
        spPh = new float[nSpark];
        spSpeed = new float[nSpark];
        spPeriod = new float[nSpark];
        spPhase = new float[nSpark];
        for (int i = 0; i < nSpark; i++) {
            spTh[i] = rng.nextFloat() * Mth.TWO_PI;
            // Inverse cosine of a uniform value in -1..1 gives polar angles uniform over the
            // sphere; a uniform angle would bunch sparks at the poles.
            spPh[i] = (float) Math.acos(2.0 * rng.nextFloat() - 1.0);
            spSpeed[i] = 0.6f + rng.nextFloat() * 0.9f;
            spPeriod[i] = 30f + rng.nextFloat() * 50f;
            spPhase[i] = rng.nextFloat();
        }
        // Burn front: evenly spread angles with a little jitter.
        nFront = 70 + 26 * tier;
        frAng = new float[nFront];
        frSize = new float[nFront];
        frPhase = new float[nFront];
        for (int i = 0; i < nFront; i++) {
            frAng[i] = (i + rng.nextFloat() * 0.8f) * Mth.TWO_PI / nFront;
            frSize[i] = 0.7f + rng.nextFloat() * 0.8f;
            frPhase[i] = rng.nextFloat() * Mth.TWO_PI;
        }
        // Smoke plumes: columns scattered inside the burn area.
        nPlume = 30 + 10 * tier;
        plAng = new float[nPlume];
        plRad = new float[nPlume];
        plPhase = new float[nPlume];
        plSize = new float[nPlume];
        for (int i = 0; i < nPlume; i++) {
            plAng[i] = rng.nextFloat() * Mth.TWO_PI;
            // The square root spreads plumes evenly by area instead of crowding the centre; the
            // 0.15 floor keeps them off the epicenter, so rr runs from 0.15 to 1.0 of rBurn.
            plRad[i] = 0.15f + 0.85f * Mth.sqrt(rng.nextFloat());
            plPhase[i] = rng.nextFloat();
            plSize[i] = 0.7f + rng.nextFloat() * 0.7f;
        }
        // Nova shell fragments: ragged front with per-fragment speed.
        nShell = 190 + 40 * tier;
        shTh = new float[nShell];
        shPh = new float[nShell];
        shSpeed = new float[nShell];
        shSize = new float[nShell];
        for (int i = 0; i < nShell; i++) {
            shTh[i] = rng.nextFloat() * Mth.TWO_PI;
            // 1 - 1.15u spans 1 down to -0.15, so polar angles run from 0 to about 98.6 degrees:
            // the whole upper hemisphere and a thin band below the horizon.
            shPh[i] = (float) Math.acos(1.0 - 1.15 * rng.nextFloat());  // upper hemisphere plus a little below the horizon
            shSpeed[i] = 0.8f + rng.nextFloat() * 0.35f;   // front irregularity up to 35%
            shSize[i] = 0.7f + rng.nextFloat() * 0.8f;
        }
        // Ash after the nova: slow, drifting in the wind, with a long fade.
        nAsh = 110 + 20 * tier;
        ashX = new float[nAsh];
        ashZ = new float[nAsh];
        ashH = new float[nAsh];
        ashPhase = new float[nAsh];
        for (int i = 0; i < nAsh; i++) {
            float a = rng.nextFloat() * Mth.TWO_PI;
            // The square root gives a uniform spread over the disc of radius 1.3 * rBurn.
            float rr = rBurn * 1.3f * Mth.sqrt(rng.nextFloat());
            ashX[i] = Mth.cos(a) * rr;
            ashZ[i] = Mth.sin(a) * rr;
            ashH[i] = rStar * (1.5f + 2.5f * rng.nextFloat());
            ashPhase[i] = rng.nextFloat();
        }

        if (playerDist < 420f) FxLoopSound.start(CBCESSoundEvents.VORTEX_TORNADO.get(), this);
    }
    // ---------------------------- Phases ----------------------------

    /** Star radius: birth -> steady burn with a slow breathing -> giant swell -> collapse. */
    private float starRadius(float tn, float t) {
        // Tiny seed growing linearly to 6% of rStar, joined without a jump by the ease-out that
        // follows.
        if (tn < ShaderShellSpec.PLASMA_IGNITE) return rStar * 0.06f * (tn / ShaderShellSpec.PLASMA_IGNITE);
        if (tn < ShaderShellSpec.PLASMA_FULL)
            return rStar * (0.06f + 0.94f * FxGeom.easeOutCubic((tn - ShaderShellSpec.PLASMA_IGNITE) / 0.12f));
        float breathe = 1f + 0.02f * Mth.sin(t / 20f * 2.1f);
        if (tn < ShaderShellSpec.PLASMA_UNSTABLE) return rStar * breathe;
        if (tn < ShaderShellSpec.PLASMA_COLLAPSE)     // "giant" pulse
            return rStar * (breathe + 0.32f * FxGeom.smooth((tn - ShaderShellSpec.PLASMA_UNSTABLE)
                    / (ShaderShellSpec.PLASMA_COLLAPSE - ShaderShellSpec.PLASMA_UNSTABLE)));
        // The 1.34 factor matches the 1.0 base + 0.32 swell + breathing peak, so the radius does
        // not jump at tn 0.80. The trailing 0.15 keeps a small remnant until the star vanishes at
        // 0.84.
        if (tn < ShaderShellSpec.PLASMA_NOVA)
            return rStar * 1.34f * (1f - FxGeom.smooth((tn - ShaderShellSpec.PLASMA_COLLAPSE)
                    / (ShaderShellSpec.PLASMA_NOVA - ShaderShellSpec.PLASMA_COLLAPSE))) + 0.15f;
        return 0f;  // star gone, only the nova remains
    }

    /** "Giant" stage coefficient 0..1..0 around the nova. */
    private float giant(float tn) {
        // The rise runs over tn 0.68..0.80 and the drop over only 0.015 after 0.80, so the
        // coefficient is back near zero well before the collapse ends at 0.84.
        return FxGeom.smooth((tn - ShaderShellSpec.PLASMA_UNSTABLE)
                / (ShaderShellSpec.PLASMA_COLLAPSE - ShaderShellSpec.PLASMA_UNSTABLE))
                * (1f - FxGeom.smooth((tn - ShaderShellSpec.PLASMA_COLLAPSE) / 0.015f));
    }

    /** Heat gradient: deep red -> orange -> yellow -> pale yellow -> white (higher tiers end bluish-white). */
    private void heat(float h) {
        // Tier 1 maps to 0 and tier 5 to 1, moving the hottest color from pale yellow-white toward
        // bluish-white.
        float tbl = (tier - 1) / 4f;
        h = FxGeom.clamp01(h);
        float r0, g0, b0, r1, g1, b1, k;
        if (h < 0.25f) {
            r0 = 0.35f; g0 = 0.03f; b0 = 0.0f; r1 = 0.95f; g1 = 0.22f; b1 = 0.02f; k = h / 0.25f;
        } else if (h < 0.5f) {
            r0 = 0.95f; g0 = 0.22f; b0 = 0.02f; r1 = 1.0f; g1 = 0.58f; b1 = 0.12f; k = (h - 0.25f) / 0.25f;
        } else if (h < 0.75f) {
            r0 = 1.0f; g0 = 0.58f; b0 = 0.12f; r1 = 1.0f; g1 = 0.86f; b1 = 0.55f; k = (h - 0.5f) / 0.25f;
        } else {
            r0 = 1.0f; g0 = 0.86f; b0 = 0.55f;
            r1 = Mth.lerp(tbl, 1.0f, 0.72f); g1 = Mth.lerp(tbl, 0.97f, 0.84f); b1 = Mth.lerp(tbl, 0.9f, 1.0f);
            k = (h - 0.75f) / 0.25f;
        }
        rgb[0] = Mth.lerp(k, r0, r1);
        rgb[1] = Mth.lerp(k, g0, g1);
        rgb[2] = Mth.lerp(k, b0, b1);
    }

    private float ground(float rr, float a) {
        // Nearest radial ring, clamped so radii beyond gridMax (or negative) read the outermost
        // (or innermost) ring instead of indexing out of range.
        int i = Mth.clamp(Math.round(rr / gridMax * (NR - 1)), 0, NR - 1);
        float fa = a / Mth.TWO_PI;
        // Angles are wrapped into 0..1 turns before rounding, and floorMod folds the rounded value
        // NA back to cell 0, so negative angles and angles above 2*pi still hit a valid cell.
        int j = Math.floorMod(Math.round((fa - Mth.floor(fa)) * NA), NA);
        return grid[i * NA + j];
    }

    private boolean wetAt(float rr, float a) {
        int i = Mth.clamp(Math.round(rr / gridMax * (NR - 1)), 0, NR - 1);
        float fa = a / Mth.TWO_PI;
        int j = Math.floorMod(Math.round((fa - Mth.floor(fa)) * NA), NA);
        return wet[i * NA + j];
    }

    // ---------------------------- Client tick: screen flashes and camera shake ----

    @Override
    protected void onTick() {
        float f = falloff(rBurn * 7f);
        // Far-away players get no flash or shake at all once falloff is negligible.
        if (f <= 0.01f) return;
        if (age == 1) {   // ignition: flash + shake
            ScreenFlash.trigger(0.55f * f);
            CameraShake.add(0.3f * f);
            ScreenFlash.triggerHeat(0.25f * f, 50);
        }
        int novaTick = Math.round(lifeF * ShaderShellSpec.PLASMA_NOVA);
        if (age == novaTick) {
            ScreenFlash.trigger(0.8f * f);                   // dazzling flash
            ScreenFlash.triggerHeat(0.45f * f, 90);          // the nova's heat wave
            CameraShake.add(0.85f * f);
            CameraShake.punch(0.7f * f);
        }
        if (age == Math.round(lifeF * ShaderShellSpec.PLASMA_COLLAPSE)) {
            CameraShake.add(0.25f * f);                      // end of the "giant" pulse -- a bump
        }
        // Delayed shockwave arrival for players outside the burn radius.
        int shock = novaTick + Math.round(playerDist / 25f);
        if (age == shock && playerDist > rBurn) CameraShake.add(0.5f * f);
    }

    @Override
    public float soundVolume() {
        float tn = age / lifeF;
        if (tn > ShaderShellSpec.PLASMA_NOVA) return 0f;
        float grow = FxGeom.clamp01(tn / ShaderShellSpec.PLASMA_FULL);     // the star is "igniting", getting louder
        return (0.8f + tier * 0.15f) * grow * (1f + giant(tn) * 0.6f);
    }

    @Override
    public float soundPitch() {
        float tn = age / lifeF;
        return 0.62f - giant(tn) * 0.12f + (tn > ShaderShellSpec.PLASMA_COLLAPSE ? 0.5f * FxGeom.clamp01((tn - ShaderShellSpec.PLASMA_COLLAPSE) / 0.04f) : 0f);
    }

    // ---------------------------- Rendering ----------------------------

    @Override
    public void render(FxContext ctx) {
        float t = t(ctx);
        float tn = tn(t);
        if (ctx.distSq(ox, sy, oz) > 1400f * 1400f) return;   // too far away to draw
        // Particle counts never drop below 35% of the seeded count, even at the lowest quality.
        float detail = Math.max(0.35f, ctx.quality);
        float R = starRadius(tn, t);
        float g = giant(tn);

        if (!shaderOn() && R > 0.1f) renderFallbackStar(ctx, t, R, g);
        if (tn > 0.08f && tn < ShaderShellSpec.PLASMA_NOVA) renderSparks(ctx, t, R, g, detail);
        if (tn > ShaderShellSpec.PLASMA_IGNITE && tn < 0.82f) renderFront(ctx, t, tn, detail);
        renderPlumes(ctx, t, tn, detail);
        if (tn >= ShaderShellSpec.PLASMA_NOVA) renderNova(ctx, t, tn, detail);
    }

    // ---- A. Fallback star when shaders are off ----

    private void renderFallbackStar(FxContext ctx, float t, float R, float g) {
        VertexConsumer gl = ctx.glow();
        VertexConsumer fi = ctx.fire();
        heat(0.85f - g * 0.4f);
        // Big glow + bright core inside it, as flat billboards.
        FxGeom.billboardTex(gl, ctx, ox, sy, oz, R * 3.2f, 0.0f,
                rgb[0], rgb[1], rgb[2], 0.55f, 0.0f, 0.25f);
        FxGeom.billboardTex(gl, ctx, ox, sy, oz, R * 1.6f, t * 0.01f,
                1f, 0.95f, 0.85f, 0.9f, 0.0f, 0.25f);
        // Clumps of fire inside the star: billboards from the fire atlas at different rotations.
        for (int i = 0; i < 24; i++) {
            float a = i * Mth.TWO_PI / 24f + t * 0.01f;
            float ph = (hash(i, 3f) - 0.5f) * 2.6f;
            float px = ox + Mth.cos(a) * Mth.cos(ph) * R * 0.8f;
            float py = sy + Mth.sin(ph) * R * 0.8f;
            float pz = oz + Mth.sin(a) * Mth.cos(ph) * R * 0.8f;
            heat(0.6f + 0.3f * hash(i, 7f) - g * 0.3f);
            FxGeom.billboardTex(fi, ctx, px, py, pz, R * 0.55f, a + t * 0.03f,
                    rgb[0], rgb[1], rgb[2], 0.5f, (i & 3) * 0.25f, (i & 3) * 0.25f + 0.25f);
        }
    }

    // ---- B. Sparks: arcs rising from the star surface and falling back ----

    private void renderSparks(FxContext ctx, float t, float R, float g, float detail) {
        VertexConsumer add = ctx.additive();
        VertexConsumer gl = ctx.glow();
        // detail goes above 1 with quality, so counts are capped at the seeded array sizes.
        int cnt = Math.min(nSpark, Math.round(nSpark * detail));
        for (int i = 0; i < cnt; i++) {
            // Looping arc: rises from the surface and falls back, each on its own period.
            float k = FxGeom.frac(t / spPeriod[i] + spPhase[i]);
            // The tail sits 0.06 of a period behind the head, clamped at 0 so a freshly started
            // spark has a zero-length ribbon instead of one reaching back into the previous loop.
            float k0 = Math.max(0f, k - 0.06f);
            float st = Mth.sin(spPh[i]);
            float dx = st * Mth.cos(spTh[i] + t * 0.004f);
            float dy = Mth.cos(spPh[i]);
            float dz = st * Mth.sin(spTh[i] + t * 0.004f);
            // 4k(1-k) is a parabola that is 0 at both ends of the loop and 1 at k = 0.5, so each
            // spark leaves and returns to the surface. Peak height is R * (1 + 2.2 * speed).
            float h1 = R * (1f + spSpeed[i] * 2.2f * 4f * k * (1f - k));
            float h0 = R * (1f + spSpeed[i] * 2.2f * 4f * k0 * (1f - k0));
            // Sideways sweep along the horizontal tangent so each spark traces a curve.
            float sw = (k - 0.5f) * 0.6f * spSpeed[i];
            float sw0 = (k0 - 0.5f) * 0.6f * spSpeed[i];
            // The tangent (-dz, dx) is horizontal and perpendicular to the outward direction, so
            // the sweep bends the arc sideways without changing its height.
            float tx = -dz, tz = dx;
            float px = ox + dx * h1 + tx * sw * R;
            float py = sy + dy * h1;
            float pz = oz + dz * h1 + tz * sw * R;
            float qx = ox + dx * h0 + tx * sw0 * R;
            float qy = sy + dy * h0;
            float qz = oz + dz * h0 + tz * sw0 * R;
            float a = FxGeom.bell(k) * 0.9f;
            heat(0.75f - g * 0.35f + 0.2f * (1f - k));   // at the end of its lifetime -- cooler (redder)
            FxGeom.ribbon(add, ctx, qx, qy, qz, px, py, pz, 0.10f, 0.35f + R * 0.02f,
                    rgb[0], rgb[1], rgb[2], 0f, a);
            if ((i & 1) == 0) {
                FxGeom.billboardTex(gl, ctx, px, py, pz, 1.5f + R * 0.05f, 0.0f,
                        rgb[0], rgb[1], rgb[2], a * 0.55f, 0.25f, 0.5f);
            }
        }
    }

    // ---- C. Burn front: flames along the spreading fire line ----

    private void renderFront(FxContext ctx, float t, float tn, float detail) {
        float front = ShaderShellSpec.plasmaFrontAt(tn, tier);
        // Before the front has grown past 1.5 blocks there is nothing worth drawing.
        if (front < 1.5f) return;
        // Fades in after ignition and out before the nova.
        float on = FxGeom.clamp01((tn - ShaderShellSpec.PLASMA_IGNITE) / 0.02f) * (1f - FxGeom.clamp01((tn - ShaderShellSpec.PLASMA_FRONT_END) / 0.06f));
        VertexConsumer fire = ctx.fire();
        VertexConsumer gl = ctx.glow();
        VertexConsumer smoke = ctx.smoke();
        int cnt = Math.min(nFront, Math.round(nFront * detail));
        float flameH = 3.5f + tier * 1.2f;
        for (int i = 0; i < cnt; i++) {
            float a = frAng[i];
            // Neighbouring angles round to the same key, so the jag changes in steps along the
            // front rather than per flame.
            float jag = (hash(Math.round(a * 3f), 11f) - 0.5f) * 0.1f;   // jagged front
            float rr = front * (1f + jag);
            boolean water = wetAt(rr, a);
            float px = ox + Mth.cos(a) * rr;
            float pz = oz + Mth.sin(a) * rr;
            float py = ground(rr, a);
            float fl = 0.65f + 0.35f * Mth.sin(t * 0.7f + frPhase[i]) * Mth.sin(t * 0.31f + i);
            float hs = flameH * frSize[i] * fl;
            if (water) {
                // Over water the front raises steam instead of flames.
                float sk = FxGeom.frac(t / 30f + frPhase[i]);
                float sl = 0.55f + 0.45f * ctx.skyLight;
                FxGeom.billboardTex(smoke, ctx, px, py + 1f + sk * flameH * 3f, pz, flameH * (1f + 2f * sk),
                        frPhase[i], 0.9f * sl, 0.92f * sl, 0.95f * sl, 0.55f * (1f - sk) * on,
                        (i & 7) * SMOKE_U, (i & 7) * SMOKE_U + SMOKE_U);
                continue;
            }
            heat(0.7f + 0.25f * fl);
            int u = (i & 3);
            FxGeom.billboardTexRect(fire, ctx, px, py + hs * 0.9f, pz, hs * 0.6f, hs,
                    (hash(i, 2f) - 0.5f) * 0.3f,
                    rgb[0], rgb[1], rgb[2], 0.85f * on, u * 0.25f, u * 0.25f + 0.25f);
            if ((i & 1) == 0) {
                FxGeom.billboardTex(gl, ctx, px, py + 0.6f, pz, hs * 1.6f, 0.0f,
                        rgb[0], rgb[1] * 0.8f, rgb[2] * 0.6f, 0.35f * on, 0.25f, 0.5f);
            }
            if (i % 3 == 0) {   // smoke above the burning area
                float sk = FxGeom.frac(t / 45f + frPhase[i]);
                float sx = px - Mth.cos(a) * 2f + windX * sk * 6f;
                float sz = pz - Mth.sin(a) * 2f + windZ * sk * 6f;
                float smokeY = py + 2f + sk * (8f + tier * 3f);
                float lit = 0.25f + 0.2f * ctx.skyLight;
                float glow = (1f - sk) * 0.6f;
                FxGeom.billboardTex(smoke, ctx, sx, smokeY, sz, 2.5f + sk * (4f + tier),
                        frPhase[i] + sk, lit + glow * 0.7f, lit + glow * 0.3f, lit,
                        0.5f * FxGeom.bell(sk) * on, (i & 7) * SMOKE_U, (i & 7) * SMOKE_U + SMOKE_U);
            }
        }
    }

    // ---- D. Smoke plumes: appear once the front has passed, glow hot at first, then rise as smoke columns ----

    private void renderPlumes(FxContext ctx, float t, float tn, float detail) {
        float front = ShaderShellSpec.plasmaFrontAt(tn, tier);
        // Fade out over the last quarter before the effect ends.
        float end = 1f + AFTER_TICKS / lifeF;
        float fadeEnd = 1f - FxGeom.clamp01((tn - (end - 0.25f)) / 0.25f);
        if (front < 3f || fadeEnd <= 0f) return;     // front still too small, or already faded out
        VertexConsumer smoke = ctx.smoke();
        int cnt = Math.min(nPlume, Math.round(nPlume * detail));
        float colH = rStar * (2.2f + tier * 0.3f);
        for (int i = 0; i < cnt; i++) {
            float rr = rBurn * plRad[i];
            // Plumes stay hidden until the front reaches their radius, so they appear in order
            // from the centre outward.
            if (rr > front) continue;                            // not yet reached by the front
            float a = plAng[i];
            float kk = Math.min(rr / rBurn, 0.999f);
            // Approximate normalized time at which the front passed this radius.
            float tPass = ShaderShellSpec.PLASMA_IGNITE + (1f - Mth.sqrt(1f - kk)) * (ShaderShellSpec.PLASMA_FRONT_END - ShaderShellSpec.PLASMA_IGNITE);
            // durSec turns the normalized gap into seconds, so cooling and fade-in keep the same
            // pace whatever the effect's length.
            float since = (tn - tPass) * durSec;         // seconds since the front passed
            if (since < 0.3f) continue;
            float hot = (float) Math.exp(-since / (2f + tier * 0.4f));   // glowing core cools off over time
            boolean water = wetAt(rr, a);
            float bx = ox + Mth.cos(a) * rr;
            float bz = oz + Mth.sin(a) * rr;
            float by = ground(rr, a);
            for (int s = 0; s < 4; s++) {        // 4 staggered phases per column
                float k = FxGeom.frac(t / (70f + 20f * plSize[i]) + plPhase[i] + s * 0.25f);
                float h = colH * k * plSize[i];
                float drift = k * k * colH * 0.35f;      // the column "leans" with the wind
                float px = bx + windX * drift;
                float pz = bz + windZ * drift;
                float py = by + 1.5f + h;
                float hs = (4f + tier * 0.9f) * plSize[i] * (0.7f + 2.2f * k);
                // The clamp on since fades each column in over 1.5 seconds after the front passes,
                // so plumes do not pop in.
                float a0 = FxGeom.bell(Math.min(1f, k * 1.3f)) * 0.38f * fadeEnd * FxGeom.clamp01(since / 1.5f);
                if (a0 < 0.01f) continue;
                float sl = 0.45f + 0.55f * ctx.skyLight;
                float r, gg, b;
                if (water) {
                    r = 0.85f * sl; gg = 0.87f * sl; b = 0.9f * sl;     // over water: pale steam
                } else {
                    // dark smoke, lit from below by the hot core shortly after ignition
                    float base = (0.16f + 0.12f * k) * sl;
                    float under = hot * (1f - k) * 0.9f;
                    heat(0.45f);
                    r = base + rgb[0] * under;
                    gg = base + rgb[1] * under * 0.8f;
                    b = base + rgb[2] * under * 0.6f;
                }
                int u = (i + s) & 7;
                FxGeom.billboardTex(smoke, ctx, px, py, pz, hs, plPhase[i] * 6f + k * 1.5f,
                        r, gg, b, a0, u * SMOKE_U, u * SMOKE_U + SMOKE_U);
            }
        }
    }

    // ---- E. Nova: expanding fire shell, ground ring, dust wall, rising smoke ring and ash ----

    private void renderNova(FxContext ctx, float t, float tn, float detail) {
        // t counts ticks from the start, so this is the time since the nova began; it grows past
        // novaTicks during the lingering phase.
        float sinceTicks = t - lifeF * ShaderShellSpec.PLASMA_NOVA;
        float novaTicks = lifeF * (1f - ShaderShellSpec.PLASMA_NOVA);
        float k = FxGeom.clamp01(sinceTicks / novaTicks);          // expansion phase 0..1
        // The k * 1.25 scale makes the shock reach full radius at 80% of the expansion phase, then
        // hold while the fragments fade.
        float waveR = rBurn * 1.6f * FxGeom.easeOutQuart(Math.min(1f, k * 1.25f));   // shock radius
        VertexConsumer fire = ctx.fire();
        VertexConsumer add = ctx.additive();
        VertexConsumer tr = ctx.translucent();
        VertexConsumer smoke = ctx.smoke();

        // -- expansion --
        if (k < 1f) {
            // Ragged fire shell: each fragment has its own speed; fragments are kept above the terrain.
            int cnt = Math.min(nShell, Math.round(nShell * detail));
            float a = (1f - k) * (1f - k);
            for (int i = 0; i < cnt; i++) {
                float rr = waveR * shSpeed[i];
                float st = Mth.sin(shPh[i]);
                float px = ox + st * Mth.cos(shTh[i]) * rr;
                float py = sy + Mth.cos(shPh[i]) * rr;
                float pz = oz + st * Mth.sin(shTh[i]) * rr;
                // The horizontal distance is capped at gridMax, so fragments beyond the sampled
                // area use the outermost ring's height.
                float gnd = ground(Math.min(rr * st, gridMax), shTh[i]);   // keep above the terrain
                if (py < gnd + 0.5f) py = gnd + 0.5f;
                heat(1f - k * 0.7f - (shSpeed[i] - 0.8f));                  // faster fragments are cooler
                int u = (i & 3);
                // Rotate and stretch the billboard along the screen-space direction of motion.
                float dx = st * Mth.cos(shTh[i]), dy = Mth.cos(shPh[i]), dz = st * Mth.sin(shTh[i]);
                // Projections onto the camera's left and up axes give the fragment's direction of
                // motion on screen; atan2 turns that into the billboard's rotation.
                float sxr = -(dx * ctx.lx + dy * ctx.ly + dz * ctx.lz);
                float syr = dx * ctx.ux + dy * ctx.uy + dz * ctx.uz;
                float turn = (float) Math.atan2(-sxr, syr);
                float size = (2f + rr * 0.07f) * shSize[i];
                // Fragments moving across the view stretch most, and all stretching fades out as k
                // approaches 1.
                float stretch = 1f + 2.2f * Mth.sqrt(sxr * sxr + syr * syr) * (1f - k);
                FxGeom.billboardTexRect(fire, ctx, px, py, pz, size * 0.45f, size * 0.6f * stretch,
                        turn, rgb[0], rgb[1], rgb[2], 0.75f * a, u * 0.25f, u * 0.25f + 0.25f);
            }
            // Glowing ring on the ground at the shock front.
            float gyR = ground(Math.min(waveR, gridMax), 0f);
            heat(0.9f - 0.5f * k);
            FxGeom.ringFlat(add, ctx.matrix, ox, gy + 0.4f, oz, waveR * 0.86f, waveR * 0.97f,
                    waveR, rgb[0], rgb[1], rgb[2], 0f, 0.75f * (1f - k), 0f, 96);
            // Dust wall rising along the shock front.
            float dl = 0.35f + 0.4f * ctx.skyLight;
            FxGeom.wallRing(tr, ctx.matrix, ox, Math.min(gy, gyR) - 0.5f, oz, waveR * 0.98f,
                    4f + tier * 2f + waveR * 0.05f, 0.48f * dl, 0.4f * dl, 0.32f * dl,
                    0.55f * (1f - k), 0f, 96);
        }

        // -- smoke ring rising above the epicenter --
        float rise = FxGeom.clamp01(sinceTicks / (novaTicks + AFTER_TICKS));
        float ringA = FxGeom.bell(Math.min(1f, rise * 1.2f)) * 0.7f;
        if (ringA > 0.01f) {
            int cnt = Math.round((50 + tier * 10) * detail);
            float ry = sy + rStar * (0.3f + 2.5f * FxGeom.easeOutCubic(rise));   // the ring rises...
            float rr = rStar * (0.5f + 0.9f * FxGeom.easeOutCubic(rise));        // ...and widens
            float sl = 0.4f + 0.6f * ctx.skyLight;
            for (int i = 0; i < cnt; i++) {
                float a = i * Mth.TWO_PI / cnt + rise * 1.5f;
                float roll = a * 3f + t * 0.05f;
                float tube = rr * 0.3f;   // torus tube radius
                float px = ox + Mth.cos(a) * (rr + Mth.cos(roll) * tube) + windX * rise * rStar;
                float py = ry + Mth.sin(roll) * tube;
                float pz = oz + Mth.sin(a) * (rr + Mth.cos(roll) * tube) + windZ * rise * rStar;
                float hot = FxGeom.clamp01(1f - rise * 3f);
                heat(0.5f);
                float base = 0.28f * sl;
                int u = i & 7;
                FxGeom.billboardTex(smoke, ctx, px, py, pz, tube * 1.4f, a + roll,
                        base + rgb[0] * hot * 0.6f, base + rgb[1] * hot * 0.4f, base + rgb[2] * hot * 0.2f,
                        ringA, u * SMOKE_U, u * SMOKE_U + SMOKE_U);
            }
        }

        // -- ash/embers after the nova: falling over the burn area, drifting in the wind --
        float ashK = FxGeom.clamp01((sinceTicks - 20f) / (AFTER_TICKS + novaTicks - 20f));
        if (ashK > 0f && ashK < 1f) {
            int cnt = Math.min(nAsh, Math.round(nAsh * detail));
            for (int i = 0; i < cnt; i++) {
                // The 1.3 factor makes each flake fall slightly more than once, wrapping back to
                // its start height, over the ash phase.
                float ph = FxGeom.frac(ashPhase[i] + ashK * 1.3f);
                float px = ox + ashX[i] + Mth.sin(t * 0.05f + i) * 1.5f + windX * ph * 8f;
                float pz = oz + ashZ[i] + Mth.cos(t * 0.04f + i) * 1.5f + windZ * ph * 8f;
                float py = gy + ashH[i] * (1f - ph);
                float a = FxGeom.bell(ph) * (1f - ashK) * 0.8f;
                heat(0.45f + 0.3f * hash(i, 4f));
                FxGeom.billboard(add, ctx, px, py, pz, 0.08f + 0.06f * hash(i, 9f),
                        t * 0.1f + i, rgb[0], rgb[1], rgb[2], a);
            }
        }
    }
}
