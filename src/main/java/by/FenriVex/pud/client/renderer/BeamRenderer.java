/*
 * Renders a BeamEntity by passing every render call straight to the inherited renderBeam of
 * ShaderEntityRenderer, along with the partial tick, pose stack, buffers and packed light.
 */
package by.FenriVex.pud.client.renderer;

import by.FenriVex.pud.entity.BeamEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Draws the strip between the beam's synced start and end through the shared beam path.
 * entityYaw is unused, since the endpoints alone set the direction.
 */
public class BeamRenderer extends ShaderEntityRenderer<BeamEntity> {

    public BeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(BeamEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        renderBeam(entity, partialTick, poseStack, buffer, packedLight);
    }
}
