// Stand-in for Minecraft 1.21.1: ClipContext, written from what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another; which blocks stop it is given by Block, fluids by Fluid. */
public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Block getBlock() { return block; }

    /**
     * There are fewer modes than in the game, which also has OUTLINE, VISUAL and
     * FALLDAMAGE_RESETTING.
     */
    public enum Block {
        /** Blocks with a collision shape stop the ray. */
        COLLIDER
    }
    public enum Fluid {
        NONE
    }
}
