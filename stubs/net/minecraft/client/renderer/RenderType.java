// Stand-in for Minecraft's RenderType: a named way of drawing (vertex format, primitive mode and
// render state) that buffers are kept apart by.
package net.minecraft.client.renderer;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    @Nullable private final CompositeState state;

    /**
     * For subclasses that only reach the protected shards and {@link #create}; the set-up and
     * clear actions would run around a GPU draw, which the host does not make.
     */
    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this(name, format, mode, null);
    }

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, @Nullable CompositeState state) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.state = state;
    }

    /**
     * Every call makes a new type; buffers tell types apart by identity, as the game does. Buffer
     * size, crumbling and sorting only matter to GPU upload, which the host does not do.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, state);
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }

    /** Null for a type made through the subclass constructor. */
    @Nullable
    public CompositeState state() { return state; }

    public static final class CompositeState {
        private final ShaderStateShard shader;
        @Nullable private final TextureStateShard texture;
        private final TransparencyStateShard transparency;
        private final CullStateShard cull;
        private final WriteMaskStateShard writeMask;
        private final boolean outline;

        private CompositeState(CompositeStateBuilder b, boolean outline) {
            this.shader = b.shader;
            this.texture = b.texture;
            this.transparency = b.transparency;
            this.cull = b.cull;
            this.writeMask = b.writeMask;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public ShaderStateShard shader() { return shader; }

        /** Null when the state binds no texture. */
        @Nullable
        public TextureStateShard texture() { return texture; }

        public TransparencyStateShard transparency() { return transparency; }
        public CullStateShard cull() { return cull; }
        public WriteMaskStateShard writeMask() { return writeMask; }
        public boolean outline() { return outline; }

        public static final class CompositeStateBuilder {
            private ShaderStateShard shader = NO_SHADER;
            @Nullable private TextureStateShard texture;
            private TransparencyStateShard transparency = NO_TRANSPARENCY;
            private CullStateShard cull = CULL;
            private WriteMaskStateShard writeMask = COLOR_DEPTH_WRITE;

            private CompositeStateBuilder() {}

            public CompositeStateBuilder setShaderState(ShaderStateShard shader) {
                this.shader = shader;
                return this;
            }

            public CompositeStateBuilder setTextureState(TextureStateShard texture) {
                this.texture = texture;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparency) {
                this.transparency = transparency;
                return this;
            }

            public CompositeStateBuilder setCullState(CullStateShard cull) {
                this.cull = cull;
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard writeMask) {
                this.writeMask = writeMask;
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(this, outline);
            }
        }
    }
}
