// Stand-in for Minecraft 1.21.1: VertexFormat, written from what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** A named list of vertex elements ("Position", "Color", "UV0"). */
public class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, List<String> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    public List<String> getElementNames() { return elements; }

    public boolean contains(String element) { return elements.contains(element); }

    @Override
    public String toString() { return name; }

    public enum Mode {
        /**
         * Minecraft's Mode also has lines, triangles and other modes.
         */
        QUADS, TRIANGLE_STRIP, TRIANGLE_FAN
    }
}
