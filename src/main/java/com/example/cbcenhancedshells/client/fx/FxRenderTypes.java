package com.example.cbcenhancedshells.client.fx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The render types the explosion effects draw into: untextured additive glow and translucent
 * geometry, and the textured smoke, fire and glow sprites. Extends RenderType only to reach its
 * protected render-state shards. Textured types are cached per texture, so the same texture
 * always gives the same type and one batch.
 */
public final class FxRenderTypes extends RenderType {

    public static final ResourceLocation TEX_SMOKE = tex("smoke");
    public static final ResourceLocation TEX_SMOKE_NEAR = tex("smoke_near");
    public static final ResourceLocation TEX_FIRE = tex("fire");
    public static final ResourceLocation TEX_GLOW = tex("glow");

    /**
     * Buffer size 1 << 16, no crumbling, sorted on upload. Colour is written but depth is not, so
     * overlapping glow and smoke do not cut holes in each other. NO_CULL shows quads from both
     * sides.
     */
    public static final RenderType ADDITIVE = create("cbces_additive", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1 << 16, false, true, CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(ADDITIVE_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    public static final RenderType TRANSLUCENT = create("cbces_translucent", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1 << 16, false, true, CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    private static final Map<ResourceLocation, RenderType> SOFT = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> ADD = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> ADD_INNER = new HashMap<>();

    /**
     * Never called; it only exists because a subclass must have a constructor.
     */
    private FxRenderTypes(String name) {
        super(name, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 0, false, false, () -> {}, () -> {});
    }

    /** Translucent (alpha-blended) sprites, for smoke. */
    public static RenderType softTex(ResourceLocation tex) {
        return SOFT.computeIfAbsent(tex, t -> textured("cbces_soft_", t, TRANSLUCENT_TRANSPARENCY));
    }

    /** Additive sprites, for fire and glow. */
    public static RenderType additiveTex(ResourceLocation tex) {
        return ADD.computeIfAbsent(tex, t -> textured("cbces_additive_", t, ADDITIVE_TRANSPARENCY));
    }

    /**
     * A second additive pass of the same texture, flushed before the soft smoke so the hot core
     * sits inside the smoke rather than on top of it.
     */
    public static RenderType additiveTexInner(ResourceLocation tex) {
        return ADD_INNER.computeIfAbsent(tex, t -> textured("cbces_additive_inner_", t, ADDITIVE_TRANSPARENCY));
    }

    private static RenderType textured(String prefix, ResourceLocation tex, TransparencyStateShard blend) {
        // The name must differ for each texture. For example, smoke gives
        // "cbces_soft_textures_fx_smoke.png".
        return create(prefix + tex.getPath().replace('/', '_'), DefaultVertexFormat.POSITION_TEX_COLOR,
                VertexFormat.Mode.QUADS, 1 << 16, false, true, CompositeState.builder()
                        .setShaderState(POSITION_TEX_COLOR_SHADER)
                        .setTextureState(new TextureStateShard(tex, false, false))
                        .setTransparencyState(blend)
                        .setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));
    }

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("cbc_enhanced_shells", "textures/fx/" + name + ".png");
    }
}
