// Stand-in for Minecraft 1.21.1: Particle, written from what the mod calls.
package net.minecraft.client.particle;

import java.util.Random;
import net.minecraft.client.multiplayer.ClientLevel;

/** A client-side particle: position, motion, colour, age and lifetime; it ticks until it is removed. */
public abstract class Particle {
    protected final ClientLevel level;
    protected final Random random = new Random();
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected int age;
    /**
     * Always 20 here; the vanilla constructor picks a random lifetime instead.
     */
    protected int lifetime = 20;
    protected float gravity;
    protected float friction = 0.98f;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this(level, x, y, z);
        // The speeds are kept exactly as given; the vanilla constructor adds random spread to them
        // and rescales them.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
    }

    /** One game tick: ages, falls by gravity, moves by its motion and slows by friction. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void move(double dx, double dy, double dz) {
        // Moves straight through blocks and ignores hasPhysics; vanilla collides with the world
        // when physics is on.
        setPos(x + dx, y + dy, z + dz);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public abstract ParticleRenderType getRenderType();

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    protected void setAlpha(float alpha) { this.alpha = alpha; }

    public void setLifetime(int lifetime) { this.lifetime = lifetime; }

    public int getLifetime() { return lifetime; }

    public int getAge() { return age; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }
}
