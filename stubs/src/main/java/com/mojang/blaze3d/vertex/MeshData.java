// Stand-in for Minecraft 1.21.1: MeshData, written from what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** The finished vertices of one BufferBuilder, ready to be drawn once. */
public class MeshData implements AutoCloseable {
    /** One vertex: position already transformed by the pose matrix given to addVertex. */
    public record Vertex(float x, float y, float z, float r, float g, float b, float a, float u, float v) {}

    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<Vertex> vertices;
    private boolean closed;

    public MeshData(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {
        this.mode = mode;
        this.format = format;
        this.vertices = List.copyOf(vertices);
    }

    public VertexFormat.Mode mode() { return mode; }

    public VertexFormat format() { return format; }

    public List<Vertex> vertices() { return vertices; }

    public int vertexCount() { return vertices.size(); }

    public boolean isClosed() { return closed; }

    @Override
    public void close() { closed = true; }
}
