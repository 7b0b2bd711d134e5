package com.example.cbcenhancedshells;

/**
 * FONTE ÚNICA DE VERDADE dos parâmetros VISUAIS do shader das habilidades.
 *
 * A habilidade (server) destrói blocos e afeta entidades usando estes mesmos
 * números, para seguir o MESMO tempo e o MESMO raio do shader no cliente.
 *
 * Todo o tamanho/tempo escala com o nível (tier) da shell.
 *
 * Se a forma/tempo do shader mudarem, ajuste aqui também —
 * estes são os objetos que usam shader:
 *   1 PLASMA · 2 GRAVITY · 3 VORTEX · 4 DISINTEGRATION · 5 SINGULARITY
 */
public final class ShaderShellSpec {

    private ShaderShellSpec() {}

    // Identificadores de efeito
    public static final int PLASMA = 1;
    public static final int GRAVITY = 2;
    public static final int VORTEX = 3;
    public static final int DISINTEGRATION = 4;
    public static final int SINGULARITY = 5;

    /** Duração total em segundos do shader para esse tipo/tier. */
    public static float durationSeconds(int effect, int tier) {
        switch (effect) {
            case PLASMA:        return 10f + 2f      * (tier - 1);
            case SINGULARITY:   return 18f + 3f      * (tier - 1);
            case GRAVITY:
            case VORTEX:        return 30f + 7.5f    * (tier - 1);
            case DISINTEGRATION:return 10f + 2f      * (tier - 1);
            default:            return 3f;
        }
    }

    public static int durationTicks(int effect, int tier) {
        // Converts at 20 ticks per second. For example, 30 s gives 600 ticks.
        return Math.round(durationSeconds(effect, tier) * 20f);
    }

    // ─────────────────────────────────────────────────────────────────────
    // FRONTEIRAS DE FASE por tipo (fração = tempo absoluto / duração total).
    // Estes números são o "relógio" visível da habilidade: o server
    // DERIVA os thresholds do servidor a partir de aqui, então cliente e server
    // concordam automaticamente. Mudar um valor move a fase inteira nos dois
    // lados de uma vez.
    //
    //   PLASMA          ignição → completo → instável → colapso → nova
    //   GRAVITY         formação → colapso → pico/rebote
    //   DISINTEGRATION  carga → avanço da onda
    //   SINGULARITY     crescimento → núcleo → colapso → pancada
    // ─────────────────────────────────────────────────────────────────────
    public static final float PLASMA_IGNITE   = 0.04f;  // fim da ignição (esfera nasce e cresce)
    public static final float PLASMA_FULL   = 0.16f;  // fim da fase "cheio" (explode)
    public static final float PLASMA_UNSTABLE = 0.68f;  // início do colapso/instabilidade
    public static final float PLASMA_COLLAPSE = 0.80f;  // fim do colapso / flash
    public static final float PLASMA_NOVA     = 0.84f;  // fim da fase de nova (explosão total)
    /**
     * This lies inside the unstable phase, so the burn front stops growing before the collapse.
     */
    public static final float PLASMA_FRONT_END    = 0.76f;  // t em que a onda de queima alcança o raio (fica parada depois)

    /**
     * The order FORM < CRUSH < REBOUND must hold. The server compares tick counts derived from
     * these fractions, and gravityWellAt divides by CRUSH - FORM.
     */
    public static final float GRAVITY_FORM    = 0.06f;  // fim da formação
    public static final float GRAVITY_CRUSH   = 0.80f;  // COLAPSO: o puxão das entidades passa a crescer
    public static final float GRAVITY_REBOUND = 0.90f;  // REBOTE: estouro (servidor empurra entidades)

    public static final float VORTEX_SPINUP    = 0.03f; // fim do spinup
    public static final float VORTEX_TOUCHDOWN = 0.10f; // tocou o chão
    public static final float VORTEX_ROPEOUT   = 0.88f; // para de largar corda

    public static final float DISINT_CHARGE   = 0.08f;  // fim da carga
    public static final float DISINT_WAVE_END = 0.85f;  // onda atinge o raio final

    // Singularidade — fases absolutas
    public static final float SINGULARITY_GROW = 0.07f;  // ponto cresce até o núcleo
    public static final float SINGULARITY_FULL = 0.60f;  // núcleo formado
    public static final float SINGULARITY_COLLAPSE  = 0.86f;  // núcleo implode no próprio eixo
    public static final float SINGULARITY_RELEASE = 0.93f;   // pancada

    // ─────────────────────────────────────────────────────────────────────
    // PLASMA — esfera que cresce até o RAIO e implode
    // ─────────────────────────────────────────────────────────────────────
    public static float plasmaStarRadius(int tier)  { return 10f + tier * 5f; }
    /** Raio máximo de queima do plasma. */
    public static float plasmaBurnRadius(int tier)  { return 20f + tier * 10f; }
    public static float plasmaStarHeight(int tier)  { return plasmaStarRadius(tier) * 0.8f; }
    /** Raio efetivo no instante tn (cresce até PLASMA_FRONT_END e fica parado no raio final). */
    public static float plasmaFrontAt(float tn, int tier) {
        // Só cresce até PLASMA_FRONT_END, depois fica parado no raio final
        // (não volta a 0).
        float k = clamp01((tn - PLASMA_IGNITE) / (PLASMA_FRONT_END - PLASMA_IGNITE));
        return plasmaBurnRadius(tier) * (1f - (1f - k) * (1f - k)); // easeOutQuad
    }

    // ─────────────────────────────────────────────────────────────────────
    // GRAVITATIONAL WELL — buraco negro (nasce no centro, absorve até COLAPSAR)
    // ─────────────────────────────────────────────────────────────────────
    /** Raio do colapso. */
    public static float gravityRadius(int tier)     { return (15f + tier * 8f) * 1.5f; }
    public static float gravityCoreRadius(int tier) { return 2f + tier * 0.8f; }
    /** Altura do núcleo acima do ponto de impacto (22% do raio do colapso). */
    public static float gravityCoreHeight(int tier) { return gravityRadius(tier) * 0.22f; }
    /** Raio efetivo no instante tn (0 → gravityRadius com easeOutQuad). */
    public static float gravityWellAt(float tn, int tier) {
        // The radius is 0 until FORM, grows with easeOutQuad, and stays at the full radius from
        // CRUSH onward.
        float k = clamp01((tn - GRAVITY_FORM) / (GRAVITY_CRUSH - GRAVITY_FORM));
        return gravityRadius(tier) * (1f - (1f - k) * (1f - k));
    }

    // ─────────────────────────────────────────────────────────────────────
    // VORTEX — tornado que varre a região
    // ─────────────────────────────────────────────────────────────────────
    public static float vortexHeight(int tier)     { return 60f + tier * 14f; }

    /** Raio da base do tornado (quanto afeta no chão). */
    public static float vortexBaseRadius(int tier) { return 4f + tier; }
    /** Raio máximo do funil (o topo acompanha isto). */
    public static float vortexTopRadius(int tier)  { return  22f+ tier * 5f; }
    public static float vortexWanderRadius(int tier) { return 18f + tier * 22f; }

    // ─────────────────────────────────────────────────────────────────────
    // DISINTEGRATION — onda que cresce
    // ─────────────────────────────────────────────────────────────────────
    public static float disintRadius(int tier)   { return 64f + tier * 16f; }
    public static int   disintCracks(int tier)   { return 8 + tier; }
    /** Raio atual da onda de desintegração — easeOutExpo (dispara e estaciona). */
    public static float disintFrontAt(float tn, int tier) {
        float k = clamp01((tn - DISINT_CHARGE) / (DISINT_WAVE_END - DISINT_CHARGE));
        // easeOutExpo is divided by its value at k = 1, so the wave ends exactly at disintRadius
        // instead of about 0.4% short. At k = 0.5 the radius is about 94% of the full value.
        return disintRadius(tier) * (1f - (float) Math.pow(2.0, -8.0 * k)) / (1f - (float) Math.pow(2.0, -8.0));
    }

    // ─────────────────────────────────────────────────────────────────────
    // SINGULARITY — esfera que cresce e colapsa
    // ─────────────────────────────────────────────────────────────────────
    public static float singularityRadius(int tier) { return 24f + (tier - 1) * 14f; }
    public static float singularityHeight(int tier) { return singularityRadius(tier) * 0.6f; }
    /** Raio atual da esfera (0 no início, cresce até o colapso do núcleo, 0 no fim). */
    public static float singularityRadiusAt(float tn, int tier) {
        float rmax = singularityRadius(tier);
        if (tn < SINGULARITY_GROW) {
            return 0f;
        }
        if (tn < SINGULARITY_FULL) {
            float k = (tn - SINGULARITY_GROW) / (SINGULARITY_FULL - SINGULARITY_GROW);
            return rmax * (1f - (1f - k) * (1f - k)); // easeOutQuad
        }
        if (tn < SINGULARITY_COLLAPSE) {
            return rmax;
        }
        if (tn < SINGULARITY_RELEASE) {
            float k = (tn - SINGULARITY_COLLAPSE) / (SINGULARITY_RELEASE - SINGULARITY_COLLAPSE);
            return rmax * (1f - k * k * k);            // easeInCubic
        }
        return 0f;
    }

    /**
     * NaN passes through unchanged, because both comparisons are false.
     */
    public static float clamp01(float v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }
}
