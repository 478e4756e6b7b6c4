// Stand-in for Minecraft 1.21.1: DeltaTracker, written from what the mod calls.
package net.minecraft.client;

/** How far the current frame is between two game ticks (0..1). */
public class DeltaTracker {
    private float partialTick;

    public DeltaTracker(float partialTick) { this.partialTick = partialTick; }

    /**
     * Ignores runsNormally, whereas Minecraft returns the paused value when it is false.
     */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }

    public void setPartialTick(float partialTick) { this.partialTick = partialTick; }
}
