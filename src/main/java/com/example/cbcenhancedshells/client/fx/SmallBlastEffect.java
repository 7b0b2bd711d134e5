/*
 * Builds a small explosion effect from six timed layers: a fireball, a ground shock ring with a
 * dust wall, spark streaks, thrown clods, drifting smoke, and (for kind 1 only) lingering ground
 * flames with embers. The constructor draws every random per-particle value once and samples the
 * ground and fluid once. Each render call then recomputes every position purely from the elapsed
 * time t, so frames can be drawn in any order. Shared fields such as gy, R, ground and water tie
 * the layers to the same ground height and size.
 */
package com.example.cbcenhancedshells.client.fx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * 小威力爆炸特效，按 kind（1/2/3/其他）区分参数。
 *
 * <ul>
 *   <li><b>火球</b>（{@link #renderFireball}）：起爆闪光 + 膨胀冷却的火团；</li>
 *   <li><b>冲击波环</b>（{@link #renderShock}）：贴地环 + 尘墙，使用真实地面 Y；</li>
 *   <li><b>火花射散</b>（{@link #renderSparks}）：半球多射线 + 下坠；</li>
 *   <li><b>碎土块</b>（{@link #renderClods}）：抛物飞散的碎颗粒；</li>
 *   <li><b>烟团</b>（{@link #renderSmoke}）：升腾扩散、同向风漂移、按天空光照着色；</li>
 *   <li><b>余火</b>（{@link #renderFlames}）：kind 1 的地面小火 + 飘升余烬。</li>
 * </ul>
 *
 * <p>{@link #SMOKE_U} 为烟 atlas 一格的 UV 步长（8 格）。</p>
 */
public class SmallBlastEffect extends FxEffect {

    /** 烟 atlas 一格的 UV 步长（8 格）。 */
    private static final float SMOKE_U = 0.125f;

    /**
     * Selects the variant: 2 and 3 count as fragmentation (see frag()), 1 adds ground flames, 3
     * throws no clods, and any other value uses the default settings.
     */
    private final int kind;
    private final float scale;
    private final float ox, oy, oz;

    /** 地面高度；离地过高时取起爆点下方 1 格。 */
    private final float gy;
    /**
     * True when the detected ground lies less than 3 blocks below the origin; only then is the
     * shock ring drawn or clods thrown.
     */
    private final boolean ground;
    /** 起爆点下方为流体：不抛土块，烟改水雾，尘墙改浅色。 */
    private final boolean water;
    /**
     * Overall effect radius, set to scale times a per-kind base; for example, kind 1 at power 1
     * gives 2.3.
     */
    private final float R;
    /** 烟团的同向风漂移方向。 */
    private final float windX, windZ;

    /**
     * Every per-particle array is sized from these counts, so the render loops rely on each count
     * matching its array lengths.
     */
    private final int nPuff;
    private final int nClod;
    private final int nSpark;
    private final int nFire;

    // 烟团：水平角/半径/高度/大小/相位
    private final float[] pA, pR, pH, pS, pPh;
    // 土块：方向/初速/竖向/尺寸
    private final float[] cA, cV, cUp, cS;
    // 火花：方向 theta/phi + 速度
    private final float[] sTh, sPh, sV;
    // 地面小火位置/大小/相位
    private final float[] fX, fZ, fY, fS, fPh;

    public SmallBlastEffect(double xd, double yd, double zd, int kind, float power) {
        // The fourth argument scales 220 (kind 1) or 150 by a factor clamped to 0.7..1.6; power 1
        // gives 220 or 150, and power 4 hits the cap and gives 352 or 240. The fifth argument
        // mixes the position bits with kind, so the same spot and kind give the same value.
        super(xd, yd, zd, Math.round((kind == 1 ? 220 : 150) * Mth.clamp(0.75f + 0.25f * power, 0.7f, 1.6f)),
                Double.doubleToLongBits(xd * 31 + zd) ^ kind);
        this.kind = kind;
        // s, the square root of scale, damps how counts and speeds grow; power 4 gives s = 2.
        this.scale = Mth.clamp(power, 0.2f, 4.0f);
        float s = Mth.sqrt(scale);
        this.ox = (float) xd;
        this.oy = (float) yd;
        this.oz = (float) zd;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel lvl = mc == null ? null : mc.level;
        float detY = groundY(lvl, ox, oz, oy - 1.0f);
        // When there is no level, groundY returns the fallback of oy - 1, which is 1 block below
        // the origin, so the blast is still treated as grounded.
        this.ground = oy - detY < 3.0f;
        this.gy = ground ? detY : oy - 1.0f;
        // 地面下方半格为流体即视为水面爆炸（只在构造时查询一次）。
        this.water = lvl != null && !lvl.getFluidState(BlockPos.containing(ox, gy - 0.5f, oz)).isEmpty();

        float scBase = switch (kind) {
            case 1 -> 2.3f;
            case 2 -> 2.0f;
            case 3 -> 1.8f;
            default -> 2.6f;
        };
        R = scale * scBase;

        // 随机的同向风方向
        float wa = rng.nextFloat() * Mth.TWO_PI;
        windX = Mth.cos(wa);
        windZ = Mth.sin(wa);

        nPuff = Math.round((frag() ? 22 : 26) * Math.min(2.2f, s));
        pA = new float[nPuff];
        pR = new float[nPuff];
        pH = new float[nPuff];
        pS = new float[nPuff];
        pPh = new float[nPuff];
        for (int i = 0; i < nPuff; i++) {
            pA[i] = rng.nextFloat() * Mth.TWO_PI;
            // Puffs start between 0.2R and 1.1R from the centre.
            pR[i] = R * (0.2f + 0.9f * rng.nextFloat());
            pH[i] = rng.nextFloat();
            pS[i] = 0.8f + rng.nextFloat() * 0.8f;
            pPh[i] = rng.nextFloat() * Mth.TWO_PI;
        }

        // 仅贴地、非水面且 kind 不为 3 时抛土块
        nClod = ground && !water && kind != 3 ? Math.round(18 * Math.min(2.2f, s)) : 0;
        cA = new float[nClod];
        cV = new float[nClod];
        cUp = new float[nClod];
        cS = new float[nClod];
        for (int i = 0; i < nClod; i++) {
            cA[i] = rng.nextFloat() * Mth.TWO_PI;
            cV[i] = (0.15f + rng.nextFloat() * 0.30f) * s;
            cUp[i] = (0.35f + rng.nextFloat() * 0.45f) * s;
            cS[i] = (0.12f + rng.nextFloat() * 0.22f) * s;
        }

        // Kind 2 gets 64 sparks at s = 1, kind 3 gets 48, and the others get 18; the factor
        // min(2.0, s) caps each count at double.
        nSpark = Math.round((kind == 2 ? 64 : kind == 3 ? 48 : 18) * Math.min(2.0f, s));
        sTh = new float[nSpark];
        sPh = new float[nSpark];
        sV = new float[nSpark];
        for (int i = 0; i < nSpark; i++) {
            sTh[i] = rng.nextFloat() * Mth.TWO_PI;
            // Taking the acos of a uniform cosine spreads directions evenly over a sphere. For
            // kind 3, cos phi spans -1..1 (a full sphere); for the others it spans -0.1..1 (the
            // upper hemisphere plus a thin band below the horizon).
            sPh[i] = (float) Math.acos(1.0 - (kind == 3 ? 2.0 : 1.1) * rng.nextFloat());
            sV[i] = (frag() ? 1.1f : 0.6f) * (0.6f + 0.8f * rng.nextFloat()) * s;
        }

        nFire = kind == 1 ? Math.round(36 * scale) : 0;
        fX = new float[nFire];
        fZ = new float[nFire];
        fY = new float[nFire];
        fS = new float[nFire];
        fPh = new float[nFire];
        for (int i = 0; i < nFire; i++) {
            float a = rng.nextFloat() * Mth.TWO_PI;
            // The square root of a uniform value spreads the fires evenly over the area of a disc
            // of radius 3.4 * scale, instead of bunching them at the centre.
            float r = 3.4f * scale * Mth.sqrt(rng.nextFloat());
            fX[i] = ox + Mth.cos(a) * r;
            fZ[i] = oz + Mth.sin(a) * r;
            // Each fire sits on its own column's height, falling back to the blast's ground height
            // when the column cannot be sampled.
            fY[i] = groundY(lvl, fX[i], fZ[i], gy);
            fS[i] = 0.5f + rng.nextFloat() * 0.6f;
            fPh[i] = rng.nextFloat() * Mth.TWO_PI;
        }

        // 近距玩家镜头抖动，随距离衰减
        if (mc != null && mc.player != null) {
            float d = (float) mc.player.position().distanceTo(new Vec3(xd, yd, zd));
            // Shake fades to zero at a distance of 40 * s and is squared below; at scale 1 and 20
            // blocks, fall = 0.5, giving 0.22 * 0.25 = 0.055.
            float fall = FxGeom.clamp01(1f - d / (40f * s));
            if (fall > 0.02f) CameraShake.add(0.22f * fall * fall * Math.min(2.5f, scale));
        }
    }

    /**
     * A bench ground provider, when set, overrides the world. Otherwise the fallback is returned
     * when there is no level, when the column's chunk is not loaded, or when the heightmap reads
     * at most one above the minimum build height (an empty column).
     */
    private static float groundY(ClientLevel lvl, float x, float z, float fallback) {
        if (ShaderShellFx.benchGround != null) {
            return ShaderShellFx.benchGround.ground(x, z, fallback);
        }
        if (lvl == null) return fallback;
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        if (!lvl.hasChunk(SectionPos.blockToSectionCoord(bx),
                SectionPos.blockToSectionCoord(bz))) {
            return fallback;
        }
        int h = lvl.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        return h > lvl.getMinBuildHeight() + 1 ? h : fallback;
    }

    /**
     * Skips all drawing beyond 300 blocks. Each layer checks its own time window, so calling them
     * all every frame is cheap once a layer has expired.
     */
    @Override
    public void render(FxContext ctx) {
        float t = t(ctx);
        if (ctx.distSq(ox, oy, oz) > 300f * 300f) return;

        renderFireball(ctx, t);
        renderShock(ctx, t);
        renderSparks(ctx, t);
        renderClods(ctx, t);
        renderSmoke(ctx, t);
        if (nFire > 0) renderFlames(ctx, t);
    }

    // ------------------------------------------------------------------
    // 火球：快速膨胀 + 冷却
    // ------------------------------------------------------------------
    private void renderFireball(FxContext ctx, float t) {
        // The fireball lasts for t in 0..22. The flash decays with a time constant of 2.2, so at t
        // = 2.2 it is at about 37%.
        if (t > 22f) return;
        VertexConsumer gl = ctx.glow();
        VertexConsumer fire = ctx.fire();
        float cy = oy + 0.6f;
        float flash = (float) Math.exp(-t / 2.2f);

        // 起爆闪光
        FxGeom.billboardTex(gl, ctx, ox, cy, oz, R * 4.5f * (0.6f + 0.4f * flash), 0,
                1f, 0.92f, 0.75f, 0.9f * flash, 0f, 0.25f);

        float k = FxGeom.clamp01(t / 22f);
        // The ball grows over the first 7 time units from 0.5R to 1.2R, while a = (1 - k)^2 fades
        // its alpha to zero by t = 22.
        float grow = FxGeom.easeOutCubic(Math.min(1f, t / 7f));
        float rr = R * (0.5f + 0.7f * grow);
        float a = (1f - k) * (1f - k);
        // 按黄金角分布在上半球面的火团
        int n = 16;
        for (int i = 0; i < n; i++) {
            // A step of 2.3999 rad is the golden angle, which spaces the 16 blobs around the axis
            // without lining them up. Taking abs(cos phi) below folds the lower half of the sphere
            // up into the upper half.
            float th = i * 2.3999f;
            float ph = (float) Math.acos(1.0 - 2.0 * ((i + 0.5f) / n));
            float px = ox + Mth.sin(ph) * Mth.cos(th) * rr;
            float py = cy + Math.abs(Mth.cos(ph)) * rr * 0.8f;
            float pz = oz + Mth.sin(ph) * Mth.sin(th) * rr;
            // hot reaches 0 at k = 0.625 (t ≈ 13.75), after which the blobs stay at their reddest
            // colour.
            float hot = FxGeom.clamp01(1f - k * 1.6f);
            // 随冷却由黄转红；按 i 取火焰贴图的一格。
            float r = 1f;
            float g = Mth.lerp(hot, 0.35f, 0.85f);
            float b = Mth.lerp(hot, 0.08f, 0.50f);
            // i & 3 picks one of four 0.25-wide columns of the fire texture.
            int u = i & 3;
            FxGeom.billboardTex(fire, ctx, px, py, pz, rr * 0.75f, th + t * 0.08f, r, g, b, 0.9f * a,
                    u * 0.25f, u * 0.25f + 0.25f);
        }

        FxGeom.billboardTex(gl, ctx, ox, cy, oz, rr * 1.4f, 0, 1f, 0.6f, 0.25f, 0.6f * a,
                0f, 0.25f);
    }

    // ------------------------------------------------------------------
    // 冲击波环：贴地快速扩张（世界空间）
    // ------------------------------------------------------------------
    private void renderShock(FxContext ctx, float t) {
        // The ring expands from 0.6R to 4.8R over 16 time units, with an ease-out so most of the
        // growth happens early.
        if (!ground || t > 16f) return;
        float k = t / 16f;
        float rr = R * (0.6f + 4.2f * FxGeom.easeOutCubic(k));
        VertexConsumer add = ctx.additive();
        VertexConsumer tr = ctx.translucent();

        // 贴地亮环
        FxGeom.ringFlat(add, ctx.matrix, ox, gy + 0.08f, oz, rr * 0.8f, rr * 0.95f, rr,
                1f, 0.75f, 0.45f, 0f, 0.55f * (1f - k), 0, 32);

        // 扬起的尘墙，水面改浅色水雾
        float sl = 0.45f + 0.55f * ctx.skyLight;
        float cr = water ? 0.85f : 0.5f;
        float cg = water ? 0.88f : 0.43f;
        float cb = water ? 0.92f : 0.34f;
        // The wall starts 0.9 + 0.35R tall and shrinks linearly with k, while its alpha fades in
        // step.
        FxGeom.wallRing(tr, ctx.matrix, ox, gy - 0.1f, oz,
                rr * 0.97f, 0.9f + R * 0.35f * (1f - k),
                cr * sl, cg * sl, cb * sl, 0.55f * (1f - k), 0, 32);
    }

    // ------------------------------------------------------------------
    // 破片火花 / 侧向射线
    // ------------------------------------------------------------------
    private void renderSparks(FxContext ctx, float t) {
        float life = frag() ? 9f : 7f;
        if (t > life) return;
        VertexConsumer add = ctx.additive();
        float k = t / life;

        for (int i = 0; i < nSpark; i++) {
            float st = Mth.sin(sPh[i]);
            float dx = st * Mth.cos(sTh[i]);
            float dy = Mth.cos(sPh[i]) * 0.7f;
            float dz = st * Mth.sin(sTh[i]);
            // d1 is the head distance. The tail trails by at most sV * 2.4, so the streak grows
            // from the origin until t = 1.5 and then keeps a fixed length.
            float d1 = sV[i] * t * 1.6f;
            float d0 = Math.max(0f, d1 - sV[i] * 2.4f);
            // Gravity sag grows with t squared; the tail drops by only 0.7 of that, so streaks
            // tilt downward as they fall.
            float drop = 0.02f * t * t;
            float x1 = ox + dx * d1;
            float y1 = oy + 0.4f + dy * d1 - drop;
            float z1 = oz + dz * d1;
            float x0 = ox + dx * d0;
            float y0 = oy + 0.4f + dy * d0 - drop * 0.7f;
            float z0 = oz + dz * d0;
            float a = (1f - k) * (frag() ? 1f : 0.8f);
            FxGeom.ribbon(add, ctx, x0, y0, z0, x1, y1, z1, 0f, 0.05f,
                    1f, 0.85f, 0.55f, 0f, a);
        }
    }

    // ------------------------------------------------------------------
    // 破碎土块：抛物飞散（低于地面不画）
    // ------------------------------------------------------------------
    private void renderClods(FxContext ctx, float t) {
        if (nClod == 0 || t > 40f) return;
        VertexConsumer smoke = ctx.smoke();
        float sl = 0.4f + 0.6f * ctx.skyLight;
        for (int i = 0; i < nClod; i++) {
            float px = ox + Mth.cos(cA[i]) * cV[i] * t;
            float pz = oz + Mth.sin(cA[i]) * cV[i] * t;
            // This is a simple parabola. With cUp = 0.5, the clod peaks near t = 6.25 about 1.86
            // above the ground and drops below it near t = 13, after which it is skipped.
            float py = gy + 0.3f + cUp[i] * t - 0.04f * t * t;
            if (py < gy) continue;
            // i & 7 picks one of the 8 smoke atlas cells.
            int u = i & 7;
            FxGeom.billboardTex(smoke, ctx, px, py, pz, cS[i], cA[i] + t * 0.3f,
                    0.2f * sl, 0.15f * sl, 0.1f * sl, 0.95f,
                    u * SMOKE_U, u * SMOKE_U + SMOKE_U);
        }
    }

    // ------------------------------------------------------------------
    // 尾烟：前期抬升扩散，后段缓慢升腾
    // ------------------------------------------------------------------
    private void renderSmoke(FxContext ctx, float t) {
        VertexConsumer smoke = ctx.smoke();
        float sl = 0.4f + 0.6f * ctx.skyLight;

        // Smoke fades out 10 time units before the effect's life ends.
        float lifeT = life - 10f;
        float k = FxGeom.clamp01(t / lifeT);

        for (int i = 0; i < nPuff; i++) {
            // Puffs appear staggered between t = 2 and t = 8, driven by pH. The same pH also sets
            // how high each puff rises.
            float start = 2f + pH[i] * 6f;
            float tt = t - start;
            if (tt <= 0f) continue;
            // Each puff fades over its own remaining window, so late starters fade faster.
            float kk = FxGeom.clamp01(tt / (lifeT - start));

            // 上升：前期快速抬升，后期匀速
            float rise = (1.5f + 3.5f * pH[i]) * FxGeom.easeOutCubic(Math.min(1f, tt / 60f))
                    + tt * 0.02f;
            // 径向扩散
            float spread = pR[i] * (0.8f + 0.9f * FxGeom.easeOutCubic(Math.min(1f, tt / 25f)));
            // 同向风漂移
            float drift = tt * 0.025f;
            float px = ox + Mth.cos(pA[i]) * spread + windX * drift;
            float pz = oz + Mth.sin(pA[i]) * spread + windZ * drift;
            // 从地面高度起烟
            float py = gy + 0.6f + rise;

            // Size is normalised so that R = 2.4 gives a base half-size of 0.9..2.3 times pS.
            float hs = (0.9f + 1.4f * FxGeom.easeOutCubic(Math.min(1f, tt / 40f))) * pS[i]
                    * (R / 2.4f);

            // 烟色按 kind 区分，水面为白雾；初期叠加炽热色
            float hot = (float) Math.exp(-tt / 8f);
            float r, g, b;
            if (water) {
                float base = 0.8f * sl;
                r = base; g = base * 1.02f; b = base * 1.06f;  // 水雾微蓝白
            } else {
                if (kind == 3) {            // kind 3：深灰炭黑
                    float base = (0.09f + 0.05f * pH[i]) * sl;
                    r = base; g = base; b = base * 1.04f;
                } else if (kind == 2) {     // kind 2：中灰
                    float base = (0.32f + 0.08f * pH[i]) * sl;
                    r = base; g = base; b = base * 1.03f;
                } else if (kind == 1) {     // kind 1：偏红的尘
                    float base = (0.17f + 0.06f * pH[i]) * sl;
                    r = base * 1.25f; g = base * 1.05f; b = base * 0.9f;
                } else {                    // 其他：灰土
                    float base = (0.15f + 0.07f * pH[i]) * sl;
                    r = base; g = base * 0.97f; b = base * 0.95f;
                }
            }
            r += hot * 0.9f;
            g += hot * 0.45f;
            b += hot * 0.12f;

            // Alpha ramps in over 3 time units after a puff starts, then falls to zero as kk
            // reaches 1.
            float a = 0.8f * FxGeom.clamp01(tt / 3f) * (1f - kk) * (1f - kk * 0.3f);
            if (a < 0.01f) continue;
            int u = i & 7;
            FxGeom.billboardTex(smoke, ctx, px, py, pz, hs, pPh[i] + tt * 0.01f, r, g, b, a,
                    u * SMOKE_U, u * SMOKE_U + SMOKE_U);
        }
    }

    // ------------------------------------------------------------------
    // 地面小火 + 飘升余烬（仅 kind 1）
    // ------------------------------------------------------------------
    private void renderFlames(FxContext ctx, float t) {
        // 按 k² 渐隐，前期保持较亮
        float k = FxGeom.clamp01((t - 4f) / (life - 30f));
        // Flames ramp in between t = 2 and t = 8. The k*k term keeps them bright early and fades
        // them faster toward the end.
        float on = FxGeom.clamp01((t - 2f) / 6f) * (1f - k * k);
        if (on < 0.01f) return;
        VertexConsumer fire = ctx.fire();
        VertexConsumer add = ctx.additive();
        for (int i = 0; i < nFire; i++) {
            // The product of two sines keeps the flicker between 0.4 and 1.0.
            float fl = 0.7f + 0.3f * Mth.sin(t * 0.8f + fPh[i]) * Mth.sin(t * 0.33f + i);
            float hs = 1.05f * fS[i] * fl * (1f - 0.45f * k);
            // 矮宽直立火苗，按 hash(i) 各自略倾；每丛取火焰贴图的一格。
            int u = i & 3;
            // The tilt is (hash(i) - 0.5) * 0.30, which stays within ±0.15 and is fixed per fire,
            // so each flame keeps its lean from frame to frame.
            FxGeom.billboardTexRect(fire, ctx, fX[i], fY[i] + hs * 0.95f, fZ[i],
                    hs * 0.55f, hs, (hash(i) - 0.5f) * 0.30f, 1f, 0.6f + 0.2f * fl, 0.25f,
                    0.95f * on, u * 0.25f, u * 0.25f + 0.25f);
            // Only indices whose bit 1 is clear (0, 1, 4, 5, ...) draw a glow, which is half of
            // the fires.
            if ((i & 2) == 0) {
                FxGeom.billboardTex(ctx.glow(), ctx, fX[i], fY[i] + 0.4f, fZ[i],
                        1.6f * fS[i], 0, 1f, 0.45f, 0.1f, 0.35f * on * fl,
                        0f, 0.25f);
            }
            // Each ember rises 3 blocks over a 30-unit cycle, offset by phase. bell(ek) fades it
            // in and out within the cycle.
            float ek = FxGeom.frac(t / 30f + fPh[i]);
            FxGeom.billboard(add, ctx, fX[i] + Mth.sin(t * 0.1f + i) * 0.3f,
                    fY[i] + 0.3f + ek * 3f, fZ[i] + Mth.cos(t * 0.09f + i) * 0.3f, 0.04f, i,
                    1f, 0.55f, 0.15f, FxGeom.bell(ek) * on);
        }
    }

    /**
     * Kinds 2 and 3 give more sparks, faster and longer-lived streaks, and fewer smoke puffs.
     */
    private boolean frag() {
        return kind == 2 || kind == 3;
    }

    /** 按下标得到的伪随机值，范围 [0,1)。 */
    private static float hash(int i) {
        return FxGeom.frac(Mth.sin(i * 12.9898f) * 43758.547f);
    }

}
