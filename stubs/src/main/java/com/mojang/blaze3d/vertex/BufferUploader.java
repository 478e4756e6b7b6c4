// Stand-in for Minecraft 1.21.1: BufferUploader, written from what the mod calls.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.renderer.ShaderInstance;

/** Records every mesh drawn, with the shader and blend state it was drawn with. */
public class BufferUploader {
    public record Draw(MeshData mesh, ShaderInstance shader, boolean blend, int[] blendFunc, float[] shaderColor) {}

    private static final int KEEP = 4096;
    private static final Deque<Draw> recent = new ArrayDeque<>();
    private static long drawCount;

    /**
     * Records the draw with the current RenderSystem state and closes the mesh; Minecraft's
     * BufferUploader uploads and draws it.
     */
    public static void drawWithShader(MeshData mesh) {
        if (mesh.isClosed()) throw new IllegalStateException("MeshData was already drawn or closed");
        synchronized (recent) {
            if (recent.size() == KEEP) recent.removeFirst();
            recent.addLast(new Draw(mesh, RenderSystem.getShader(), RenderSystem.isBlendEnabled(),
                    RenderSystem.getBlendFunc(), RenderSystem.getShaderColor()));
            drawCount++;
        }
        mesh.close();
    }

    /** The most recent draws (up to 4096), oldest first. */
    public static List<Draw> recentDraws() {
        synchronized (recent) { return new ArrayList<>(recent); }
    }

    public static long drawCount() {
        synchronized (recent) { return drawCount; }
    }

    public static void clearRecent() {
        synchronized (recent) { recent.clear(); }
    }
}
