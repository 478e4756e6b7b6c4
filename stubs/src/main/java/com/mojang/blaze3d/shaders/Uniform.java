// Stand-in for Minecraft 1.21.1: Uniform, written from what the mod calls.
package com.mojang.blaze3d.shaders;

import java.util.Arrays;
import org.joml.Matrix4f;

/** A named shader uniform that keeps the last values set on it. */
public class Uniform {
    private final String name;
    private final String type;
    private float[] floats;
    private int[] ints;

    public Uniform(String name, String type, int count) {
        this.name = name;
        this.type = type;
        this.floats = new float[Math.max(1, count)];
        this.ints = new int[Math.max(1, count)];
    }

    public String getName() { return name; }

    public String getType() { return type; }

    /**
     * Only kept: Minecraft's uniform also marks itself dirty so the value is uploaded on apply.
     */
    public void set(float value) { floats[0] = value; }

    public void set(int value) { ints[0] = value; floats[0] = value; }

    public void set(float[] values) { floats = values.clone(); }

    public void set(Matrix4f matrix) { floats = matrix.get(new float[16]); }

    public float[] getFloats() { return floats.clone(); }

    public int getInt() { return ints[0]; }

    @Override
    public String toString() { return name + "=" + Arrays.toString(floats); }
}
