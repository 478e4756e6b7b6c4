/*
 * Gives LaserGuidanceEntity a renderer that reports no texture and whose render method is empty,
 * so the entity itself produces no drawing.
 */
package by.FenriVex.pud.client.renderer;

import by.FenriVex.pud.entity.LaserGuidanceEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class LaserGuidanceRenderer extends EntityRenderer<LaserGuidanceEntity> {

    public LaserGuidanceRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(LaserGuidanceEntity entity) {
        return null;
    }

    /**
     * The empty body also skips super.render, so none of the base class's drawing runs for this
     * entity.
     */
    @Override
    public void render(LaserGuidanceEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }
}
