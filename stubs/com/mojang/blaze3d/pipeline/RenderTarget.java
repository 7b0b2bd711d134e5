// Stand-in for Minecraft's RenderTarget: a framebuffer of a given size; counts how often it was
// bound for drawing.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;
    private int bindWrites;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void bindWrite(boolean setViewport) {
        bindWrites++;
    }

    /** How many times bindWrite was called. */
    public int bindWriteCount() {
        return bindWrites;
    }
}
