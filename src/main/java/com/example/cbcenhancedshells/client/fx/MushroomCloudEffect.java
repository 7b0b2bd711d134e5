package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.CBCESClientConfig;
import com.example.cbcenhancedshells.CBCESSoundEvents;
import com.example.cbcenhancedshells.NukeFxProfile;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * The mushroom cloud of a nuclear detonation, sized and timed by its {@link NukeFxProfile}: a
 * fireball that flares and cools, a stem and cap of smoke rising to full height over riseTicks
 * and fading out by lifeTicks. The flash and heat wash come at detonation; the shock front runs
 * out at the speed of sound and, where it meets the player, shakes the camera, pushes the player
 * (blastWind) and brings the detonation sound. Lightning, the cloud's shadow and the fallout ash
 * are the optional elements of {@link CBCESClientConfig}; quality scales how many puffs are drawn.
 */
public class MushroomCloudEffect extends FxEffect {

    /** Speed of sound (343 m/s) in blocks per tick: the shock front and the sound travel at it. */
    private static final float SHOCK_SPEED = 17.15f;
    /** How long the fallout ash keeps falling after the cloud is gone. */
    private static final int ASH_TICKS = 3600;
    /** Width of one cell of the 8-cell smoke atlas. */
    private static final float SMOKE_U = 0.125f;
    /** Seeds are laid out for the highest quality (1.5); lower quality draws a prefix of them. */
    private static final float MAX_QUALITY = 1.5f;

    private final NukeFxProfile profile;
    private final float ox, oy, oz;
    /** Cap radius and the cap's final height above ground zero. */
    private final float radius, height;
    /** Whether falloutAsh was on at detonation; it made the effect live on for the ash. */
    private final boolean ash;
    private boolean shockArrived;

    private final int nStem, nCap, nFire, nBolt, nAsh;
    private final float[] stemA, stemK, capA, capRad, capH, capS, ashX, ashZ, ashPh;

    public MushroomCloudEffect(double x, double y, double z, NukeFxProfile profile) {
        // With ash on, MK1 lives 900 + 3600 = 4500 ticks. The seed depends only on x, z and the
        // profile, so the same spot gives the same cloud.
        super(x, y, z, profile.lifeTicks + (CBCESClientConfig.falloutAsh() ? ASH_TICKS : 0),
                Double.doubleToLongBits(x) * 31L + Double.doubleToLongBits(z) * 7L + profile.ordinal());
        this.profile = profile;
        this.ox = (float) x;
        this.oy = (float) y;
        this.oz = (float) z;
        this.radius = profile.cloudRadius;
        // For MK1, 60 * 2.5 = 150 blocks above ground zero.
        this.height = profile.cloudRadius * 2.5f;
        // Read from life, so later changes to the setting cannot make the ash outlive the effect.
        this.ash = life > profile.lifeTicks;

        int big = profile.ordinal();
        // Counts grow with size: MK1 has 40 stem puffs, 90 cap puffs and 4 bolts, while H_BOMB has
        // 70, 180 and 7.
        nStem = 40 + 10 * big;
        nCap = 90 + 30 * big;
        nFire = 24;
        nBolt = 4 + big;
        nAsh = 160;
        stemA = seeds(nStem, FxGeom.TAU);
        stemK = seeds(nStem, 1f);
        capA = seeds(nCap, FxGeom.TAU);
        capRad = seeds(nCap, 1f);
        capH = seeds(nCap, 1f);
        capS = seeds(nCap, 1f);
        ashX = seeds(nAsh, 1f);
        ashZ = seeds(nAsh, 1f);
        ashPh = seeds(nAsh, 1f);
    }

    private float[] seeds(int base, float scale) {
        // For example, 90 cap puffs give 135 seeds. Lower quality draws a prefix of them, so
        // changing quality leaves the existing puffs in place.
        float[] out = new float[Mth.ceil(base * MAX_QUALITY)];
        for (int i = 0; i < out.length; i++) out[i] = rng.nextFloat() * scale;
        return out;
    }

    private static int count(int base, float quality, float[] seeds) {
        // Quality above 1.5 is capped at the seed count.
        return Math.min(seeds.length, Math.round(base * quality));
    }

    /** 1 at the blast, falling to 0 at {@code range} blocks. */
    private static float falloff(float dist, float range) {
        return FxGeom.clamp01(1f - dist / range);
    }

    // ---------------------------- Client tick: flash, shock front, sound ----

    @Override
    protected void onTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
        float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (age == 1) {
            // Light arrives at once; ScreenFlash applies the flash and heat wash settings.
            float f = falloff(dist, radius * 25f);
            ScreenFlash.trigger(f);
            ScreenFlash.triggerHeat(0.8f * f, profile.fireballTicks * 3);
        }
        // Measured against where the player is now, so running away delays the front.
        if (!shockArrived && age * SHOCK_SPEED >= dist) {
            shockArrived = true;
            shockArrives(mc, player, dist, dx, dy, dz);
        }
    }

    private void shockArrives(Minecraft mc, LocalPlayer player, float dist, double dx, double dy, double dz) {
        // Reaches for MK1: shake 900 blocks, wind 240 and sound 2400.
        float shake = falloff(dist, radius * 15f);
        if (shake > 0f) {
            CameraShake.add(0.9f * shake);
            CameraShake.punch(0.8f * shake);
        }
        float wind = falloff(dist, radius * 4f);
        double h = Math.sqrt(dx * dx + dz * dz);
        // Straight above or below the blast there is no outward direction, so there is no push.
        if (CBCESClientConfig.blastWind() && wind > 0f && h > 1.0e-3) {
            player.push(dx / h * 1.6 * wind, 0.4 * wind, dz / h * 1.6 * wind);
        }
        float volume = CBCESClientConfig.soundVolume() * falloff(dist, radius * 40f);
        if (CBCESClientConfig.explosionSounds() && volume > 0.01f) {
            // Played a few blocks from the player toward the blast, so the game's own distance
            // attenuation does not silence it: the falloff above already sets the loudness.
            float near = Math.min(dist, 8f) / Math.max(dist, 1.0e-3f);
            mc.level.playLocalSound(player.getX() - dx * near, player.getY() - dy * near, player.getZ() - dz * near,
                    CBCESSoundEvents.MISSILE_EXPLOSION_HUGE.get(), SoundSource.BLOCKS, volume,
                    0.7f - 0.1f * profile.ordinal(), false);
        }
    }

    // ---------------------------- Rendering ----------------------------

    @Override
    public void render(FxContext ctx) {
        float maxDist = CBCESClientConfig.renderDistance();
        if (ctx.distSq(ox, oy, oz) > maxDist * maxDist) return;
        float t = t(ctx);
        float q = ctx.quality;
        float rise = FxGeom.easeOutCubic(t / profile.riseTicks);
        float capY = oy + height * (0.15f + 0.85f * rise);
        float capR = radius * (0.35f + 0.65f * rise);
        // The last 30% of the cloud's life fades it out.
        float fade = 1f - FxGeom.smooth((t - profile.lifeTicks * 0.7f) / (profile.lifeTicks * 0.3f));
        if (fade > 0f) {
            // The fireball only draws during its first fireballTicks.
            if (t < profile.fireballTicks) renderFireball(ctx, t, capY, capR, q);
            renderStem(ctx, t, capY, capR, fade, q);
            renderCap(ctx, t, capY, capR, fade, q);
            if (CBCESClientConfig.lightning() && t < profile.riseTicks) renderLightning(ctx, capY, capR);
            if (CBCESClientConfig.cloudShadow()) {
                FxGeom.discFlat(ctx.translucent(), ctx.matrix, ox, oy + 0.2f, oz, capR * 1.1f,
                        0f, 0f, 0f, 0.35f * rise * fade, 0f, 32);
            }
        }
        if (ash && CBCESClientConfig.falloutAsh() && t > profile.riseTicks) renderAsh(ctx, t, q);
    }

    /** Hot core at the foot of the cap: white, then yellow, orange and red as it cools. */
    private void renderFireball(FxContext ctx, float t, float capY, float capR, float q) {
        float k = t / profile.fireballTicks;
        float a = 1f - k;
        float r = 1f, g = 1f - 0.6f * k, b = 0.9f * (1f - k) * (1f - k);
        float fr = capR * (0.5f + 0.3f * FxGeom.easeOutQuad(k * 4f));
        FxGeom.billboardTex(ctx.glow(), ctx, ox, capY, oz, fr * 1.8f, 0f, r, g, b, a, 0f, 0.25f);
        VertexConsumer fire = ctx.fire();
        int n = count(nFire, q, capA);
        for (int i = 0; i < n; i++) {
            // capA and capH also place the fire puffs: up runs from -1 to 1, and c puts each puff
            // on a sphere of radius 0.7 * fr.
            float ang = capA[i], up = capH[i] * 2f - 1f;
            float c = Mth.sqrt(1f - up * up) * fr * 0.7f;
            // Picks one of the four cells of the fire texture.
            int u = i & 3;
            FxGeom.billboardTex(fire, ctx, ox + Mth.cos(ang) * c, capY + up * fr * 0.7f, oz + Mth.sin(ang) * c,
                    fr * (0.35f + 0.3f * capS[i]), ang + t * 0.02f, r, g, b, a * 0.8f, u * 0.25f, u * 0.25f + 0.25f);
        }
    }

    /** Smoke colour lit by the sky, glowing orange from below while the cloud is young. */
    private float[] smokeColour(FxContext ctx, float t, float hotBias) {
        float lit = 0.3f + 0.45f * ctx.skyLight;
        // The glow from below is gone by 60% of riseTicks.
        float hot = FxGeom.clamp01(1f - t / (profile.riseTicks * 0.6f)) * hotBias;
        return new float[] {lit + 0.7f * hot, lit + 0.3f * hot, lit};
    }

    private void renderStem(FxContext ctx, float t, float capY, float capR, float fade, float q) {
        VertexConsumer smoke = ctx.smoke();
        float[] c = smokeColour(ctx, t, 1f);
        float stemR = capR * 0.22f;
        int n = count(nStem, q, stemA);
        for (int i = 0; i < n; i++) {
            float k = stemK[i];
            // Puffs crawl up the stem and wrap round to its foot.
            float kk = FxGeom.frac(k + t / 600f);
            float wob = stemR * 0.4f * (1f - kk * 0.5f);
            float px = ox + Mth.cos(stemA[i] + t * 0.01f) * wob;
            float pz = oz + Mth.sin(stemA[i] + t * 0.01f) * wob;
            float py = oy + (capY - oy) * kk;
            // Wider at the foot where the dust is sucked in.
            float size = stemR * (1.6f - 0.7f * kk);
            int u = i & 7;
            FxGeom.billboardTex(smoke, ctx, px, py, pz, size, stemA[i], c[0], c[1], c[2],
                    0.55f * fade, u * SMOKE_U, u * SMOKE_U + SMOKE_U);
        }
    }

    /** The cap: a flattened, slowly rolling torus of puffs around the top of the stem. */
    private void renderCap(FxContext ctx, float t, float capY, float capR, float fade, float q) {
        VertexConsumer smoke = ctx.smoke();
        int n = count(nCap, q, capA);
        for (int i = 0; i < n; i++) {
            float ang = capA[i] + t * 0.002f;
            // The sqrt spreads puffs evenly over the disc instead of crowding the middle.
            float rr = capR * (0.15f + 0.75f * Mth.sqrt(capRad[i]));
            float px = ox + Mth.cos(ang) * rr;
            float pz = oz + Mth.sin(ang) * rr;
            float py = capY + (capH[i] * 2f - 1f) * capR * 0.3f;
            // The inner puffs stay hot longest.
            float[] c = smokeColour(ctx, t, 1f - capRad[i]);
            int u = i & 7;
            FxGeom.billboardTex(smoke, ctx, px, py, pz, capR * (0.25f + 0.2f * capS[i]), capA[i] * 5f + t * 0.003f,
                    c[0], c[1], c[2], 0.6f * fade, u * SMOKE_U, u * SMOKE_U + SMOKE_U);
        }
    }

    /** Jagged bolts from under the cap to the ground, each flashing on its own beat. */
    private void renderLightning(FxContext ctx, float capY, float capR) {
        VertexConsumer add = ctx.additive();
        // The beat changes every 3 ticks. Each bolt shows on one beat in four, and the + i offset
        // staggers the bolts.
        int beat = age / 3;
        for (int i = 0; i < nBolt; i++) {
            if ((beat + i) % 4 != 0) continue;
            float ang = hash(i * 31 + beat) * FxGeom.TAU;
            float fromR = capR * 0.5f, toR = capR * (0.7f + 0.4f * hash(i + beat * 17));
            float ax = ox + Mth.cos(ang) * fromR, ay = capY - capR * 0.3f, az = oz + Mth.sin(ang) * fromR;
            for (int s = 1; s <= 6; s++) {
                float k = s / 6f;
                // The last step has no jitter, so the bolt ends exactly at toR on the ground.
                float jitter = s == 6 ? 0f : (hash(i * 7 + s + beat * 13) - 0.5f) * capR * 0.25f;
                float rr = Mth.lerp(k, fromR, toR) + jitter;
                float bx = ox + Mth.cos(ang + jitter / capR) * rr;
                float by = Mth.lerp(k, ay, oy);
                float bz = oz + Mth.sin(ang + jitter / capR) * rr;
                FxGeom.ribbon(add, ctx, ax, ay, az, bx, by, bz, 0.6f, 0.6f, 0.75f, 0.8f, 1f, 0.9f, 0.9f);
                ax = bx;
                ay = by;
                az = bz;
            }
        }
    }

    /** Grey flakes drifting down over the site, thinning out as the ash time runs down. */
    private void renderAsh(FxContext ctx, float t, float q) {
        // Fades in over the 100 ticks after the rise. Fades out over ASH_TICKS after lifeTicks and
        // reaches 0 when the effect ends.
        float a = FxGeom.clamp01((t - profile.riseTicks) / 100f)
                * (1f - FxGeom.clamp01((t - profile.lifeTicks) / ASH_TICKS));
        if (a <= 0f) return;
        VertexConsumer tr = ctx.translucent();
        float spread = radius * 1.5f;
        int n = count(nAsh, q, ashX);
        for (int i = 0; i < n; i++) {
            // Each flake falls in 400 ticks and starts again at the top; bell hides the
            // wrap-round.
            float ph = FxGeom.frac(ashPh[i] + t / 400f);
            float px = ox + (ashX[i] * 2f - 1f) * spread + Mth.sin(t * 0.05f + i) * 1.5f;
            float pz = oz + (ashZ[i] * 2f - 1f) * spread + Mth.cos(t * 0.04f + i) * 1.5f;
            float py = oy + height * 0.8f * (1f - ph);
            FxGeom.billboard(tr, ctx, px, py, pz, 0.4f, t * 0.1f + i, 0.3f, 0.3f, 0.3f, FxGeom.bell(ph) * a * 0.8f);
        }
    }

    /** Cheap deterministic 0..1 hash, so a bolt keeps its shape for its whole flash. */
    private static float hash(int i) {
        return FxGeom.frac(Mth.sin(i * 12.9898f) * 43758.547f);
    }
}
