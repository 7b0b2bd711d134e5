#version 150

// Draws the centrepiece of one prototype shell detonation over the scene: the part each effect
// leaves out of its own geometry while this shader is available (see the effects' fallbacks).
// Every shape is placed in the world by casting this pixel's view ray, so nothing behind the
// camera is drawn and terrain in front hides what it would hide in the fallback. Additive parts
// are weighted by the fallback's vertex alpha, since that is what those alphas express.

uniform sampler2D DiffuseSampler;
uniform sampler2D DiffuseDepthSampler;

uniform float CamPosX, CamPosY, CamPosZ, CamFwdX, CamFwdY, CamFwdZ, CamUpX, CamUpY, CamUpZ;
uniform float Fov, Aspect, NearPlane, FarPlane, Lensing, SkyLight, iTime;
uniform float EffectType, Tier, NormalizedTime, DetPosX, DetPosY, DetPosZ, WanderRadius;

in vec2 texCoord;

out vec4 fragColor;

const float TAU = 6.2831853;

vec3 cam, fwd, dir, det;
float fdot, scene;

float sat(float x) { return clamp(x, 0.0, 1.0); }

float smooth01(float x) { x = sat(x); return x * x * (3.0 - 2.0 * x); }

float hash(float i, float salt) { return fract(sin(i * 12.9898 + salt * 78.233) * 43758.5453); }

// Tier 1 to 5 blends a -> b -> c, as the effects tint themselves.
vec3 tierTint(vec3 a, vec3 b, vec3 c) {
    float k = (Tier - 1.0) / 4.0;
    return k < 0.5 ? mix(a, b, k * 2.0) : mix(b, c, k * 2.0 - 1.0);
}

// Distance from p within its camera-facing plane, as the fallback billboards lie; 1e9 when p is
// behind the camera or the terrain in front covers it.
float faceDist(vec3 p) {
    float z = dot(p - cam, fwd);
    if (z <= NearPlane || z > scene) return 1e9;
    return length(cam + dir * (z / fdot) - p);
}

// A soft glow, fire or smoke sprite of half-size hs: the sprite textures fade out from the centre.
float sprite(vec3 p, float hs) {
    float q = sat(1.0 - faceDist(p) / hs);
    return q * q;
}

// Offset from the blast's vertical axis where the ray meets the level y; far away when the ray
// misses the level or terrain hides the hit.
vec2 level(float y) {
    float t = (y - cam.y) / dir.y;
    if (!(t > 0.0) || t * fdot > scene) return vec2(1e9);
    return (cam + dir * t).xz - det.xz;
}

// Alpha of a flat ring band (FxGeom.ringFlat) whose outer alpha is always 0.
float band(float r, float r0, float r1, float r2, float a0, float a1) {
    if (!(r > r0 && r < r2)) return 0.0;
    return r < r1 ? mix(a0, a1, (r - r0) / (r1 - r0)) : a1 * (r2 - r) / (r2 - r1);
}

// PlasmaStarEffect.heat: red -> orange -> yellow -> white, bluish white at high tiers.
vec3 heat(float h) {
    h = sat(h) * 4.0;
    vec3 c1 = vec3(0.95, 0.22, 0.02), c2 = vec3(1.0, 0.58, 0.12), c3 = vec3(1.0, 0.86, 0.55);
    if (h < 1.0) return mix(vec3(0.35, 0.03, 0.0), c1, h);
    if (h < 2.0) return mix(c1, c2, h - 1.0);
    if (h < 3.0) return mix(c2, c3, h - 2.0);
    return mix(c3, mix(vec3(1.0, 0.97, 0.9), vec3(0.72, 0.84, 1.0), (Tier - 1.0) / 4.0), h - 3.0);
}

void main() {
    vec4 src = texture(DiffuseSampler, texCoord);
    // The chain's second pass binds a 1x1 target here instead of the depth: it only copies back.
    if (textureSize(DiffuseDepthSampler, 0).x == 1) {
        fragColor = src;
        return;
    }

    cam = vec3(CamPosX, CamPosY, CamPosZ);
    fwd = normalize(vec3(CamFwdX, CamFwdY, CamFwdZ));
    vec3 rgt = normalize(cross(fwd, vec3(CamUpX, CamUpY, CamUpZ)));
    vec3 up = cross(rgt, fwd);
    // Fov is the full vertical angle in radians; k maps screen NDC onto the view plane at depth 1.
    vec2 k = vec2(Aspect, 1.0) * tan(Fov * 0.5);
    vec2 ndc = texCoord * 2.0 - 1.0;
    dir = normalize(fwd + rgt * ndc.x * k.x + up * ndc.y * k.y);
    fdot = dot(dir, fwd);
    // View depth of the terrain under this pixel, from the depth buffer's projection.
    float zn = texture(DiffuseDepthSampler, texCoord).r * 2.0 - 1.0;
    scene = 2.0 * NearPlane * FarPlane / (FarPlane + NearPlane - zn * (FarPlane - NearPlane));
    det = vec3(DetPosX, DetPosY, DetPosZ);

    float tn = NormalizedTime, T = Tier;
    // The fallbacks animate in ticks.
    float tk = iTime * 20.0;
    int type = int(EffectType + 0.5);
    vec3 col = src.rgb;

    if (type == 1) {
        // Plasma star: glow, core and 24 fire clumps around the star above the impact.
        float rs = 10.0 + T * 5.0;
        vec3 c = det + vec3(0.0, rs * 0.8, 0.0);
        float br = 1.0 + 0.02 * sin(iTime * 2.1);
        float R = tn < 0.04 ? rs * 0.06 * tn / 0.04
                : tn < 0.16 ? rs * (0.06 + 0.94 * (1.0 - pow(1.0 - (tn - 0.04) / 0.12, 3.0)))
                : tn < 0.68 ? rs * br
                : tn < 0.80 ? rs * (br + 0.32 * smooth01((tn - 0.68) / 0.12))
                : tn < 0.84 ? rs * 1.34 * (1.0 - smooth01((tn - 0.80) / 0.04)) + 0.15 : 0.0;
        if (R > 0.1) {
            float g = smooth01((tn - 0.68) / 0.12) * (1.0 - smooth01((tn - 0.80) / 0.015));
            col += heat(0.85 - g * 0.4) * 0.55 * sprite(c, R * 3.2)
                    + vec3(1.0, 0.95, 0.85) * 0.9 * sprite(c, R * 1.6);
            for (int i = 0; i < 24; i++) {
                float fi = float(i), a = fi * TAU / 24.0 + tk * 0.01, ph = (hash(fi, 3.0) - 0.5) * 2.6;
                vec3 p = c + R * 0.8 * vec3(cos(a) * cos(ph), sin(ph), sin(a) * cos(ph));
                col += heat(0.6 + 0.3 * hash(fi, 7.0) - g * 0.3) * 0.5 * sprite(p, R * 0.55);
            }
        }
    } else if (type == 2) {
        // Gravity well: the floating core and the ground ring that grows with the well.
        float core = 2.0 + T * 0.8, R = (15.0 + T * 8.0) * 1.5;
        float crush = smooth01((tn - 0.80) / 0.10);
        float cr = tn < 0.06 ? core * (1.0 - pow(1.0 - tn / 0.06, 3.0))
                : tn < 0.80 ? core : tn < 0.90 ? core * mix(1.0, 0.35, crush) : 0.0;
        if (cr > 0.05) {
            vec3 tint = tierTint(vec3(0.25, 0.4, 1.0), vec3(0.62, 0.3, 1.0), vec3(1.0, 0.3, 0.78));
            vec3 c = det + vec3(0.0, R * 0.22, 0.0);
            float d = R * (1.0 - pow(1.0 - sat((tn - 0.06) / 0.74), 2.0));
            col += tint * 0.6 * sprite(c, cr * (6.0 + 4.0 * crush)) + vec3(0.95) * sprite(c, cr * 1.6)
                    + tint * band(length(level(det.y + 0.3)), d * 0.9, d, d * 1.05, 0.0, 0.35);
        }
    } else if (type == 3) {
        // Vortex: 32 rings of 4 smoke puffs up a funnel whose axis wanders and lags with height.
        float H = 60.0 + T * 14.0, rb = 4.0 + T, rt = 22.0 + T * 5.0;
        float rope = smooth01((tn - 0.88) / 0.1);
        float bottom = mix(H * 0.92, -12.0, smooth01((tn - 0.03) / 0.07)) + H * 0.45 * rope * rope;
        // VortexTornadoManager.computeSeed, so the funnel wanders the way its effect does.
        float seed = fract(fract(det.x * 12.9898 + det.z * 78.233) * 43758.547);
        float sun = 0.4 + 0.6 * SkyLight;
        vec3 glow = vec3(0.0);
        for (int j = 0; j < 32; j++) {
            float hn = (float(j) + 0.5) / 32.0;
            if (hn * H < bottom) continue;
            float t = max(iTime - hn * hn * (2.0 + T * 0.3), 0.0), w = t * TAU;
            float r = WanderRadius * sat(t / 8.0), bend = rope * (6.0 + hn * 18.0);
            vec3 ax = det + vec3(
                    r * (0.55 * sin(0.0371 * w + seed) + 0.30 * sin(0.0593 * w + seed * 2.7)
                            + 0.15 * sin(0.0127 * w + seed * 4.1)) + bend * sin(hn * 5.0 + iTime * 0.9),
                    hn * H,
                    r * (0.55 * cos(0.0371 * w + seed * 1.5) + 0.30 * cos(0.0593 * w + seed * 3.2)
                            + 0.15 * cos(0.0127 * w + seed * 5.3)) + bend * cos(hn * 4.0 + iTime * 0.7));
            float fr = mix(rb, rt, pow(hn, 1.6)) * mix(1.0, 0.35, rope);
            float dark = (0.35 + 0.35 * hn) * sun;
            for (int i = 0; i < 4; i++) {
                float a = float(i) * TAU / 4.0 + tk * mix(0.25, 0.07, hn) + float(j);
                col = mix(col, vec3(dark, dark, dark * 1.04),
                        0.6 * sprite(ax + vec3(cos(a), 0.0, sin(a)) * fr * 0.6, fr * 0.75));
            }
            if (j % 4 == 0) glow += 0.25 * sprite(ax, fr * 0.5);
        }
        // Glow sprites are drawn after the smoke, as FxContext flushes them.
        col += glow * tierTint(vec3(0.15, 1.0, 0.35), vec3(0.0, 0.9, 0.95), vec3(0.65, 0.2, 1.0));
    } else if (type == 4) {
        // Disintegration: the charging core, then the front ring and the cracks running out to it.
        vec3 c = vec3(mix(0.35, 0.75, (T - 1.0) / 4.0), mix(0.8, 0.9, (T - 1.0) / 4.0), 1.0);
        if (tn < 0.09) {
            float cr = (2.0 + T * 0.6) * (0.3 + 0.9 * sat(tn / 0.08));
            col += c * 0.8 * sprite(det, cr * 4.0) + vec3(0.9) * sprite(det, cr * 1.5);
        }
        if (tn > 0.08 && tn < 0.9) {
            float n = 8.0 + T;
            float front = (64.0 + T * 16.0) * (1.0 - exp2(-8.0 * sat((tn - 0.08) / 0.77))) / (1.0 - exp2(-8.0));
            vec2 o = level(det.y + 0.3);
            float r = length(o), end = front * 0.95;
            col += c * band(r, front * 0.94, front * 0.99, front * 1.02, 0.0, 0.8);
            if (r > 6.0 && r < end) {
                // Each crack is 12 segments from radius 6 to the front, each end nudged by a
                // hashed angle; only the crack nearest this point can cover it.
                float u = (r - 6.0) / (end - 6.0) * 12.0, s = floor(u), th = atan(o.y, o.x);
                float i = mod(floor(th / TAU * n + 0.5), n);
                float j0 = s < 0.5 ? 0.0 : (hash(i * 17.0 + s, 3.0) - 0.5) * 0.12;
                float j1 = (hash(i * 17.0 + s + 1.0, 3.0) - 0.5) * 0.12;
                float side = r * abs(sin(th - i * TAU / n - mix(j0, j1, u - s)));
                if (side < mix(0.6, 0.4, u - s)) col += vec3(1.0, 0.7, 0.2) * 0.8;
            }
        }
    } else if (type == 5 && tn > 0.07 && tn < 0.93) {
        // Singularity: black hole with a bright rim, a flat accretion disk, glow and lit ground.
        float rm = 24.0 + (T - 1.0) * 14.0;
        float R = tn < 0.60 ? rm * (1.0 - pow(1.0 - (tn - 0.07) / 0.53, 2.0))
                : tn < 0.86 ? rm
                : rm * (1.0 - pow((tn - 0.86) / 0.07, 3.0));
        R = max(R, 1.0);
        float lum = sat((tn - 0.07) / 0.13);
        vec3 tint = tierTint(vec3(0.35, 0.75, 1.0), vec3(0.75, 0.35, 1.0), vec3(1.0, 0.45, 0.12));
        vec3 c = det + vec3(0.0, rm * 0.6, 0.0);
        float z = dot(c - cam, fwd);
        if (Lensing > 0.5 && z > NearPlane) {
            // Thin-lens bending around the hole (Einstein radius 1.5 R), with a twist and a slightly
            // wider bend per colour channel for the chromatic fringe.
            vec3 v = c - cam;
            vec2 hc = vec2(dot(v, rgt), dot(v, up)) / z, d = ndc * k - hc;
            float b = max(length(d), 1e-4), e = 1.5 * R / z * lum, sw = e * e / (b * b);
            d = mat2(cos(sw), sin(sw), -sin(sw), cos(sw)) * d;
            for (int i = 0; i < 3; i++) {
                float ei = e * (1.0 + 0.04 * float(i));
                col[i] = texture(DiffuseSampler, (hc + d * (1.0 - ei * ei / (b * b))) / k * 0.5 + 0.5)[i];
            }
        }
        // The black disc is translucent geometry, flushed before the additive rings and glows.
        float fd = faceDist(c);
        if (fd < R) col = vec3(0.0);
        float r = length(level(c.y)), ro = R * (2.7 + 0.25 * T);
        col += vec3(1.0, 0.95, 0.85) * band(r, R * 1.35, R * 1.7, ro, 0.75 * lum, 0.35 * lum)
                + tint * band(r, R * 1.7, R * 2.2, ro, 0.5 * lum, 0.4 * lum)
                + tint * 0.45 * lum * sprite(c, R * 2.6)
                + (tint * 0.5 + 0.5) * 0.9 * sat((R * 1.06 - fd) / (R * 0.07)) * step(R * 0.99, fd);
        // Ground spots scattered from 0.6 to 3.2 rmax, brighter toward the centre.
        vec2 g = level(det.y + 0.35);
        for (int i = 0; i < 66; i++) {
            float fi = float(i);
            if (fi >= 36.0 + T * 6.0) break;
            float a = hash(fi, 1.0) * TAU, rad = rm * (0.6 + 2.6 * sqrt(hash(fi, 2.0)));
            float fall = 1.0 - rad / (rm * 3.4);
            col += tint * lum * fall * fall * 0.4
                    * sat(1.0 - length(g - vec2(cos(a), sin(a)) * rad) / (rm * (0.25 + 0.3 * hash(fi, 5.0))));
        }
    }

    fragColor = vec4(col, src.a);
}
