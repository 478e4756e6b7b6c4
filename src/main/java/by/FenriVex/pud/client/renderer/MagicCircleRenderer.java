/*
 * Draws a magic-circle entity as one flat square, 2 × radius on a side, whose look comes entirely
 * from a custom shader. The shader is read from ModShaderManager, and its uniforms are filled
 * before apply. The entity supplies the radius, colour, alpha, pattern and rotation speed, and the
 * renderer adds the projection and model-view matrices and a time value. The quad carries only
 * positions and 0 to 1 texture coordinates for the shader to work from. Blending, depth writes and
 * culling are changed only for the draw and switched back afterwards.
 */
package by.FenriVex.pud.client.renderer;

import by.FenriVex.pud.client.ModShaderManager;
import by.FenriVex.pud.entity.MagicCircleEntity;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class MagicCircleRenderer extends ShaderEntityRenderer<MagicCircleEntity> {

    public MagicCircleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(MagicCircleEntity entity) {
        return null;
    }

    @Override
    public void render(MagicCircleEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        float alpha = entity.getAlpha();
        // An entity with alpha of 0.01 or less is skipped before any GL state is touched.
        if (alpha <= 0.01f) return;

        // Without its shader nothing is drawn, so the GL state is left as it was.
        ShaderInstance shader = ModShaderManager.magicCircleShader;
        if (shader == null) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false);
        // Culling is off so that the flat quad can be seen from both sides.
        RenderSystem.disableCull();
        RenderSystem.setShader(() -> ModShaderManager.magicCircleShader);

        Uniform uniProj = shader.getUniform("ProjMat");
        // A uniform the shader does not declare comes back null and is simply skipped, so each one
        // is optional.
        if (uniProj != null) uniProj.set(RenderSystem.getProjectionMatrix());

        Uniform uniModelView = shader.getUniform("ModelViewMat");
        if (uniModelView != null) uniModelView.set(RenderSystem.getModelViewMatrix());

        Uniform uniRadius = shader.getUniform("Radius");
        if (uniRadius != null) uniRadius.set(entity.getRadius());

        Uniform uniColor = shader.getUniform("Color");
        if (uniColor != null) {
            uniColor.set(new float[]{
                    entity.getRed(),
                    entity.getGreen(),
                    entity.getBlue(),
                    alpha
            });
        }

        // With rotation speed 1 this grows by 0.02 per tick, which is 0.4 per second.
        float rot = (entity.level().getGameTime() + partialTick) * 0.02f * entity.getRotationSpeed();
        Uniform uniRotation = shader.getUniform("Rotation");
        if (uniRotation != null) uniRotation.set(rot);

        Uniform uniPattern = shader.getUniform("Pattern");
        if (uniPattern != null) uniPattern.set(entity.getPatternType());

        // 传递时间给着色器
        float time = (entity.level().getGameTime() + partialTick) / 20f;
        Uniform uniTime = shader.getUniform("GameTime");
        if (uniTime != null) uniTime.set(time);

        // apply must follow the uniform sets so that the shader uses the values for this entity.
        shader.apply();

        poseStack.pushPose();

        float radius = entity.getRadius();
        BufferBuilder builder = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);

        // The square lies in the local X-Y plane at z = 0, from -radius to radius; with radius 2
        // it is 4 × 4 blocks, and its corners map to the UV corners 0 to 1.
        builder.addVertex(poseStack.last().pose(), -radius, -radius, 0.0F).setUv(0.0F, 0.0F);
        builder.addVertex(poseStack.last().pose(), -radius, radius, 0.0F).setUv(0.0F, 1.0F);
        builder.addVertex(poseStack.last().pose(), radius, radius, 0.0F).setUv(1.0F, 1.0F);
        builder.addVertex(poseStack.last().pose(), radius, -radius, 0.0F).setUv(1.0F, 0.0F);

        // buildOrThrow would fail on an empty buffer, but four vertices are always added above.
        BufferUploader.drawWithShader(builder.buildOrThrow());

        poseStack.popPose();

        // The blend function set earlier is already the default, so disabling blend is enough to
        // restore it.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }
}
