/*
 * Renders a ShockwaveEntity by passing each render call unchanged to the inherited renderRing of
 * ShaderEntityRenderer. Only entityYaw is dropped; the partial tick, pose stack, buffers and light
 * are all forwarded.
 */
package by.FenriVex.pud.client.renderer;

import by.FenriVex.pud.entity.ShockwaveEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Draws the expanding flat ring through the shared ring path; the radius comes from the entity,
 * which grows it on the server.
 */
public class ShockwaveRenderer extends ShaderEntityRenderer<ShockwaveEntity> {

    public ShockwaveRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ShockwaveEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 冲击波圆环
        renderRing(entity, partialTick, poseStack, buffer, packedLight);
    }
}
