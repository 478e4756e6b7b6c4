// Stand-in for Minecraft 1.21.1: ParticleRenderType, written from what the mod calls.
package net.minecraft.client.particle;

/** How a particle's quad would be blended. */
public enum ParticleRenderType {
    /**
     * An enum of three constants here; vanilla's ParticleRenderType is an interface with more,
     * such as TERRAIN_SHEET and CUSTOM.
     */
    PARTICLE_SHEET_OPAQUE, PARTICLE_SHEET_TRANSLUCENT, PARTICLE_SHEET_LIT
}
