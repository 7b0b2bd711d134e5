/*
 * Simulates and draws a client-side tornado whose phases are keyed to normalised life tn = age /
 * lifeF, followed by AFTER_TICKS of dissipation after tn reaches 1. The constructor fixes
 * tier-scaled sizes, a glow colour and random per-particle arrays once. Each tick, onTick moves
 * the base and top of the wandering axis, samples the ground under the base, adds camera shake and
 * may start a lightning bolt; the sound getters read those same fields. render draws every layer
 * from the partial-tick time, and the axisX/axisZ fields are scratch output of axis() that each
 * caller reads straight after calling it.
 */
package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.CBCESClientConfig;
import com.example.cbcenhancedshells.CBCESSoundEvents;
import com.example.cbcenhancedshells.ShaderShellSpec;
import com.example.cbcenhancedshells.VortexTornadoManager;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * Vortex: a tornado of grey smoke hanging from a rotating wall cloud, with a
 * ground skirt, swirling debris, inflow dust and lightning. It ropes out near
 * the end of its life and finishes with a ground burst and flung debris.
 *
 * Size and particle counts scale with {@code tier}.
 */
public class VortexStormEffect extends ShaderShellFx {
    /**
     * Extra ticks after tn reaches 1 during which render still draws the closing burst and flung
     * debris.
     */
    private static final int AFTER_TICKS = 100;   // 5 s dissipation

    /**
     * Tier-derived funnel dimensions, read from ShaderShellSpec once in the constructor and never
     * changed.
     */
    private final float height;
    private final float baseRadius;
    private final float topRadius;
    private final float wander;
    /**
     * Phase offset fed into the sine terms of axis() and into the hash that decides bolt windows.
     */
    private final float seed;
    /** Glow colour, blended green -> teal -> violet by tier. */
    private final float glowR;
    private final float glowG;
    private final float glowB;
    /**
     * Base and top of the axis at the current tick, refreshed by updateAxis; render and the sound
     * position use these rather than recomputing the axis.
     */
    private float baseX;
    private float baseZ;
    private float topX;
    private float topZ;
    /**
     * Ground height under the base, sampled in onTick after the base moves.
     */
    private float baseGround;

    // Wall cloud puffs: 230 + 50 per tier.
    private final int cloudCount;
    /**
     * Parallel arrays indexed by puff, all of length cloudCount.
     */
    private final float[] cloudAngle;
    private final float[] cloudRadius;   // 0..1 of the wall cloud
    private final float[] cloudHeight;   // 0..1
    private final float[] cloudSize;

    // Wall debris cycling bottom->top: 220 + 60 per tier.
    private final int debrisCount;
    /**
     * Per-debris phase (0..1) and cycle length in ticks; a debris piece repeats its rise-and-fling
     * path every dPeriod ticks.
     */
    private final float[] dPhase;
    private final float[] dPeriod;
    private final float[] dSize;
    private final float[] debrisAngle;

    // Dark ground skirt at the base: debris torn from the surface.
    private final int skirtCount;
    private final float[] skirtAngle;
    private final float[] skirtRadius;
    private final float[] skirtPhase;
    private final float[] skirtSize;

    // Inflow streaks racing into the base to feed the funnel.
    private final int dustCount;
    private final float[] dustAngle;
    private final float[] uStart;
    private final float[] uSpeed;

    // Lightning bolt state.
    private int lastBolt = -AFTER_TICKS;
    /**
     * Position and look of the active bolt; boltLight decays each tick and the bolt is drawn only
     * while it stays above 0.05. lastBolt starts at -AFTER_TICKS, so the 9-tick window 0 is
     * allowed to fire.
     */
    private float boltX;
    private float boltZ;
    private float boltSeed;
    private float boltLight;

    /**
     * Scratch output of axis(): each call overwrites both, so callers copy them before the next
     * call.
     */
    private float axisX;
    private float axisZ;

    public VortexStormEffect(double x, double y, double z, int tier) {
        super(x, y, z, ShaderShellSpec.VORTEX, tier, AFTER_TICKS);
        this.height = ShaderShellSpec.vortexHeight(tier);
        this.baseRadius = ShaderShellSpec.vortexBaseRadius(tier);
        this.topRadius = ShaderShellSpec.vortexTopRadius(tier);
        this.wander = ShaderShellSpec.vortexWanderRadius(tier);
        // Seed depends only on the spawn x and z, so the wander path is fixed by where the shell
        // lands.
        this.seed = VortexTornadoManager.computeSeed((float) x, (float) z);

        // Glow colour: green -> teal -> violet across the tiers.
        float k = (tier - 1) / 4.0f;
        float[] base = {0.15f, 1.0f, 0.35f};
        float[] mid = {0.0f, 0.9f, 0.95f};
        float[] peak = {0.65f, 0.2f, 1.0f};
        float[] glow = new float[3];
        for (int i = 0; i < 3; i++) {
            glow[i] = k < 0.5f
                    ? Mth.lerp(k * 2.0f, base[i], mid[i])
                    : Mth.lerp(k * 2.0f - 1.0f, mid[i], peak[i]);
        }
        this.glowR = glow[0];
        this.glowG = glow[1];
        this.glowB = glow[2];

        // At tier 2 this gives 330 cloud puffs, 340 debris pieces, 92 skirt puffs and 88 dust
        // streaks. Every array is filled once, here.
        this.cloudCount = 230 + 50 * tier;
        this.cloudAngle = new float[cloudCount];
        this.cloudRadius = new float[cloudCount];
        this.cloudHeight = new float[cloudCount];
        this.cloudSize = new float[cloudCount];
        for (int i = 0; i < cloudCount; i++) {
            cloudAngle[i] = rng.nextFloat() * Mth.TWO_PI;
            // The square root of a 0..1 draw pushes values outward, so puffs spread over the disc
            // by area instead of crowding the centre.
            cloudRadius[i] = Mth.sqrt(rng.nextFloat());
            cloudHeight[i] = rng.nextFloat();
            cloudSize[i] = 0.7f + rng.nextFloat() * 0.6f;
        }

        this.debrisCount = 220 + 60 * tier;
        this.dPhase = new float[debrisCount];
        this.dPeriod = new float[debrisCount];
        this.dSize = new float[debrisCount];
        this.debrisAngle = new float[debrisCount];
        for (int i = 0; i < debrisCount; i++) {
            dPhase[i] = rng.nextFloat();
            // Cycle lengths run from 90 to 180 ticks, so debris pieces drift out of step with each
            // other.
            dPeriod[i] = 90.0f + rng.nextFloat() * 90.0f;
            // The product of two draws skews sizes toward the small end of the 0.4..2.6 range.
            dSize[i] = 0.4f + rng.nextFloat() * rng.nextFloat() * 2.2f;
            debrisAngle[i] = rng.nextFloat() * Mth.TWO_PI;
        }

        this.skirtCount = 60 + 16 * tier;
        this.skirtAngle = new float[skirtCount];
        this.skirtRadius = new float[skirtCount];
        this.skirtPhase = new float[skirtCount];
        this.skirtSize = new float[skirtCount];
        for (int i = 0; i < skirtCount; i++) {
            skirtAngle[i] = rng.nextFloat() * Mth.TWO_PI;
            skirtRadius[i] = 0.4f + rng.nextFloat() * 0.8f;
            skirtPhase[i] = rng.nextFloat();
            skirtSize[i] = 0.7f + rng.nextFloat() * 0.6f;
        }

        this.dustCount = 60 + 14 * tier;
        this.dustAngle = new float[dustCount];
        this.uStart = new float[dustCount];
        this.uSpeed = new float[dustCount];
        for (int i = 0; i < dustCount; i++) {
            dustAngle[i] = rng.nextFloat() * Mth.TWO_PI;
            uStart[i] = rng.nextFloat();
            uSpeed[i] = 0.7f + 0.6f * rng.nextFloat(); // 0.7-1.3
        }
        // Gives the base and top valid positions before the first tick or any sound query.
        updateAxis(0.0f);
        // The looping sound is started here only when the player is under 600 away at
        // construction.
        if (this.playerDist < 600.0f) {
            FxLoopSound.start(CBCESSoundEvents.VORTEX_TORNADO.get(), this);
        }
    }

    /**
     * Axis centre at height fraction hn. Time s is in seconds (ticks / 20), and higher points lag
     * by hn² × delay: at tier 3 the top trails the base by 2.9 s. The wander radius ramps to full
     * over 8 s of lagged time. The three sine weights add up to 1, so the offset never exceeds r.
     * Rope adds a bend of up to 6 + 18·hn, which is 24 at the top when rope = 1.
     */
    private void axis(float age, float hn, float rope) {
        float s = age / 20.0f;
        float delay = 2.0f + tier * 0.3f;
        float t = Math.max(s - hn * hn * delay, 0.0f);
        float accumulate = FxGeom.clamp01(t / 8.0f);
        float r = wander * accumulate;
        float w = t * Mth.TWO_PI;
        float cx = r * (0.55f * Mth.sin(0.0371f * w + seed)
                + 0.30f * Mth.sin(0.0593f * w + seed * 2.7f)
                + 0.15f * Mth.sin(0.0127f * w + seed * 4.1f));
        float cz = r * (0.55f * Mth.cos(0.0371f * w + seed * 1.5f)
                + 0.30f * Mth.cos(0.0593f * w + seed * 3.2f)
                + 0.15f * Mth.cos(0.0127f * w + seed * 5.3f));
        float bend = rope * (6.0f + hn * 18.0f);
        axisX = ox + cx + bend * Mth.sin(hn * 5.0f + s * 0.9f);
        axisZ = oz + cz + bend * Mth.cos(hn * 4.0f + s * 0.7f);
    }

    /** rope-out wobble joins smoothly from 0.88 through 1.0. */
    private void updateAxis(float age) {
        // Samples the bottom (hn 0) and the top (hn 1) of the axis with the same rope value,
        // copying the scratch result after each call.
        float tn = age / lifeF;
        float rope = rope(tn);
        axis(age, 0.0f, rope);
        baseX = axisX;
        baseZ = axisZ;
        axis(age, 1.0f, rope);
        topX = axisX;
        topZ = axisZ;
    }

    /**
     * Gives 0 before VORTEX_ROPEOUT and 1 from 0.98 on; whatever FxGeom.smooth does outside 0..1
     * decides the values beyond that.
     */
    private static float rope(float tn) {
        // Rope-out runs from tn 0.88 to 0.98.
        return FxGeom.smooth((tn - ShaderShellSpec.VORTEX_ROPEOUT) / (0.98f - ShaderShellSpec.VORTEX_ROPEOUT));
    }

    /** Funnel radius at hn: widening with power 1.6, rope shrink. */
    private float funnelR(float hn, float rope) {
        // The radius widens with hn^1.6 (at hn 0.5 the blend factor is about 0.33) and is scaled
        // down to 35% at full rope-out.
        return Mth.lerp((float) Math.pow(hn, 1.6), baseRadius, topRadius)
                * Mth.lerp(rope, 1f, 0.35f);
    }

    // ---- simulation ----------------------------------------------------

    @Override
    protected void onTick() {
        // The axis has to move before groundY is sampled at the new base; playerFalloff then
        // measures from that ground point.
        updateAxis(age);
        baseGround = groundY(baseX, baseZ, gy);
        float tn = age / lifeF;
        float f = playerFalloff(baseX, baseGround, baseZ, 220.0f);

        // screen shake: build-up rumble, quadratic during maturity, impact
        if (age == Math.round(lifeF * ShaderShellSpec.VORTEX_TOUCHDOWN)) {
            CameraShake.add(0.45f * f);
        }
        if (tn > ShaderShellSpec.VORTEX_TOUCHDOWN && tn < ShaderShellSpec.VORTEX_ROPEOUT && age % 10 == 0) {
            // Maturity rumble every 10 ticks, scaled by f² so it falls away faster with distance
            // than the one-off shakes.
            CameraShake.add(0.06f * f * f);
        }
        if (age == Math.round(lifeF)) {
            CameraShake.add(0.6f * f);
            CameraShake.punch(0.4f * f);
        }

        // lightning bolts from random points around the top of the funnel
        boltLight *= 0.6f;
        // Ticks are grouped into 9-tick windows. The lastBolt check allows at most one bolt per
        // window, and the hash decides whether a window gets one, with chance 0.31 at tier 3.
        int window = age / 9;
        float chance = 0.22f + tier * 0.03f;
        if (tn > ShaderShellSpec.VORTEX_SPINUP && tn < 0.97f
                && hash(window, seed * 31f) < chance && window != lastBolt) {
            lastBolt = window;
            boltSeed = hash(window, 5f);
            float a = hash(window, 7f) * Mth.TWO_PI;
            // The strike point lies 0.3 to 1.9 top radii from the top of the funnel, so some bolts
            // fall outside it.
            float r = (0.3f + 1.6f * hash(window, 9f)) * topRadius;
            boltX = topX + Mth.cos(a) * r;
            boltZ = topZ + Mth.sin(a) * r;
            boltLight = 1.0f;
            // bolts that reach the ground play a thunderclap
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.level != null
                    && CBCESClientConfig.explosionSounds() && boltSeed > 0.5f) {
                float fb = playerFalloff(boltX, oy, boltZ, 500.0f);
                if (fb > 0.02f) {
                    // The sound plays at cloud height, with volume rising from 2 to 8 as the
                    // player gets nearer.
                    mc.level.playLocalSound(boltX, oy + height, boltZ,
                            SoundEvents.LIGHTNING_BOLT_THUNDER,
                            SoundSource.WEATHER,
                            2.0f + 6.0f * fb, 0.8f + 0.3f * boltSeed, false);
                }
            }
        }
    }

    // ---- looped sound --------------------------------------------------

    @Override
    public double soundX() { return baseX; }

    /**
     * The loop follows the moving base, 6 above the sampled ground.
     */
    @Override
    public double soundY() { return baseGround + 6.0f; }

    @Override
    public double soundZ() { return baseZ; }

    @Override
    public float soundVolume() {
        float tn = age / lifeF;
        // Fades in over the first 10% of life and drops to 30% at full rope-out; it is silent once
        // tn passes 1. At tier 3 the full volume is 1.7.
        float v = FxGeom.clamp01(tn / 0.1f) * (1.0f - rope(tn) * 0.7f);
        return tn > 1.0f ? 0.0f : (1.1f + tier * 0.2f) * v;
    }

    @Override
    public float soundPitch() {
        float tn = age / lifeF;
        // Pitch climbs from 0.75 to 0.85 while fading in and up to 1.10 during rope-out.
        return 0.75f + 0.10f * FxGeom.clamp01(tn / 0.1f)
                + 0.25f * rope(tn);
    }

    // ---- rendering -----------------------------------------------------

    @Override
    public void render(FxContext ctx) {
        // Rendering uses the partial-tick time t, so its axis samples can differ slightly from the
        // tick-time base and top.
        float t = t(ctx);
        float tn = tn(t);
        float rope = rope(tn);
        // Skips all drawing beyond 1500 blocks, measured from the funnel's mid-height.
        if (ctx.distSq(ox, oy + height * 0.5f, oz)
                > 1500f * 1500f) {
            return;
        }
        // Sets a floor of 35% on particle counts; the Math.min in each loop stops quality above 1
        // from reading past the arrays.
        float detail = Math.max(0.35f, ctx.quality);

        // cloud wall first (opaque, depth-writing)
        float cloudEnv = FxGeom.clamp01(tn / 0.06f)
                * (1f - FxGeom.clamp01((tn - 0.93f) / 0.07f));
        if (cloudEnv > 0.01f) {
            renderWallCloud(ctx, t, tn, cloudEnv, detail);
        }
        // Apart from the cloud, only the bursts and fling below are drawn past tn 1.
        if (tn <= 1.0f) {
            if (!shaderOn()) {
                // Without the shader, draw the funnel from smoke billboards.
                renderFallbackFunnel(ctx, t, tn, rope, detail);
            }
            if (tn > ShaderShellSpec.VORTEX_SPINUP) {
                renderSkirt(ctx, t, tn, rope, detail);
                renderDebris(ctx, t, tn, rope, detail);
                renderInflow(ctx, t, tn, detail);
            }
            if (boltLight > 0.05f) {
                renderBolt(ctx, t);
            }
        }
        // The touchdown burst runs for 30 ticks from the touchdown time at 0.6 scale; the
        // dissipation burst spans all of AFTER_TICKS at full scale.
        float dBase = (t - lifeF * ShaderShellSpec.VORTEX_TOUCHDOWN) / 30.0f;
        if (dBase > 0.0f && dBase < 1.0f) { // touchdown
            renderBurst(ctx, dBase, 0.6f);
        }
        float after = t - lifeF;
        float d = after / AFTER_TICKS;
        if (d > 0f && d < 1f) {             // dissipation
            renderBurst(ctx, d, 1.0f);
            renderFling(ctx, after, detail);
        }
    }

    /**
     * Puffs sit on a disc 3.8 top radii wide, centred on the top of the axis at cloud-base height
     * oy + height.
     */
    private void renderWallCloud(FxContext ctx, float t, float tn, float env,
            float detail) {
        VertexConsumer smoke = ctx.smoke();
        float sun = 0.35f + 0.65f * ctx.skyLight;
        float wall = topRadius * 3.8f;
        float cy = oy + height;
        // This loop and the others draw the first n entries, so lower detail drops the same
        // particles every frame.
        int n = Math.min(cloudCount, Math.round(cloudCount * detail));
        float boltup = boltLight;
        for (int i = 0; i < n; i++) {
            float r = cloudRadius[i] * wall;
            // differential rotation: rim slow, interior fast
            float spin = 0.010f * (wall / Math.max(r, topRadius * 0.6f));
            float ang = cloudAngle[i] + t * spin;
            // Collar is 1 at the centre and 0 beyond 1.6 top radii, pulling central puffs down by
            // up to 15.
            float collar = FxGeom.clamp01(1f - r / (topRadius * 1.6f));
            float cx = topX + Mth.cos(ang) * r;
            float cz = topZ + Mth.sin(ang) * r;
            // upper puffs stack above the cloud base; the collar sags
            // down around the funnel
            boolean wisp = cloudHeight[i] > 0.6f;
            // Puffs with cloudHeight above 0.6 sit 7 to 15.8 above the base; the rest stay within
            // ±1.5 of it.
            float lift = wisp
                    ? 7f + (cloudHeight[i] - 0.6f) * 22f
                    : (cloudHeight[i] - 0.3f) * 5f;
            float y = cy + lift - collar * 15f + r * 0.03f;
            float sz = (topRadius * 0.34f + r * 0.06f) * cloudSize[i]
                    * (wisp ? 1.2f : 1.0f);
            // brighter with height, flashed by lightning
            float shade = (0.36f + 0.30f * cloudHeight[i]
                    + 0.08f * (1.0f - collar)) * sun + boltup * 0.35f;
            float r0 = shade + glowR * boltup * 0.25f;
            float g0 = shade + glowG * boltup * 0.25f;
            float b0 = shade * 1.06f + glowB * boltup * 0.25f;
            // Alpha fades across the outer quarter of the disc, so the rim has no hard edge.
            float a = env * 0.85f * FxGeom.clamp01((1f - cloudRadius[i]) * 4f);
            // i & 7 cycles through eight 0.125-wide ranges passed as the last two texture
            // arguments.
            int tex = i & 7;
            FxGeom.billboardTex(smoke, ctx, cx, y, cz, sz,
                    cloudAngle[i] * 3f + t * 0.002f, r0, g0, b0, a,
                    tex * 0.125f, tex * 0.125f + 0.125f);
        }
        // dark scud wisps spiralling in and rising toward the cloud base
        int wisps = Math.round((30 + tier * 8) * detail);
        for (int i = 0; i < wisps; i++) {
            // Each wisp repeats every 90 ticks, offset by its hash. Over one cycle it closes from
            // 2.6 to 1.0 top radii, rises from 22 to 6 below the cloud base and shrinks.
            float k = FxGeom.frac(t / 90.0f + hash(i, 21f));
            float ang = hash(i, 23f) * Mth.TWO_PI
                    + t * 0.03f + k * 2.0f;
            float r = topRadius * (2.6f - 1.6f * k);
            float x = topX + Mth.cos(ang) * r;
            float z = topZ + Mth.sin(ang) * r;
            float y = cy - 22f + k * 16f;
            float sz = topRadius * 0.16f * (1.3f - k);
            float dark = (0.42f + 0.15f * k) * sun;
            int tex = (i + 3) & 7;
            FxGeom.billboardTex(smoke, ctx, x, y, z, sz, ang,
                    dark, dark, dark * 1.04f,
                    0.55f * FxGeom.bell(k) * env, tex * 0.125f,
                    tex * 0.125f + 0.125f);
        }
    }

    /**
     * Fallback funnel when the shader is off: a dark column of smoke
     * billboards whose radius follows funnelR, following the tornado axis.
     */
    private void renderFallbackFunnel(FxContext ctx, float t, float tn,
            float rope, float detail) {
        // Rings are stacked at the centres of layers; each ring re-samples the axis at its own hn,
        // so the column follows the lagging, bending axis.
        VertexConsumer smoke = ctx.smoke();
        VertexConsumer glow = ctx.glow();
        // the funnel's lower end descends from the cloud to the ground
        // between tn 0.03 and 0.10 and lifts again during rope-out
        float grow = FxGeom.smooth((tn - ShaderShellSpec.VORTEX_SPINUP)
                / (ShaderShellSpec.VORTEX_TOUCHDOWN - ShaderShellSpec.VORTEX_SPINUP));
        // Before spin-up the lower end sits at 0.92 × height. At touchdown it reaches -12, below
        // ground, so the lowest layer is included. Rope-out then lifts it by up to 0.45 × height.
        float hBottom = Mth.lerp(grow, height * 0.92f, -12f)
                + height * 0.45f * rope * rope;
        float sun = 0.4f + 0.6f * ctx.skyLight;
        // Gives 32 layers at detail 1 and 15 at the 0.35 floor.
        int layers = Math.round(26f * detail) + 6;
        for (int j = 0; j < layers; j++) {
            float hn = (j + 0.5f) / layers;
            float h = hn * height;
            if (h < hBottom) continue; // below the funnel's current lower end
            axis(t, hn, rope);
            float r = funnelR(hn, rope);
            // four smoke puffs per ring, spinning with t
            for (int k = 0; k < 4; k++) {
                float ang = k * Mth.TWO_PI / 4.0f
                        + t * Mth.lerp(hn, 0.25f, 0.07f) + j;
                float x = axisX + Mth.cos(ang) * r * 0.6f;
                float z = axisZ + Mth.sin(ang) * r * 0.6f;
                float dark = (0.35f + 0.35f * hn) * sun;
                int tex = (j + k) & 7;
                FxGeom.billboardTex(smoke, ctx, x, oy + h, z, r * 0.75f,
                        ang, dark, dark, dark * 1.04f, 0.6f,
                        tex * 0.125f, tex * 0.125f + 0.125f);
            }
            // A glow billboard on every fourth layer, starting at layer 0.
            if ((j & 3) == 0) {
                FxGeom.billboardTex(glow, ctx, axisX, oy + h, axisZ, r * 0.5f,
                        0f, glowR, glowG, glowB, 0.25f, 0f, 0.25f);
            }
        }
    }

    private void renderSkirt(FxContext ctx, float t, float tn, float rope,
            float detail) {
        // ground skirt: emerges with the tornado, fades with it
        float skirt = FxGeom.clamp01((tn - ShaderShellSpec.VORTEX_SPINUP) / 0.11f) * (1f - rope * 0.85f);
        if (skirt <= 0.01f) return;
        VertexConsumer smoke = ctx.smoke();
        float sun = 0.4f + 0.6f * ctx.skyLight;
        // Checked once per frame at the base, so every skirt puff shares the spray or earth
        // colour.
        boolean water = waterAt(baseX, baseZ, baseGround);
        int n = Math.min(skirtCount, Math.round(skirtCount * detail));
        for (int i = 0; i < n; i++) {
            // Each puff repeats every 70 ticks, rising to 0.22 × height and growing; its distance
            // runs from 1.5 to 5.5 base radii, scaled by 0.7 to 1.3 over the cycle.
            float k = FxGeom.frac(t / 70.0f + skirtPhase[i]);
            float ang = skirtAngle[i] + t * 0.09f
                    * (1.3f - skirtRadius[i] * 0.5f);
            float r = baseRadius * (1.5f + 4.0f * skirtRadius[i])
                    * (0.7f + 0.6f * k);
            float x = baseX + Mth.cos(ang) * r;
            float z = baseZ + Mth.sin(ang) * r;
            float h = baseGround + 1.0f + k * height * 0.22f;
            float sz = baseRadius * (1.4f + 1.8f * k) * skirtSize[i];
            float cr;
            float cg;
            float cb;
            if (water) {
                cr = 0.82f * sun; cg = 0.85f * sun; cb = 0.9f * sun;
            } else { // dry land: earth and stone
                cr = 0.4f * sun; cg = 0.34f * sun; cb = 0.27f * sun;
            }
            int tex = i & 7;
            FxGeom.billboardTex(smoke, ctx, x, h, z, sz, ang,
                    cr, cg, cb,
                    0.75f * FxGeom.bell(k) * skirt, tex * 0.125f,
                    tex * 0.125f + 0.125f);
        }
    }

    private void renderDebris(FxContext ctx, float t, float tn, float rope,
            float detail) {
        // Debris appears over 3% of life after touchdown and is gone at full rope-out.
        float env = FxGeom.clamp01((tn - ShaderShellSpec.VORTEX_TOUCHDOWN) / 0.03f) * (1f - rope);
        if (env <= 0.01f) return;
        VertexConsumer smoke = ctx.smoke();
        VertexConsumer add = ctx.additive();
        float sun = 0.4f + 0.6f * ctx.skyLight;
        int n = Math.min(debrisCount, Math.round(debrisCount * detail));
        for (int i = 0; i < n; i++) {
            float k = FxGeom.frac(t / dPeriod[i] + dPhase[i]);
            float tt; // phase
            float x;
            float y;
            float z;
            // The first 70% of each cycle spirals up around the axis, and the last 30% is a throw
            // outward from the base.
            if (k < 0.7f) {
                // swirling upward with the erratic flow
                tt = k / 0.7f;
                // hash(i, 4f) is also used for h0 below, so the throw starts at the height the
                // rise ended at.
                float h = height * 0.55f * tt * (0.5f + 0.5f * hash(i, 4f));
                float hn = h / height;
                axis(t, hn, rope);
                float r = funnelR(hn, rope) * (1.15f + 0.35f * hash(i, 6f));
                float ang = debrisAngle[i] + t * Mth.lerp(hn, 0.32f, 0.12f);
                x = axisX + Mth.cos(ang) * r;
                z = axisZ + Mth.sin(ang) * r;
                y = baseGround + 1.0f + h;
            } else {
                // expelled outward, as if flung (0.7 -> 1.0)
                tt = (k - 0.7f) / 0.3f;
                float h0 = height * 0.55f * (0.5f + 0.5f * hash(i, 4f));
                float dist = tt * dPeriod[i] * 0.3f;
                float ang = debrisAngle[i] + 2.0f;
                float r0 = funnelR(h0 / height, rope) * 1.3f + dist * 0.5f;
                x = baseX + Mth.cos(ang) * r0;
                z = baseZ + Mth.sin(ang) * r0;
                // Arc with a peak at dist 5 (+0.5); pieces that drop below the ground are skipped.
                y = baseGround + 1.0f + h0 + dist * 0.2f
                        - 0.02f * dist * dist;
                if (y < baseGround) continue;
            }
            // Alpha ramps over the first and last 10% of the cycle, so the wrap from k 1 to 0 is
            // not visible.
            float fade = FxGeom.clamp01(k * 10f)
                    * FxGeom.clamp01((1f - k) * 10f) * env;
            int tex = i & 7;
            // dark debris chunk, every eighth with a small glow
            float dark = 0.20f * sun;
            FxGeom.billboardTex(smoke, ctx, x, y, z, dSize[i],
                    debrisAngle[i] + t * 0.2f,
                    dark, dark * 0.95f, dark * 0.9f,
                    0.95f * fade, tex * 0.125f, tex * 0.125f + 0.125f);
            if ((i & 7) == 0) {
                FxGeom.billboard(add, ctx, x, y, z, dSize[i] * 0.25f,
                        i, glowR, glowG, glowB, 0.5f * fade);
            }
        }
    }

    /** Dust streaks spiralling along the ground into the base. */
    private void renderInflow(FxContext ctx, float t, float tn, float detail) {
        // Fades in over 6% of life after spin-up and is gone at full rope-out.
        float env = FxGeom.clamp01((tn - ShaderShellSpec.VORTEX_SPINUP) / 0.06f)
                * (1f - rope(tn));
        if (env <= 0.02f) return;
        VertexConsumer tr = ctx.translucent();
        float sun = 0.5f * (0.45f + 0.55f * ctx.skyLight);
        float cr = 0.6f * sun;
        float cg = 0.54f * sun;
        float cb = 0.45f * sun;
        int n = Math.min(dustCount, Math.round(dustCount * detail));
        for (int i = 0; i < n; i++) {
            // A cycle lasts 60 / uSpeed ticks, about 46 to 86; u runs from the outer edge (12 base
            // radii) to 1.5 base radii.
            float u = FxGeom.frac(uStart[i] + t * uSpeed[i] / 60f);
            float r = baseRadius * (12f - 10.5f * u);
            float ang = dustAngle[i] + u * 2.2f + t * 0.01f;
            float dx = Mth.cos(ang);
            float dz = Mth.sin(ang);
            float len = baseRadius * 0.9f * (0.6f + 0.8f * u);
            float x0 = baseX + dx * r;
            float z0 = baseZ + dz * r;
            // The ground is sampled at each streak's outer point, so the streaks follow the
            // terrain.
            float y = groundY(x0, z0, baseGround) + 0.4f;
            // Alpha fades in over the first 20% of the path and out over the last third.
            float a = env * 0.5f * FxGeom.clamp01(u * 5f)
                    * FxGeom.clamp01((1f - u) * 3f);
            // Draws a streak from a trailing point further out and 0.25 rad behind to the current
            // point, narrowing from 0.35 to 0.05 and fading to 0 at the outer end.
            FxGeom.ribbon(tr, ctx,
                    baseX + Mth.cos(ang - 0.25f) * (r + len), y,
                    baseZ + Mth.sin(ang - 0.25f) * (r + len),
                    x0, y, z0, 0.05f, 0.35f, cr, cg, cb, 0f, a);
        }
    }

    /** Lightning striking down from the cloud base at scattered points. */
    private void renderBolt(FxContext ctx, float t) {
        // Ground-reaching bolts end at the sampled ground height; the others stop a quarter of the
        // height below topY.
        VertexConsumer add = ctx.additive();
        VertexConsumer glow = ctx.glow();
        float topY = oy + height - 4.0f;
        // about half strike the ground, the rest stop in mid-air
        boolean hitsGround = boltSeed > 0.5f;
        float bottomY;
        if (hitsGround) {
            bottomY = groundY(boltX, boltZ, gy);
        } else {
            bottomY = topY - height * 0.25f;
        }
        int segs = 14;
        float px = boltX;
        float py = topY;
        float pz = boltZ;
        float a = boltLight;
        for (int s = 1; s <= segs; s++) {
            float u = (float) s / segs;
            // jitter that shrinks toward the ground
            float jx = (hash(s, boltSeed * 50f) - 0.5f) * 7.0f * (1f - u * 0.3f);
            float jz = (hash(s, boltSeed * 70f + 3f) - 0.5f) * 7.0f * (1f - u * 0.3f);
            float x = boltX + jx;
            float y = Mth.lerp(u, topY, bottomY);
            float z = boltZ + jz;
            // The last vertex snaps back to the strike point, so the tip lands where the flash is
            // drawn.
            if (s == segs) {
                x = boltX;
                z = boltZ;
            }
            FxGeom.ribbon(add, ctx, px, py, pz, x, y, z, 0.35f, 0.35f,
                    1f, 1f, 1f, a, a);       // bright core
            FxGeom.ribbon(add, ctx, px, py, pz, x, y, z, 1.2f, 1.2f,
                    glowR, glowG, glowB, a * 0.35f, a * 0.35f); // halo
            px = x;
            py = y;
            pz = z;
        }
        // flash at the cloud base + ground impact
        FxGeom.billboardTex(glow, ctx, boltX, topY, boltZ,
                topRadius * 1.5f, 0f,
                Mth.lerp(0.5f, glowR, 1f), Mth.lerp(0.5f, glowG, 1f),
                Mth.lerp(0.5f, glowB, 1f), a * 0.6f, 0f, 0.25f);
        if (hitsGround) {
            FxGeom.billboardTex(glow, ctx, boltX, bottomY + 1f, boltZ, 6.0f,
                    0f, 1f, 1f, 1f, a * 0.7f, 0f, 0.25f);
        }
    }

    /** Ground ring burst at touchdown and at dissipation; k is its 0..1 progress. */
    private void renderBurst(FxContext ctx, float k, float scale) {
        VertexConsumer tr = ctx.translucent();
        VertexConsumer add = ctx.additive();
        float sun = 0.45f + 0.55f * ctx.skyLight;
        // The radius eases out from 2 base radii to (2 + 16 × scale); at touchdown scale 0.6 that
        // is 11.6 base radii.
        float r = baseRadius * (2.0f + 16.0f * scale * FxGeom.easeOutCubic(k));
        // The wall height, (3 + tier) × scale, halves and its alpha fades to 0 as k reaches 1.
        FxGeom.wallRing(tr, ctx.matrix, baseX, baseGround - 0.5f, baseZ, r,
                (3.0f + tier) * scale * (1f - k * 0.5f),
                0.45f * sun, 0.40f * sun, 0.33f * sun,
                0.6f * (1f - k), 0f, 64);
        FxGeom.ringFlat(add, ctx.matrix, baseX, baseGround + 0.3f, baseZ,
                r * 0.85f, r * 0.96f, r,
                glowR, glowG, glowB, 0f, 0.5f * (1f - k) * scale, 0f, 64);
    }

    /** Simple ballistic fly-off of the debris during dissipation. */
    private void renderFling(FxContext ctx, float after, float detail) {
        VertexConsumer smoke = ctx.smoke();
        float sun = 0.4f + 0.6f * ctx.skyLight;
        // Throws 70% of the debris, scaled by detail, reusing the angles and sizes from the
        // constructor.
        int n = Math.min(debrisCount, Math.round(debrisCount * detail * 0.7f));
        float k = after / AFTER_TICKS;
        for (int i = 0; i < n; i++) {
            float ang = debrisAngle[i] * 1.3f;
            // Outward speed of 0.5 to 1.4 per tick, starting from the base radius.
            float speed = 0.5f + 0.9f * hash(i, 13f);
            float h0 = height * 0.4f * hash(i, 4f);
            float x = baseX + Mth.cos(ang) * (baseRadius + speed * after);
            float z = baseZ + Mth.sin(ang) * (baseRadius + speed * after);
            // Rises by 0.4·after − 0.02·after², peaking at +2 after 10 ticks and back at h0 at 20;
            // pieces are culled once more than 1 below the ground.
            float y = baseGround + h0 + 0.4f * after - 0.02f * after * after;
            if (y < baseGround - 1f) continue;
            int tex = i & 7;
            FxGeom.billboardTex(smoke, ctx, x, y, z, dSize[i],
                    ang + after * 0.2f, 0.2f * sun, 0.19f * sun,
                    0.18f * sun,
                    0.9f * (1f - k), tex * 0.125f, tex * 0.125f + 0.125f);
        }
    }
}
