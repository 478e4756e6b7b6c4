/*
 * Renders an AuraEntity by passing each render call to renderAura, inherited from
 * ShaderEntityRenderer, with partial tick, pose stack, buffer and light; the entity yaw is not
 * passed on.
 */
package by.FenriVex.pud.client.renderer;

import by.FenriVex.pud.entity.AuraEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class AuraRenderer extends ShaderEntityRenderer<AuraEntity> {

    public AuraRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void render(AuraEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        renderAura(entity, partialTick, poseStack, buffer, packedLight);
    }

}
