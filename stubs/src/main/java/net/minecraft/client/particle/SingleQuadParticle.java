// Stand-in for Minecraft 1.21.1: SingleQuadParticle, written from what the mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** A particle drawn as one camera-facing square of side quadSize. */
public abstract class SingleQuadParticle extends Particle {
    /**
     * Fixed at 0.1 here; vanilla randomises it between 0.1 and 0.2.
     */
    protected float quadSize = 0.1f;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    public float getQuadSize(float partialTick) { return quadSize; }

    public Particle scale(float factor) {
        quadSize *= factor;
        return this;
    }
}
