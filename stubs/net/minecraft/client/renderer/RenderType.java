// Stand-in for Minecraft's RenderType: a named way of drawing (vertex format and render state)
// that buffers are kept apart by. The render state only matters to a GPU, which the host has not.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType extends RenderStateShard {
    private final VertexFormat format;

    /** For subclasses that only reach the protected shards and {@link #create}. */
    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name);
        this.format = format;
    }

    /** Every call makes a new type; buffers tell types apart by identity, as the game does. */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The composite state is dropped; only name and format are kept, unlike the game.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
    }

    public VertexFormat format() { return format; }

    public static final class CompositeState {
        private CompositeState() {}

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private CompositeStateBuilder() {}

            public CompositeStateBuilder setShaderState(ShaderStateShard shader) { return this; }
            public CompositeStateBuilder setTextureState(TextureStateShard texture) { return this; }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparency) { return this; }
            public CompositeStateBuilder setCullState(CullStateShard cull) { return this; }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard writeMask) { return this; }
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(); }
        }
    }
}
