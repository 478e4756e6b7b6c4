// Stand-in for Minecraft 1.21.1: BufferBuilder, written from what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Collects vertices (position, colour, uv) for one mesh; build() hands them over as MeshData. */
public class BufferBuilder {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<MeshData.Vertex> done = new ArrayList<>();
    private boolean building = true;
    private boolean open;
    private float x, y, z, r = 1, g = 1, b = 1, a = 1, u, v;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    public BufferBuilder addVertex(Matrix4f pose, float px, float py, float pz) {
        if (!building) throw new IllegalStateException("Not building!");
        endVertex();
        Vector3f p = pose.transformPosition(px, py, pz, new Vector3f());
        x = p.x; y = p.y; z = p.z;
        // Colour falls back to white and uv to zero when unset, and the format is never checked;
        // Minecraft's BufferBuilder instead throws when an element of its format is left unset.
        r = g = b = a = 1; u = v = 0;
        open = true;
        return this;
    }

    public BufferBuilder setColor(float red, float green, float blue, float alpha) {
        r = red; g = green; b = blue; a = alpha;
        return this;
    }

    public BufferBuilder setUv(float u, float v) {
        this.u = u; this.v = v;
        return this;
    }

    private void endVertex() {
        if (open) done.add(new MeshData.Vertex(x, y, z, r, g, b, a, u, v));
        open = false;
    }

    /** The mesh, or null when no vertex was added. The builder cannot be used afterwards. */
    public MeshData build() {
        if (!building) throw new IllegalStateException("Not building!");
        endVertex();
        building = false;
        return done.isEmpty() ? null : new MeshData(mode, format, done);
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
