// Stand-in for Minecraft 1.21.1: EntityRenderer, written from what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Draws one kind of entity each frame; the base class draws nothing itself. */
public abstract class EntityRenderer<T extends Entity> {
    /** Entities farther than this from the camera are not rendered. */
    private static final double RENDER_DISTANCE = 64.0;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
    }

    public boolean shouldRender(T entity, double camX, double camY, double camZ) {
        Vec3 p = entity.position();
        double dx = p.x - camX, dy = p.y - camY, dz = p.z - camZ;
        // A fixed 64-block sphere; vanilla asks the entity for its own render distance and also
        // tests the view frustum.
        return dx * dx + dy * dy + dz * dz < RENDER_DISTANCE * RENDER_DISTANCE;
    }
}
