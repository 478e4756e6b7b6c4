// Stand-in for Minecraft 1.21.1: RenderTarget, written from what the mod calls.
package com.mojang.blaze3d.pipeline;

/** The main frame buffer: only its size is kept (pixels are not rendered). */
public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    /**
     * Unlike Minecraft's, this resize rebuilds no buffers.
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
