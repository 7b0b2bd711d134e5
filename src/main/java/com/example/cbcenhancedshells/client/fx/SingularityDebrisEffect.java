/*
 * Builds and draws a client-side singularity explosion whose look follows the normalized progress
 * tn of the inherited lifetime. The constructor fixes a tier tint and fills every random
 * per-particle array once. Each frame then only evaluates closed-form positions from those arrays
 * and the time t, so no particle state is stepped. render chooses a phase by tn: inflowing
 * streams, falling debris and ground dust (plus a plain-geometry hole without shaders), then the
 * outward release burst, then the residual wound for WOUND_TICKS more ticks. onTick fires camera
 * shake and screen flash only on the single ticks that match ring births, collapse and release.
 */
package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.CBCESClientConfig;
import com.example.cbcenhancedshells.ShaderShellSpec;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Singularity shell effect: plasma streams spiraling in along a tilted disk plane, orbiting debris
 * falling inward, dust trails along the ground, an outward release burst at tn 0.93 and a fading
 * residual wound afterwards. Plasma is tinted by tier from cyan through violet to orange. Without
 * shaders the hole itself is drawn with plain geometry.
 */
public class SingularityDebrisEffect extends ShaderShellFx {

    /**
     * Length of the post-release wound in ticks; it is also handed to the superclass constructor.
     */
    private static final int WOUND_TICKS = 400;
    private static final float NX, NY, NZ;

    /**
     * rmax is the tier's maximum radius and cy the disk centre height above the origin; both are
     * fixed for the whole effect.
     */
    private final float rmax, cy;
    private final float tr, tg, tb;

    /**
     * Clot arrays hold nStreams * perStream entries, and clot j of stream s sits at index s *
     * perStream + j.
     */
    private final int nStreams, perStream;
    /**
     * Per stream: start angle, foot radius, ground height at the foot, speed in trips per tick,
     * and radians wound over one trip.
     */
    private final float[] sAng, sRad, sBaseY, sSpeed, sTwist;
    private final float[] cPhase, cSize, cShade;

    private final int nDebris, nDust;
    /**
     * Per debris piece: start angle, start radius, height offset, start tick, size and spin rate.
     */
    private final float[] ang, r0, h0, start, size, spin;
    private final float[] dAng, dStart, dSpeed;

    /**
     * Ground spots for the fallback hole, with ground heights sampled once here rather than every
     * frame.
     */
    private final float[] gpX, gpY, gpZ, gpS;

    // Unit normal of the tilted disk plane.
    static {
        // 1.0337 is 0.16² + 1² + 0.09², so dividing each component by its root yields a vector of
        // length 1.
        float l = Mth.sqrt(1.0337f);
        NX = 0.16f / l;
        NY = 1f / l;
        NZ = 0.09f / l;
    }

    /**
     * Every angular advance is multiplied by this sign, so streams, debris and dust all turn the
     * same way and flipping it reverses them together.
     */
    private static final float ORBIT = -1f;

    public SingularityDebrisEffect(double x, double y, double z, int tier) {
        super(x, y, z, ShaderShellSpec.SINGULARITY, tier, WOUND_TICKS);
        this.rmax = ShaderShellSpec.singularityRadius(tier);
        this.cy = oy + ShaderShellSpec.singularityHeight(tier);

        // Maps tier 1..5 onto 0..1: tier 1 gives cyan, tier 3 gives 0.5 and pure violet, tier 5
        // gives orange. Tier 2 gives 0.25, halfway from cyan to violet, so the tint is 0.55, 0.55,
        // 1.0.
        float tbl = (tier - 1) / 4f;
        float[] cyan = {0.35f, 0.75f, 1.0f}, violet = {0.75f, 0.35f, 1.0f}, orange = {1.0f, 0.45f, 0.12f};
        float[] c = new float[3];
        for (int i = 0; i < 3; i++) {
            c[i] = tbl < 0.5f ? Mth.lerp(tbl * 2f, cyan[i], violet[i]) : Mth.lerp(tbl * 2f - 1f, violet[i], orange[i]);
        }
        tr = c[0];
        tg = c[1];
        tb = c[2];
        // Copies the tint into the inherited colour fields as well.
        cr = tr;
        cg = tg;
        cb = tb;

        // Tier 1 gives 7 streams of 17 clots, 119 clots in all.
        nStreams = 5 + tier * 2;
        perStream = 14 + tier * 3;
        sAng = new float[nStreams];
        sRad = new float[nStreams];
        sBaseY = new float[nStreams];
        sSpeed = new float[nStreams];
        sTwist = new float[nStreams];
        for (int s = 0; s < nStreams; s++) {
            // The jitter stays under 0.6 of one angular slot, so streams keep their order around
            // the circle but are never evenly spaced.
            sAng[s] = (s + rng.nextFloat() * 0.6f) / nStreams * Mth.TWO_PI;
            // Stream feet lie between 1.5 and 2.6 times rmax from the centre.
            sRad[s] = rmax * (1.5f + rng.nextFloat() * 1.1f);
            sBaseY[s] = groundY(ox + Mth.cos(sAng[s]) * sRad[s], oz + Mth.sin(sAng[s]) * sRad[s], gy);
            // One trip takes between 95 and 140 ticks.
            sSpeed[s] = 1f / (95f + rng.nextFloat() * 45f);
            sTwist[s] = 1.4f + rng.nextFloat() * 0.9f;
        }
        int nc = nStreams * perStream;
        cPhase = new float[nc];
        cSize = new float[nc];
        cShade = new float[nc];
        for (int i = 0; i < nc; i++) {
            cPhase[i] = rng.nextFloat();
            // Size scales with the square root of rmax / 24: at rmax 24 clots span 0.8..2.6, and
            // at rmax 96 they are twice that.
            cSize[i] = (0.8f + rng.nextFloat() * 1.8f) * Mth.sqrt(rmax / 24f);
            cShade[i] = rng.nextFloat();
        }

        nDebris = 120 + tier * 30;
        ang = new float[nDebris];
        r0 = new float[nDebris];
        h0 = new float[nDebris];
        start = new float[nDebris];
        size = new float[nDebris];
        spin = new float[nDebris];
        for (int i = 0; i < nDebris; i++) {
            ang[i] = rng.nextFloat() * Mth.TWO_PI;
            r0[i] = rmax * (2.4f + rng.nextFloat() * 2.3f);
            // The offset spans -0.56..0.84 times rmax, so more debris starts above the disk than
            // below it.
            h0[i] = (rng.nextFloat() - 0.4f) * rmax * 1.4f;
            // Start ticks fall between 10% and 84% of the main lifetime, and each piece then falls
            // for 120 ticks.
            start[i] = lifeF * (0.10f + rng.nextFloat() * 0.74f);
            size[i] = (0.5f + rng.nextFloat() * 1.6f) * Mth.sqrt(rmax / 24f);
            spin[i] = (rng.nextFloat() - 0.5f) * 0.4f;
        }
        nDust = 80 + tier * 16;
        dAng = new float[nDust];
        dStart = new float[nDust];
        dSpeed = new float[nDust];
        for (int i = 0; i < nDust; i++) {
            dAng[i] = rng.nextFloat() * Mth.TWO_PI;
            dStart[i] = rng.nextFloat();
            dSpeed[i] = 0.7f + rng.nextFloat() * 0.6f;
        }
        int np = 36 + tier * 6;
        gpX = new float[np];
        gpY = new float[np];
        gpZ = new float[np];
        gpS = new float[np];
        for (int i = 0; i < np; i++) {
            float a = rng.nextFloat() * Mth.TWO_PI;
            // Taking the square root of the random value biases spots toward the outer edge of the
            // 0.6..3.2 rmax band.
            float rad = rmax * (0.6f + 2.6f * Mth.sqrt(rng.nextFloat()));
            gpX[i] = ox + Mth.cos(a) * rad;
            gpZ[i] = oz + Mth.sin(a) * rad;
            gpY[i] = groundY(gpX[i], gpZ[i], gy);
            gpS[i] = rmax * (0.25f + 0.3f * rng.nextFloat());
        }
        Minecraft mc = Minecraft.getInstance();
        // The hum plays only with a client instance, sounds enabled in the config and the player
        // under 500 blocks away.
        if (mc != null && CBCESClientConfig.explosionSounds() && playerDist < 500f) {
            mc.getSoundManager().play(new SingularityHumSound(this, x, cy, z, tier));
        }
    }

    /**
     * Age over the main lifetime, unclamped.
     */
    public float progress() {
        return age / lifeF;
    }

    public int ageTicks() {
        return age;
    }

    /**
     * Delegates entirely to the inherited soundDone check.
     */
    public boolean isGone() {
        return soundDone();
    }

    @Override
    public float soundVolume() {
        return 0f;
    }

    @Override
    public float soundPitch() {
        return 1f;
    }

    /**
     * The sound height is the disk centre cy, the same height the constructor gives the hum sound.
     */
    @Override
    public double soundY() {
        return cy;
    }

    @Override
    protected void onTick() {
        // All shake and flash below are scaled by f; below 0.01 the whole tick is skipped.
        float f = falloff(rmax * 12f);
        if (f <= 0.01f) {
            return;
        }

        int nRings = 4 + tier;
        for (int i = 0; i < nRings; i++) {
            // Ring births spread over 10%..80% of life: tier 1 has 5 rings, born at 0.10, 0.24,
            // 0.38, 0.52 and 0.66 of lifeF. Each fires once because age must equal the rounded
            // tick.
            int birth = Math.round(lifeF * (0.10f + i * (0.70f / nRings)));
            if (age == birth) {
                CameraShake.add(0.20f * f);
            }
        }
        if (age == Math.round(lifeF * ShaderShellSpec.SINGULARITY_COLLAPSE)) {
            CameraShake.add(0.35f * f);
        }

        // The release tick carries the strongest shake, a punch and a screen flash.
        if (age == Math.round(lifeF * ShaderShellSpec.SINGULARITY_RELEASE)) {
            CameraShake.add(0.90f * f);
            CameraShake.punch(0.80f * f);
            ScreenFlash.trigger(0.65f * f);
        }
    }

    /**
     * Solves N · (dx, y, dz) = 0 for y, giving the disk's height offset at that horizontal offset.
     * At dx 10, dz 0 this is -0.16 * 10 / 1 = -1.6, since the normalizing length cancels.
     */
    private static float planeY(float dx, float dz) {
        return -(NX * dx + NZ * dz) / NY;
    }

    private float radiusAt(float tn) {
        return ShaderShellSpec.singularityRadiusAt(tn, tier);
    }

    @Override
    public void render(FxContext ctx) {
        float t = t(ctx);
        float tn = tn(t);
        // 1_690_000 is 1300², so nothing is drawn beyond 1300 blocks from the centre.
        if (ctx.distSq(ox, cy, oz) > 1_690_000f) {
            return;
        }

        if (tn >= 1f) {
            // t - lifeF counts ticks since the main lifetime ended.
            renderWound(ctx, t - lifeF);
            return;
        }
        // R is kept at least 1 so that sizes derived from fractions of R never vanish.
        float R = Math.max(1f, radiusAt(tn));
        // Counts scale with quality, floored at 0.4 so low settings still show a recognisable
        // effect.
        float detail = Math.max(0.4f, ctx.quality);

        // Without shaders the hole and its disk are drawn with plain geometry.
        if (!shaderOn() && tn > ShaderShellSpec.SINGULARITY_GROW && tn < ShaderShellSpec.SINGULARITY_RELEASE) {
            renderFallbackHole(ctx, t, tn, R);
        }

        // From release onward the inflow layers stop and only the burst is drawn.
        if (tn >= ShaderShellSpec.SINGULARITY_RELEASE) {
            // The divisor is the length of the release phase, so the argument runs from 0 to
            // 1 across tn 0.93..1.
            renderRelease(ctx, t, (tn - ShaderShellSpec.SINGULARITY_RELEASE) / (1f - ShaderShellSpec.SINGULARITY_RELEASE), detail);
            return;
        }

        // The inflow layers are drawn in this order each frame before release.
        renderStreams(ctx, t, tn, R, detail);
        renderOrbitingDebris(ctx, t, tn, R, detail);
        renderGroundDust(ctx, t, tn, R, detail);
    }

    private void renderStreams(FxContext ctx, float t, float tn, float R, float detail) {
        // The first factor reaches 1 at tn 0.24, and the second drops to 0 by tn 0.87. Outside
        // that window the streams are skipped.
        float env = FxGeom.clamp01((tn - 0.12f) / 0.12f) * (1f - FxGeom.clamp01((tn - 0.82f) / 0.05f));
        if (env < 0.02f) {
            return;
        }

        VertexConsumer smoke = ctx.smoke();
        VertexConsumer add = ctx.additive();
        VertexConsumer gl = ctx.glow();
        // Smoke brightness follows sky light but never drops below 45%.
        float sl = 0.45f + 0.55f * ctx.skyLight;
        // collapse runs 0..1 between the collapse and release fractions; at 1 clots travel three
        // times as fast.
        float collapse = FxGeom.clamp01((tn - ShaderShellSpec.SINGULARITY_COLLAPSE)
                / (ShaderShellSpec.SINGULARITY_RELEASE - ShaderShellSpec.SINGULARITY_COLLAPSE));
        // Clots drawn per stream: perStream scaled by detail, at least 4 and at most perStream.
        // perStream 17 at detail 0.4 gives 7.
        int per = Math.min(perStream, Math.max(4, Math.round(perStream * detail)));
        float[] p = new float[3];
        float[] q = new float[3];

        for (int s = 0; s < nStreams; s++) {
            int puffs = Math.max(8, Math.round(22f * detail));
            for (int k = 0; k < puffs; k++) {
                // Puffs are spaced evenly along the trip and all drift at 0.8 of the stream speed,
                // wrapping back to the foot.
                float u = FxGeom.frac((float) k / puffs + t * sSpeed[s] * 0.8f);
                streamPoint(s, u, R, t, p);
                float hs = rmax * (0.09f + 0.07f * u) * (0.8f + 0.4f * hash(s * 31 + k, 9f));
                float nf = nearFade(ctx, p[0], p[1], p[2], hs);
                float a = (env * 0.55f * (float) Math.sqrt(FxGeom.bell(u))) * nf;
                if (a < 0.01f) {
                    continue;
                }
                // hot rises from u 0.6 to 1, blending sky-lit grey smoke toward the tint near the
                // core.
                float hot = FxGeom.clamp01((u - 0.6f) / 0.4f);
                // Picks one of 8 texture columns, each 1/8 wide.
                int u0 = (s * 3 + k) & 7;
                FxGeom.billboardTex(smoke, ctx, p[0], p[1], p[2], hs, k * 1.3f + t * 0.01f,
                        Mth.lerp(hot, 0.42f * sl, tr * 0.8f),
                        Mth.lerp(hot, 0.37f * sl, tg * 0.7f),
                        Mth.lerp(hot, 0.32f * sl, tb * 0.7f),
                        a, u0 / 8f, u0 / 8f + 0.125f);
            }

            for (int j = 0; j < per; j++) {
                int i = s * perStream + j;
                // Each clot keeps its own random phase; speed grows with collapse.
                float u = FxGeom.frac(cPhase[i] + t * sSpeed[s] * (1f + collapse * 2f));
                streamPoint(s, u, R, t, p);
                // Clots shrink from 1.1 to 0.5 times their size as they reach the core.
                float hs = cSize[i] * (1.1f - 0.6f * u);
                float nf = nearFade(ctx, p[0], p[1], p[2], hs);
                if (nf < 0.02f) {
                    continue;
                }
                // Fades in over the first tenth of the trip and out over the last twelfth.
                float fade = FxGeom.clamp01(u * 10f) * FxGeom.clamp01((1f - u) * 12f) * env * nf;
                float heat = FxGeom.clamp01((u - 0.55f) / 0.45f);
                float shade = (0.22f + 0.14f * cShade[i]) * sl;
                float rr = shade * 1.15f + heat * tr * 0.6f;
                float gg = shade + heat * tg * 0.45f;
                float bb = shade * 0.9f + heat * tb * 0.4f;
                float u0 = (i & 7) / 8f;
                FxGeom.billboardTex(smoke, ctx, p[0], p[1], p[2], hs, t * 0.05f * (cShade[i] - 0.5f) + i,
                        rr, gg, bb, 0.92f * fade, u0, u0 + 0.125f);
                if (heat > 0.05f) {
                    // The streak starts at an earlier point on the same path, clamped at u 0, so
                    // it trails behind the clot.
                    float ub = Math.max(0f, u - 0.035f);
                    streamPoint(s, ub, R, t, q);
                    float ta = fade * heat;
                    FxGeom.ribbon(add, ctx, q[0], q[1], q[2], p[0], p[1], p[2], hs * 0.10f, hs * 0.40f,
                            Mth.lerp(heat * heat, tr, 1f), Mth.lerp(heat * heat, tg, 0.95f),
                            Mth.lerp(heat * heat, tb, 0.85f), 0f, ta);
                    // heat above 0.6 means u above 0.82, so only the innermost clots get a glow.
                    if (heat > 0.6f) {
                        FxGeom.billboardTex(gl, ctx, p[0], p[1], p[2], hs * 2.4f, 0f, tr, tg, tb, ta * 0.45f, 0.25f, 0.5f);
                    }
                }
            }

            // Dust puffs rising at the stream's ground foot.
            float fx = ox + Mth.cos(sAng[s]) * sRad[s];
            float fz = oz + Mth.sin(sAng[s]) * sRad[s];
            for (int k = 0; k < 3; k++) {
                // Three puffs per foot, a third of a cycle apart, each cycle lasting 60 ticks and
                // offset per stream by 0.37. Each puff rises up to 0.12 rmax.
                float ph = FxGeom.frac(t / 60f + k / 3f + s * 0.37f);
                float py = sBaseY[s] + 0.5f + ph * rmax * 0.12f;
                float hs = rmax * (0.05f + 0.07f * ph);
                int u0 = (s + k) & 7;
                FxGeom.billboardTex(smoke, ctx, fx + Mth.sin(k * 2.1f + s) * hs, py,
                        fz + Mth.cos(k * 1.7f + s) * hs, hs, ph + k,
                        0.4f * sl, 0.35f * sl, 0.3f * sl, 0.55f * env * FxGeom.bell(ph),
                        u0 / 8f, u0 / 8f + 0.125f);
            }
        }
    }

    /** Position of a stream clot at progress u: radius pulls in, winds around the core, lifts onto the disk at the core end. */
    private void streamPoint(int s, float u, float R, float t, float[] out) {
        // u^0.8 pulls the radius in faster early: u 0.5 gives 0.574.
        float ue = (float) Math.pow(u, 0.8);
        float rad = Mth.lerp(ue, sRad[s], R * 1.45f);
        // Winds sTwist radians over one trip plus a slow drift of 0.004 rad per tick shared by all
        // streams.
        float a = sAng[s] + ORBIT * (u * sTwist[s] + t * 0.004f);
        float dx = Mth.cos(a) * rad;
        float dz = Mth.sin(a) * rad;
        // The argument reaches 1 at u ≈ 0.87, after which the clot follows the disk plane.
        float lift = FxGeom.smooth(Math.min(1f, u * 1.15f));
        float diskY = cy + planeY(dx, dz);
        // The sine arch lifts mid-trip points up to 0.18 rmax and adds nothing at either end.
        float y = Mth.lerp(lift, sBaseY[s], diskY) + Mth.sin(u * Mth.PI) * rmax * 0.18f;
        out[0] = ox + dx;
        out[1] = y;
        out[2] = oz + dz;
    }

    private void renderOrbitingDebris(FxContext ctx, float t, float tn, float R, float detail) {
        VertexConsumer smoke = ctx.smoke();
        VertexConsumer add = ctx.additive();
        VertexConsumer gl = ctx.glow();
        float sl = 0.45f + 0.55f * ctx.skyLight;
        // Lower detail keeps only the first cnt pieces.
        int cnt = Math.min(nDebris, Math.round(nDebris * detail));
        float fallTicks = 120f;
        float[] p = new float[3];
        float[] q = new float[3];

        for (int i = 0; i < cnt; i++) {
            float elapsed = t - start[i];
            // Each piece is drawn only during its own 120-tick fall window.
            if (elapsed < 0f || elapsed > fallTicks) {
                continue;
            }
            float k = elapsed / fallTicks;
            float kk = (float) Math.pow(k, 1.6);
            if (!debrisPos(i, k, R, p)) {
                continue;
            }
            // Pieces start 1.5 times their size and shrink to 1 times.
            float hs = size[i] * (1f + 0.5f * (1f - k));
            float nf = nearFade(ctx, p[0], p[1], p[2], hs);
            if (nf < 0.02f) {
                continue;
            }
            float fade = FxGeom.clamp01(k * 8f) * FxGeom.clamp01((1f - k) * 5f) * nf;
            // heat starts when kk passes 0.35, that is k ≈ 0.52, and reaches 1 at the end of the
            // fall.
            float heat = FxGeom.clamp01((kk - 0.35f) / 0.65f);
            float shade = 0.24f * sl;
            float u = (i & 7) / 8f;
            FxGeom.billboardTex(smoke, ctx, p[0], p[1], p[2], hs, ang[i] + spin[i] * elapsed,
                    shade + tr * heat * 0.5f, shade + tg * heat * 0.4f, shade * 1.05f + tb * heat * 0.35f,
                    0.9f * fade, u, u + 0.125f);
            float ta = fade * (0.2f + 0.7f * heat);
            // Hot streak trailing back along the fall path, colored by heat.
            float hr = Mth.lerp(heat, tr, 1f), hg = Mth.lerp(heat, tg, 0.9f), hb = Mth.lerp(heat, tb, 0.8f);
            // Four trail segments each step back 0.006 of fall progress, covering about 2.9 of the
            // 120 ticks.
            q[0] = p[0];
            q[1] = p[1];
            q[2] = p[2];
            for (int sgm = 1; sgm <= 4; sgm++) {
                float x0 = q[0], y0 = q[1], z0 = q[2];
                // The trail ends early if an earlier point lies inside the cut-off radius.
                if (!debrisPos(i, Math.max(0f, k - sgm * 0.006f), R, q)) {
                    break;
                }
                // Alpha tapers linearly to zero over the four segments, while width shrinks from
                // 0.3 to 0.06 of hs.
                float a0 = ta * (1f - (sgm - 1) / 4f), a1 = ta * (1f - sgm / 4f);
                FxGeom.ribbon(add, ctx, q[0], q[1], q[2], x0, y0, z0, hs * 0.30f * (1f - sgm / 5f),
                        hs * 0.30f * (1f - (sgm - 1) / 5f), hr, hg, hb, a1 * 0.65f, a0 * 0.65f);
            }
            if (heat > 0.5f) {
                FxGeom.billboardTex(gl, ctx, p[0], p[1], p[2], hs * 2.2f, 0f, tr, tg, tb, ta * 0.5f, 0.25f, 0.5f);
            }
        }
    }

    /**
     * Position of debris i at fall progress k; returns false once it has fallen inside
     * {@code 0.75 * R}.
     */
    private boolean debrisPos(int i, float k, float R, float[] out) {
        float kk = (float) Math.pow(k, 1.6);
        // Radius moves from r0 toward 0.7R as kk grows, so before reaching it the piece crosses
        // 0.75R and is dropped.
        float rad = r0[i] * (1f - kk) + R * 0.7f * kk;
        if (rad < R * 0.75f) {
            return false;
        }
        // Winds 1.6 turns via kk plus 2 radians linear in k, so angular speed rises late in the
        // fall.
        float a = ang[i] + ORBIT * (kk * Mth.TWO_PI * 1.6f + k * 2f);
        float dx = Mth.cos(a) * rad;
        float dz = Mth.sin(a) * rad;
        out[0] = ox + dx;
        // Starts at its launch height and settles onto the disk plane as it falls.
        out[1] = cy + planeY(dx, dz) + h0[i] * (1f - kk) * (1f - kk);
        out[2] = oz + dz;
        return true;
    }

    /** Dust trails hugging the ground, spiraling inward. */
    private void renderGroundDust(FxContext ctx, float t, float tn, float R, float detail) {
        // Ramps in over tn 0.10..0.25 and out over 0.80..0.86.
        float env = FxGeom.clamp01((tn - 0.10f) / 0.15f) * (1f - FxGeom.clamp01((tn - 0.80f) / 0.06f));
        if (env < 0.02f) {
            return;
        }
        VertexConsumer veil = ctx.smoke();
        int dc = Math.min(nDust, Math.round(nDust * detail));
        float dl = 0.50f * (0.45f + 0.55f * ctx.skyLight);
        for (int i = 0; i < dc; i++) {
            // Phase advances dSpeed / 160 per tick, so one cycle lasts between 123 and 229 ticks.
            float ph = FxGeom.frac(dStart[i] + t * dSpeed[i] / 160f);
            // Radius runs from 3.5 rmax at phase 0 to 1.1 rmax at phase 1; streaks inside 0.9R are
            // skipped.
            float rad = rmax * (3.5f - 2.4f * ph);
            if (rad < R * 0.9f) {
                continue;
            }
            float a = dAng[i] + ORBIT * ph * 1.2f;
            float ca = Mth.cos(a), sa = Mth.sin(a);
            float len = rmax * 0.12f * (0.6f + 0.8f * ph);
            float x1 = ox + ca * rad;
            float z1 = oz + sa * rad;
            // Ground height is sampled every frame at the streak's inner end, 0.5 above it.
            float y = groundY(x1, z1, gy) + 0.5f;
            float w = rmax * 0.02f;
            // Fades in over the first fifth of the cycle and out over the last third.
            float al = env * 0.5f * FxGeom.clamp01(ph * 5f) * FxGeom.clamp01((1f - ph) * 3f)
                    * nearFade(ctx, x1, y, z1, len);
            if (al < 0.01f) {
                continue;
            }
            int u0 = i & 7;
            // The ribbon runs radially from rad + len to rad, so each streak points along its
            // inward path.
            FxGeom.ribbonTex(veil, ctx, ox + ca * (rad + len), y, oz + sa * (rad + len), x1, y, z1, w, w * 1.4f,
                    0.62f * dl, 0.55f * dl, 0.45f * dl, al, al, u0 / 8f, u0 / 8f + 0.125f);
        }
    }

    /**
     * Release phase (tn 0.93–1.0): streaks bursting outward, stream matter flung off the disk,
     * a dark wave ring along the ground and a fading central glow.
     */
    private void renderRelease(FxContext ctx, float t, float k, float detail) {
        VertexConsumer add = ctx.additive();
        VertexConsumer gl = ctx.glow();
        VertexConsumer smoke = ctx.smoke();
        float sl = 0.45f + 0.55f * ctx.skyLight;

        // Streaks bursting outward in all directions.
        int cnt = 60 + tier * 12;
        float reach = rmax * 5f;
        for (int i = 0; i < cnt; i++) {
            float th = hash(i, 1f) * Mth.TWO_PI;
            // acos(2h - 1) spreads directions evenly over the sphere, and fixed hash seeds keep
            // each streak's direction constant across frames.
            float ph = (float) Math.acos(2.0 * hash(i, 2f) - 1.0);
            float sp = 0.5f + hash(i, 3f);
            // Ease-out: at k 0.5 a streak has covered 0.75 of its reach, scaled by sp in 0.5..1.5.
            float dist = reach * (1f - (1f - k) * (1f - k)) * sp;
            float dx = Mth.sin(ph) * Mth.cos(th);
            float dy = Mth.cos(ph);
            float dz = Mth.sin(ph) * Mth.sin(th);
            float px = ox + dx * dist, py = cy + dy * dist, pz = oz + dz * dist;
            float qx = ox + dx * dist * 0.85f, qy = cy + dy * dist * 0.85f, qz = oz + dz * dist * 0.85f;
            float a = (1f - k) * 0.9f;
            FxGeom.ribbon(add, ctx, qx, qy, qz, px, py, pz, 0.05f, 0.35f + 0.4f * k, tr, tg, tb, 0f, a);
            FxGeom.billboardTex(gl, ctx, px, py, pz, 1.2f + k, 0f, 1f, 1f, 1f, a * 0.6f, 0.25f, 0.5f);
        }

        // Stream matter flung outward from the disk, cooling and sinking as it goes.
        int nc = Math.round(nStreams * perStream * detail);
        // Ticks elapsed since release, as k times the release phase length.
        float since = k * lifeF * (1f - ShaderShellSpec.SINGULARITY_RELEASE);
        for (int i = 0; i < nc; i++) {
            float a = hash(i, 4f) * Mth.TWO_PI;
            float r = rmax * (1.4f + 1.4f * hash(i, 5f)) + since * rmax * (0.04f + 0.05f * hash(i, 6f));
            float dx = Mth.cos(a) * r, dz = Mth.sin(a) * r;
            float px = ox + dx, pz = oz + dz;
            // Matter sinks quadratically: at since 10 it has dropped 2 blocks.
            float py = cy + planeY(dx, dz) + (hash(i, 7f) - 0.5f) * rmax * 0.3f - 0.02f * since * since;
            float hot = (1f - k) * (1f - k);
            float hs = cSize[i % cSize.length] * 0.8f;
            float u = (i & 7) / 8f;
            FxGeom.billboardTex(smoke, ctx, px, py, pz, hs, i,
                    0.25f * sl + tr * hot, 0.22f * sl + tg * hot * 0.8f, 0.20f * sl + tb * hot * 0.6f,
                    0.85f * (1f - k * k), u, u + 0.125f);
            if (hot > 0.1f) {
                FxGeom.billboardTex(gl, ctx, px, py, pz, hs * 2.0f, 0f, tr, tg, tb, hot * 0.5f, 0.25f, 0.5f);
            }
        }

        // Dark dust wave expanding along the ground.
        float waveR = rmax * 9f * (k >= 1f ? 1f : (1f - (float) Math.pow(2.0, -10.0 * k)));
        float sl2 = 0.42f * sl;
        FxGeom.wallRing(ctx.translucent(), ctx.matrix, ox, gy - 0.5f, oz, waveR,
                rmax * (0.25f + 0.35f * k), sl2 * 1.1f, sl2, sl2 * 0.9f, 0.45f * (1f - k), 0f, 96);
        // The central glow widens from 0.8 to 3.3 rmax while fading as (1 - k)².
        FxGeom.billboardTex(gl, ctx, ox, cy, oz, rmax * (0.8f + 2.5f * k), 0f, tr, tg, tb, (1f - k) * (1f - k) * 0.45f, 0f, 0.25f);
    }

    /** Residual pulsing glow and flickering spokes after the release, fading out over {@link #WOUND_TICKS}. */
    private void renderWound(FxContext ctx, float since) {
        // a falls below 0.01 once k passes 0.9, so nothing is drawn after 360 ticks.
        float k = FxGeom.clamp01(since / WOUND_TICKS);
        float a = (1f - k) * (1f - k);
        if (a < 0.01f) {
            return;
        }
        VertexConsumer gl = ctx.glow();
        VertexConsumer add = ctx.additive();
        // Pulse swings between 0.6 and 1.0, with a period of about 31 ticks.
        float pulse = 0.8f + 0.2f * Mth.sin(since * 0.2f);
        float s = rmax * (0.25f + 0.1f * (1f - k)) * pulse;
        FxGeom.billboardTex(gl, ctx, ox, cy, oz, s, since * 0.01f, tr, tg, tb, a * 0.55f, 0f, 0.25f);
        FxGeom.billboardTex(gl, ctx, ox, cy, oz, s * 0.35f, 0f, 1f, 1f, 1f, a * 0.7f, 0.25f, 0.5f);
        // A few spokes, re-picked every 3 ticks from a hash of the frame.
        int frame = (int) (since / 3f);
        for (int i = 0; i < 6; i++) {
            float h1 = hash(frame * 7 + i, 1f);
            float h2 = hash(frame * 7 + i, 2f);
            // Hashes above 0.5 skip a spoke, so each frame shows between none and six.
            if (h1 > 0.5f) {
                continue;
            }
            float th = h2 * Mth.TWO_PI;
            // For h1 in 0..0.5 this elevation runs from straight down to straight up, and longer
            // spokes lean upward.
            float ph = (h1 * 2f - 0.5f) * Mth.PI;
            float len = rmax * (0.3f + 0.5f * h1);
            float dx = Mth.cos(ph) * Mth.cos(th), dy = Mth.sin(ph), dz = Mth.cos(ph) * Mth.sin(th);
            // Spokes start 0.3 s out from the centre and taper from width 0.25 to 0.
            FxGeom.ribbon(add, ctx, ox + dx * s * 0.3f, cy + dy * s * 0.3f, oz + dz * s * 0.3f,
                    ox + dx * len, cy + dy * len, oz + dz * len, 0.25f, 0f, tr, tg, tb, a, 0f);
        }
    }

    /**
     * Plain geometry used when shaders are off: flat disk rings with a glow, a black camera-facing
     * core with a bright rim, and glowing spots on the ground around the hole.
     */
    private void renderFallbackHole(FxContext ctx, float t, float tn, float R) {
        VertexConsumer add = ctx.additive();
        VertexConsumer gl = ctx.glow();
        // Brightness ramps over the 0.13 of tn after the grow fraction.
        float lum = FxGeom.clamp01((tn - ShaderShellSpec.SINGULARITY_GROW) / 0.13f);

        // Flat disk rings and glow.
        FxGeom.ringFlat(add, ctx.matrix, ox, cy, oz, R * 1.35f, R * 1.70f, R * (2.7f + 0.25f * tier),
                1f, 0.95f, 0.85f, 0.75f * lum, 0.35f * lum, 0f, 96);
        FxGeom.ringFlat(add, ctx.matrix, ox, cy, oz, R * 1.70f, R * 2.20f, R * (2.7f + 0.25f * tier),
                tr, tg, tb, 0.50f * lum, 0.40f * lum, 0f, 96);
        FxGeom.billboardTex(gl, ctx, ox, cy, oz, R * 2.6f, 0f, tr, tg, tb, 0.45f * lum, 0f, 0.25f);

        // Pure-black core with a bright rim.
        cameraDisc(ctx.translucent(), ctx, ox, cy, oz, R, 0f, 0f, 0f, 1f, 48);
        // Starting the rim at 0.99R overlaps the disc's polygon edge, so no gap shows between
        // them.
        cameraRing(add, ctx, ox, cy, oz, R * 0.99f, R * 1.06f, tr * 0.5f + 0.5f, tg * 0.5f + 0.5f, tb * 0.5f + 0.5f, 0.9f, 48);

        // Ground spots glowing brighter toward the center as lum builds.
        for (int i = 0; i < gpX.length; i++) {
            float dx = gpX[i] - ox, dz = gpZ[i] - oz;
            // Weight is 1 at the centre and 0 at 3.4 rmax; it is squared in the alpha.
            float fall = 1f - Mth.sqrt(dx * dx + dz * dz) / (rmax * 3.4f);
            if (fall <= 0f) {
                continue;
            }
            FxGeom.discFlat(add, ctx.matrix, gpX[i], gpY[i] + 0.35f, gpZ[i], gpS[i],
                    tr, tg, tb, lum * fall * fall * 0.4f, 0f, 20);
        }
    }

    /** Filled camera-facing disk. */
    private static void cameraDisc(VertexConsumer vc, FxContext c, float cx, float cy, float cz,
            float r, float cr, float cg, float cb, float a, int seg) {
        // Points lie in the plane spanned by (c.lx, c.ly, c.lz) and (c.ux, c.uy, c.uz). Each
        // segment emits four vertices, the fourth repeating the centre, so every group of four
        // closes into a wedge.
        Matrix4f m = c.matrix;
        for (int i = 0; i < seg; i++) {
            float a0 = i * Mth.TWO_PI / seg, a1 = (i + 1) * Mth.TWO_PI / seg;
            float x0 = (c.lx * Mth.cos(a0) + c.ux * Mth.sin(a0)) * r;
            float y0 = (c.ly * Mth.cos(a0) + c.uy * Mth.sin(a0)) * r;
            float z0 = (c.lz * Mth.cos(a0) + c.uz * Mth.sin(a0)) * r;
            float x1 = (c.lx * Mth.cos(a1) + c.ux * Mth.sin(a1)) * r;
            float y1 = (c.ly * Mth.cos(a1) + c.uy * Mth.sin(a1)) * r;
            float z1 = (c.lz * Mth.cos(a1) + c.uz * Mth.sin(a1)) * r;
            FxGeom.v(vc, m, cx, cy, cz, cr, cg, cb, a);
            FxGeom.v(vc, m, cx + x0, cy + y0, cz + z0, cr, cg, cb, a);
            FxGeom.v(vc, m, cx + x1, cy + y1, cz + z1, cr, cg, cb, a);
            FxGeom.v(vc, m, cx, cy, cz, cr, cg, cb, a);
        }
    }

    /** Camera-facing ring fading from alpha {@code a} at r0 to zero at r1. */
    private static void cameraRing(VertexConsumer vc, FxContext c, float cx, float cy, float cz,
            float r0, float r1, float cr, float cg, float cb, float a, int seg) {
        // Each segment is a four-vertex band with its inner edge at r0 and its outer edge at r1.
        Matrix4f m = c.matrix;
        for (int i = 0; i < seg; i++) {
            float a0 = i * Mth.TWO_PI / seg, a1 = (i + 1) * Mth.TWO_PI / seg;
            float ex0 = c.lx * Mth.cos(a0) + c.ux * Mth.sin(a0), ey0 = c.ly * Mth.cos(a0) + c.uy * Mth.sin(a0), ez0 = c.lz * Mth.cos(a0) + c.uz * Mth.sin(a0);
            float ex1 = c.lx * Mth.cos(a1) + c.ux * Mth.sin(a1), ey1 = c.ly * Mth.cos(a1) + c.uy * Mth.sin(a1), ez1 = c.lz * Mth.cos(a1) + c.uz * Mth.sin(a1);
            FxGeom.v(vc, m, cx + ex0 * r0, cy + ey0 * r0, cz + ez0 * r0, cr, cg, cb, a);
            FxGeom.v(vc, m, cx + ex0 * r1, cy + ey0 * r1, cz + ez0 * r1, cr, cg, cb, 0f);
            FxGeom.v(vc, m, cx + ex1 * r1, cy + ey1 * r1, cz + ez1 * r1, cr, cg, cb, 0f);
            FxGeom.v(vc, m, cx + ex1 * r0, cy + ey1 * r0, cz + ez1 * r0, cr, cg, cb, a);
        }
    }

    /** 0 when the camera is within one particle size, 1 beyond three sizes. */
    private static float nearFade(FxContext ctx, float x, float y, float z, float hs) {
        // With hs 2: at d 2 the result is 0, at d 4 it is 0.5, at d 6 it is 1.
        float d = Mth.sqrt(ctx.distSq(x, y, z));
        return FxGeom.clamp01((d - hs) / (hs * 2f));
    }
}
