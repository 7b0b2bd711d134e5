package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.CBCESSoundEvents;
import com.example.cbcenhancedshells.ShaderShellSpec;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

/**
 * Gravity well shell effect: debris is lifted off the ground into an
 * orbiting disk around a floating core, crushed into the core, and then
 * thrown back out by a rebound shockwave.
 */
public class GravityWellEffect extends ShaderShellFx {

    /**
     * Extra ticks past the shader lifetime so the rebound ring, wall and thrown debris can finish
     * after the core is gone.
     */
    private static final int AFTER_TICKS = 80;

    // core phase boundaries (fraction of lifetime)
    private static final float INTRO_END = ShaderShellSpec.GRAVITY_FORM, CRUSH_START = ShaderShellSpec.GRAVITY_CRUSH,
            CRUSH_END = ShaderShellSpec.GRAVITY_REBOUND, DETONATION_PHASE_START = ShaderShellSpec.GRAVITY_REBOUND;

    // width of one cell in the 8-cell smoke texture strip
    private static final float SMOKE_U = 0.125f;

    private final float R;
    private final float core;
    /** core centre altitude */
    private final float cyc;
    /** effect duration in seconds */
    private final float durSec;
    /** tier tint: blue through violet to magenta */
    private final float tr;
    private final float tg;
    private final float tb;

    /** debris: angle, radius, ground y, start phase, size, spin, tilt */
    private final int nDeb;
    private final float[] dA;
    private final float[] dR;
    private final float[] dGy;
    private final float[] dStart;
    private final float[] dSize;
    private final float[] dSpin;
    private final float[] dTilt;

    /** rising motes: angle, radius, phase, ground y */
    private final int nMote;
    private final float[] mA;
    private final float[] mR;
    private final float[] mPhase;
    private final float[] mGy;

    /** ground dust streaks: angle, phase, speed */
    private final int nDust;
    private final float[] uA;
    private final float[] uStart;
    private final float[] uSpeed;

    public GravityWellEffect(double x, double y, double z, int tier) {
        // effect 2 = gravity well; extra ticks cover the rebound
        super(x, y, z, ShaderShellSpec.GRAVITY, tier, AFTER_TICKS);
        R = ShaderShellSpec.gravityRadius(tier);
        core = ShaderShellSpec.gravityCoreRadius(tier);
        cyc = oy + ShaderShellSpec.gravityCoreHeight(tier);
        durSec = ShaderShellSpec.durationSeconds(ShaderShellSpec.GRAVITY, tier);

        // tier tint: blue -> violet -> magenta
        float tbl = (tier - 1) / 4f;

        float[] blue = {0.25f, 0.4f, 1f}, violet = {0.62f, 0.3f, 1f}, magenta = {1f, 0.3f, 0.78f};

        float[] c = new float[3];

        // At tier 3 tbl is 0.5, so the second branch runs with weight 0, giving pure violet.
        for (int i = 0; i < 3; i++) c[i] = tbl < 0.5f ? Mth.lerp(tbl * 2f, blue[i], violet[i]) : Mth.lerp(tbl * 2f - 1f, violet[i],
                magenta[i]);

        tr = c[0];
        tg = c[1];
        tb = c[2];

        // debris pieces lifted off the ground
        nDeb = 140 + 40 * tier;
        dA = new float[nDeb];
        dR = new float[nDeb];
        dGy = new float[nDeb];
        dStart = new float[nDeb];
        dSize = new float[nDeb];
        dSpin = new float[nDeb];
        dTilt = new float[nDeb];

        for (int i = 0; i < nDeb; i++) {
            dA[i] = rng.nextFloat() * Mth.TWO_PI;
            // sqrt(uniform) for even area density
            dR[i] = R * (0.25f + 1.05f * Mth.sqrt(rng.nextFloat()));
            dGy[i] = groundY(ox + Mth.cos(dA[i]) * dR[i], oz + Mth.sin(dA[i]) * dR[i], gy);
            // Starts fall between 0.06 and 0.72 of lifetime: nothing lifts before the intro ends,
            // and the last pieces still have time to reach the disk before the crush at 0.80.
            dStart[i] = INTRO_END + 0.66f * rng.nextFloat();
            // squared-uniform size: many shards, few slabs
            dSize[i] = 0.35f + rng.nextFloat() * rng.nextFloat() * 1.6f;
            dSpin[i] = (rng.nextFloat() - 0.5f) * 0.3f;
            dTilt[i] = (rng.nextFloat() - 0.5f) * 0.35f;
        }

        nMote = 110 + 25 * tier;
        mA = new float[nMote];
        mR = new float[nMote];
        mPhase = new float[nMote];
        mGy = new float[nMote];

        for (int i = 0; i < nMote; i++) {
            mA[i] = rng.nextFloat() * Mth.TWO_PI;
            // sqrt(uniform) fill out to 1.2x R
            mR[i] = R * 1.2f * Mth.sqrt(rng.nextFloat());
            mPhase[i] = rng.nextFloat();
            mGy[i] = groundY(ox + Mth.cos(mA[i]) * mR[i], oz + Mth.sin(mA[i]) * mR[i], gy);
        }

        nDust = 70 + 16 * tier;
        uA = new float[nDust];
        uStart = new float[nDust];
        uSpeed = new float[nDust];

        for (int i = 0; i < nDust; i++) {
            uA[i] = rng.nextFloat() * Mth.TWO_PI;
            uStart[i] = rng.nextFloat();
            uSpeed[i] = 0.7f + 0.6f * rng.nextFloat();
        }

        // Only effects spawned within 420 blocks get the loop; the loop stops when soundDone turns
        // true.
        if (playerDist < 420f) FxLoopSound.start(CBCESSoundEvents.VORTEX_TORNADO.get(), this);
    }

    // -- phase envelopes ----------------------------------------------
    /** 0 at the end of the intro, easing to 1 by the start of the crush */
    private float depth(float tn) {
        float k = FxGeom.clamp01((tn - INTRO_END) / (CRUSH_START - INTRO_END));
        // Ease-out quadratic: at k = 0.5 the depth is already 0.75.
        return 1f - (1f - k) * (1f - k);
    }

    /** smoothstep from 0 to 1 over the crush phase, cut to 0 just after detonation */
    private float crush(float tn) {
        // The hard cut slightly past 0.90 stops the crush from holding at 1 during the rebound;
        // the smoothstep already reaches 1 at 0.90.
        return FxGeom.smooth((tn - CRUSH_START) / (CRUSH_END - CRUSH_START)) * (tn < DETONATION_PHASE_START + 0.01f ? 1f : 0f);
    }

    /**
     * Core radius: grows in during the intro (easeOutCubic), holds,
     * pinches to 0.35x during the crush, gone after detonation
     */
    private float coreRadius(float tn) {
        if (tn < INTRO_END) return core * FxGeom.easeOutCubic(tn / INTRO_END);
        if (tn < CRUSH_START) return core;
        // At the midpoint of the crush the smoothstep is 0.5, giving 0.675 of the core radius.
        if (tn < DETONATION_PHASE_START) return core * Mth.lerp(FxGeom.smooth(
                (tn - CRUSH_START) / (CRUSH_END - CRUSH_START)), 1f, 0.35f);
        return 0f;
    }

    // -----------------------------------------------------------------
    // simulation
    // -----------------------------------------------------------------
    @Override
    protected void onTick() {
        float f = falloff(R * 6f);

        // Beyond about 99% of six radii from the player nothing is triggered, so distant wells
        // cause no flash or shake.
        if (f <= 0.01f) return;

        float tn = age / lifeF;

        if (age == 1) {
            ScreenFlash.trigger(0.3f * f);
            CameraShake.add(0.25f * f);
        }

        // shake pulses come faster at higher tiers
        float P = (2.4f - 0.25f * tier) * 20f; // ticks between pulses
        if (tn > INTRO_END && tn < DETONATION_PHASE_START && playerDist < R * 2.5f && age % Math.max(8,
                Math.round(P)) == 0) CameraShake.add(0.08f * f * (0.5f + depth(tn)));

        // Equality on a rounded tick fires once, as long as age steps by one per tick.
        if (age == Math.round(lifeF * CRUSH_START)) CameraShake.add(0.4f * f);

        if (age == Math.round(lifeF * DETONATION_PHASE_START)) {
            // detonation: flash, shake and punch
            ScreenFlash.trigger(0.75f * f);
            CameraShake.add(0.9f * f);
            CameraShake.punch(0.8f * f);
        }
    }

    @Override
    public float soundVolume() {
        float tn = age / lifeF;

        // The loop is muted but not ended after detonation; it ends only when the effect dies.
        if (tn > DETONATION_PHASE_START) return 0f;

        // louder as the well deepens and during the crush
        return (0.7f + tier * 0.12f) * (0.25f + 0.75f * depth(tn)) * (1f + crush(tn));
    }

    @Override
    public float soundPitch() {
        float tn = age / lifeF;
        return 0.5f + 0.35f * crush(tn);
    }

    // -----------------------------------------------------------------
    // rendering
    // -----------------------------------------------------------------
    @Override
    public void render(FxContext ctx) {
        float t = t(ctx), tn = tn(t);

        // Skips all drawing beyond 1300 blocks; compared squared to avoid a square root.
        if (ctx.distSq(ox, oy, oz) > 1300f * 1300f) return;

        // Floors quality at 0.35 so low settings still draw a recognisable share of each particle
        // set.
        float detail = Math.max(0.35f, ctx.quality);
        float cr = coreRadius(tn);

        if (!shaderOn() && cr > 0.05f) renderFallbackCore(ctx, t, tn, cr);

        // Runs slightly past detonation so the crushed debris overlaps the first frames of the
        // rebound.
        if (tn < DETONATION_PHASE_START + 0.02f) {
            renderDebris(ctx, t, tn, detail);
            renderMotes(ctx, t, tn, detail);
            renderGroundDust(ctx, t, tn, detail);
        }

        if (tn >= DETONATION_PHASE_START) renderRebound(ctx, t, tn, detail);
    }

    /** fallback core when the shader is off or unavailable */
    private void renderFallbackCore(FxContext ctx, float t, float tn, float cr) {
        VertexConsumer gl = ctx.glow();
        float c = crush(tn);

        FxGeom.billboardTex(gl, ctx, ox, cyc, oz, cr * (6f + 4f * c),
                0f, tr, tg, tb, 0.6f, 0f, 0.25f);
        FxGeom.billboardTex(gl, ctx, ox, cyc, oz, cr * 1.6f,
                0f, 1f, 1f, 1f, 0.95f, 0.25f, 0.5f);

        // ground ring grows with depth
        FxGeom.ringFlat(ctx.additive(), ctx.matrix, ox, gy + 0.3f, oz,
                R * depth(tn) * 0.9f, R * depth(tn), R * depth(tn) * 1.05f,
                tr, tg, tb, 0f, 0.35f, 0f, 72);
    }

    /** debris lifted off the ground into a disk orbiting the core */
    private void renderDebris(FxContext ctx, float t, float tn, float detail) {
        VertexConsumer smoke = ctx.smoke();
        VertexConsumer add = ctx.additive();
        VertexConsumer gl = ctx.glow();
        float c = crush(tn);
        float sl = 0.45f + 0.55f * ctx.skyLight;
        int cnt = Math.min(nDeb, Math.round(nDeb * detail));

        float liftTicks = 70f;

        for (int i = 0; i < cnt; i++) {
            // Ticks since this piece was released; negative means it has not left the ground yet.
            float since = t - dStart[i] * lifeF;
            if (since < 0) continue;

            float lift = FxGeom.clamp01(since / liftTicks);
            float le = FxGeom.smooth(lift);

            // orbit radius shrinks over time
            float inward = FxGeom.clamp01(since / (lifeF * 0.9f));
            float rr = dR[i] * (1f - 0.55f * inward);

            // crush pulls matter INTO the vanishing core
            // Squaring the crush keeps pieces mostly in orbit early in the crush, then snaps them
            // to 0.8x the core radius.
            rr = Mth.lerp(c * c, rr, core * 0.8f);

            // pieces swallowed by the core add to its glow
            if (rr < core * 1.3f && c > 0.5f) {
                FxGeom.billboardTex(gl, ctx, ox, cyc, oz, core * 2.5f,
                        0f, 1f, 1f, 1f, 0.15f, 0.25f, 0.5f);

                continue;
            }

            // orbital speed rises as the radius shrinks, and with the crush
            float omega = 0.05f * (float) Math.pow(R / Math.max(rr, core * 2f), 1.5) * (0.6f + 0.4f * le);
            // Orbit starts 40% into the lift (28 ticks) so pieces rise mostly straight before
            // swinging round.
            float th = dA[i] + omega * Math.max(0f, since - liftTicks * 0.4f) * (1f + 2f * c);

            // pieces rise from the ground to the disk around the core,
            // with a slow bob
            float diskY = cyc + dTilt[i] * rr * 0.5f + Mth.sin(t * 0.04f + i) * 0.6f;
            float py = Mth.lerp(le, dGy[i] + 0.5f, diskY);

            // Horizontal radius blends with the lift, so a piece is still at its ground spot until
            // it rises.
            float sx = Mth.lerp(le, dR[i], rr);
            float px = ox + Mth.cos(th) * sx, pz = oz + Mth.sin(th) * sx;

            float hs = dSize[i];

            // fade out pieces too close to the camera
            float d = Mth.sqrt(ctx.distSq(px, py, pz));
            // Fully visible once the camera is at least three sizes away, gone when within one
            // size.
            float nf = FxGeom.clamp01((d - hs) / (hs * 2f));
            if (nf < 0.02f) continue;

            float fade = FxGeom.clamp01(since / 8f) * nf;
            // grey smoke, tinted by the core as pieces close in
            float rim = FxGeom.clamp01(core * 6f / Math.max(rr, 1f)) * (0.5f + c);
            float base = 0.2f * sl;

            // Picks one of the eight smoke texture cells from the low three bits of the index.
            int u = i & 7;
            FxGeom.billboardTex(smoke, ctx, px, py, pz, hs, dA[i] + dSpin[i] * since,
                    base + tr * rim * 0.5f, base + tg * rim * 0.5f, base * 1.05f + tb * rim * 0.5f,
                    0.95f * fade, u * SMOKE_U, u * SMOKE_U + SMOKE_U);

            // Only every other piece gets a lift puff, halving the extra quads.
            if (lift < 1f && (i & 1) == 0) {
                // dust puff under pieces still lifting
                FxGeom.billboardTex(smoke, ctx, px, Mth.lerp(0.5f, dGy[i], py), pz, hs * (1.5f + lift),
                        dA[i], 0.42f * sl, 0.38f * sl, 0.33f * sl, 0.35f * (1f - lift) * fade,
                        (i + 3 & 7) * SMOKE_U, (i + 3 & 7) * SMOKE_U + SMOKE_U);
            } else if (omega * rr > 0.25f) {
                // motion streak for fast pieces
                float th0 = th - omega * 3f;
                FxGeom.ribbon(add, ctx, ox + Mth.cos(th0) * sx, py, oz + Mth.sin(th0) * sx,
                        px, py, pz, 0f, hs * 0.25f, tr, tg, tb, 0f, 0.35f * fade * FxGeom.clamp01(omega * rr - 0.25f));
            }
        }
    }

    /** glowing motes rising from the ground and drifting inward */
    private void renderMotes(FxContext ctx, float t, float tn, float detail) {
        // Ramps in over 0.05 of lifetime after the intro and fades out with the crush.
        float on = FxGeom.clamp01((tn - INTRO_END) / 0.05f) * (1f - crush(tn));

        if (on <= 0.01f) return;

        VertexConsumer add = ctx.additive();

        int cnt = Math.min(nMote, Math.round(nMote * detail));

        float h = R * 0.8f;

        for (int i = 0; i < cnt; i++) {
            // each mote cycles with its own period and phase
            float k = FxGeom.frac(t / (180f + 60f * hash(i, 2f)) + mPhase[i]);

            float a = mA[i] + k * 0.8f;
            float rr = mR[i] * (1f - 0.3f * k);

            float px = ox + Mth.cos(a) * rr, pz = oz + Mth.sin(a) * rr, py = mGy[i] + 0.3f + k * h;
            float al = FxGeom.bell(k) * on * 0.7f;

            FxGeom.billboard(add, ctx, px, py, pz, 0.07f + 0.05f * hash(i, 5f), i,
                    Mth.lerp(0.6f, tr, 1f), Mth.lerp(0.6f, tg, 1f), Mth.lerp(0.6f, tb, 1f), al);
        }
    }

    /** dust streaks rushing over the ground toward the core */
    private void renderGroundDust(FxContext ctx, float t, float tn, float detail) {
        // Fades in over 0.1 of lifetime after the intro and out over the 0.02 after the crush
        // ends.
        float env = FxGeom.clamp01((tn - INTRO_END) / 0.1f) * (1f - FxGeom.clamp01((tn - CRUSH_END) / 0.02f));

        if (env <= 0.02f) return;

        VertexConsumer tr2 = ctx.translucent();
        int dc = Math.min(nDust, Math.round(nDust * detail));

        float dl = 0.5f * (0.45f + 0.55f * ctx.skyLight);
        // speeds up during the crush
        float speed = 1f + 3f * crush(tn);

        for (int i = 0; i < dc; i++) {
            // rushes IN over the floor: edge -> core
            float ph = FxGeom.frac(uStart[i] + t * uSpeed[i] * speed / 200f);

            // Streaks start at 2.2R and travel in to 0.3R as the phase goes from 0 to 1.
            float rad = R * (2.2f - 1.9f * ph);
            float a = uA[i] + ph * 1.6f;

            float ca = Mth.cos(a), sa = Mth.sin(a), len = R * 0.1f * (0.6f + 0.8f * ph);
            float x1 = ox + ca * rad, z1 = oz + sa * rad, y = groundY(x1, z1, gy) + 0.4f;

            // Ramps in over the first fifth of each pass and out over the last third, hiding the
            // wrap of frac.
            float al = env * 0.45f * FxGeom.clamp01(ph * 5f) * FxGeom.clamp01((1f - ph) * 3f);

            FxGeom.ribbon(tr2, ctx, ox + ca * (rad + len), y, oz + sa * (rad + len),
                    x1, y, z1, R * 0.004f, R * 0.013f, 0.6f * dl, 0.55f * dl, 0.5f * dl, 0f, al);
        }
    }

    /**
     * Rebound after detonation: expanding shockwave ring and wall,
     * a short flash and debris thrown out on ballistic arcs
     */
    private void renderRebound(FxContext ctx, float t, float tn, float detail) {
        // The fade span covers the last tenth of lifetime plus the 80 extra ticks, so the ring
        // reaches zero alpha as the effect dies.
        float since = t - lifeF * DETONATION_PHASE_START, span = lifeF * (1f - DETONATION_PHASE_START)
                + AFTER_TICKS;
        float k = FxGeom.clamp01(since / span);

        // fast expansion, eased out
        float waveR = R * 2.6f * FxGeom.easeOutQuart(Math.min(1f, since / (lifeF * (1f
                - DETONATION_PHASE_START))));

        VertexConsumer add = ctx.additive();
        VertexConsumer tr2 = ctx.translucent();
        VertexConsumer smoke = ctx.smoke();
        VertexConsumer gl = ctx.glow();
        float sl = 0.45f + 0.55f * ctx.skyLight;

        // shockwave ring + pressure wall
        FxGeom.ringFlat(add, ctx.matrix, ox, gy + 0.4f, oz, waveR * 0.88f, waveR * 0.97f,
                waveR, Mth.lerp(0.5f, tr, 1f), Mth.lerp(0.5f, tg, 1f), Mth.lerp(0.5f, tb, 1f),
                0f, 0.7f * (1f - k), 0f, 96);

        FxGeom.wallRing(tr2, ctx.matrix, ox, gy - 0.5f, oz, waveR * 0.98f,
                3f + tier * 2f + waveR * 0.06f, 0.46f * sl, 0.42f * sl, 0.38f * sl, 0.6f * (1f - k), 0f, 96);

        // short flash at detonation
        if (since < 14f) {
            float a = 1f - since / 14f;
            FxGeom.billboardTex(gl, ctx, ox, cyc, oz, core * (3f + since * 3f),
                    0f, 1f, 1f, 1f, a, 0f, 0.25f);
        }

        // debris thrown out from the core under gravity
        int cnt = Math.round(nDeb * detail * 0.6f);

        for (int i = 0; i < cnt; i++) {
            // Direction and speeds come from the index, so each thrown piece follows the same arc
            // every frame without stored state.
            float th = dA[i] * 1.7f, sp = 0.6f + 0.9f * hash(i, 3f), vy = 0.3f + 0.9f * hash(i, 8f);
            float s = since;

            float px = ox + Mth.cos(th) * sp * s * 0.9f;
            float pz = oz + Mth.sin(th) * sp * s * 0.9f;
            // ballistic arc starting at the core
            float py = cyc + vy * s - 0.018f * s * s;

            float gnd = groundY(px, pz, gy);

            // pieces below the ground are no longer drawn
            if (py < gnd) continue;

            int u = i & 7;
            float fade = 1f - k;

            FxGeom.billboardTex(smoke, ctx, px, py, pz, dSize[i], th + s * 0.1f,
                    0.22f * sl, 0.21f * sl, 0.2f * sl, 0.9f * fade, u * SMOKE_U, u * SMOKE_U + SMOKE_U);
        }
    }
}
