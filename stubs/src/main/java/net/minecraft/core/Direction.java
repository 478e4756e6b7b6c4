// Stand-in for Minecraft 1.21.1: Direction, written from what the mod calls.
package net.minecraft.core;

public enum Direction {
    /**
     * Only DOWN exists here, while Minecraft has all six.
     */
    DOWN(0, -1, 0);

    private final int sx, sy, sz;

    Direction(int sx, int sy, int sz) { this.sx = sx; this.sy = sy; this.sz = sz; }

    public int getStepX() { return sx; }
    public int getStepY() { return sy; }
    public int getStepZ() { return sz; }
}
