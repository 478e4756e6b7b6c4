/*
 * Renders a ShieldEntity by passing every render call to the shared renderShield helper, which
 * draws three perpendicular rings with the shield shader.
 */
package by.FenriVex.pud.client.renderer;

import by.FenriVex.pud.entity.ShieldEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class ShieldRenderer extends ShaderEntityRenderer<ShieldEntity> {

    public ShieldRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ShieldEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // entityYaw is ignored, so the shield rings stay aligned to the world axes.
        renderShield(entity, partialTick, poseStack, buffer, packedLight);
    }
}
