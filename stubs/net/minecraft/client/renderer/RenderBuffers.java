// Stand-in for Minecraft's RenderBuffers: the buffer source the level is drawn into.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
