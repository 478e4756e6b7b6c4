/*
 * Draws a gravity field as a flat disc of radius 6 in the entity's horizontal plane, coloured by
 * the shader held in ModShaderManager.gravityShader. render turns on blending and turns off depth
 * writes and face culling. It then passes the shader a Radius and a GameTime in seconds and emits
 * a 64-segment triangle fan whose UVs map the disc into the unit square, and finally restores the
 * changed state.
 */
package by.FenriVex.pud.client.renderer;

import by.FenriVex.pud.client.ModShaderManager;
import by.FenriVex.pud.entity.GravityFieldEntity;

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
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class GravityFieldRenderer extends EntityRenderer<GravityFieldEntity> {

    public GravityFieldRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation getTextureLocation(GravityFieldEntity entity) {
        return null;
    }

    @Override
    public void render(GravityFieldEntity entity, float entityYaw, float partialTicks,
                       PoseStack pose, MultiBufferSource buffer, int packedLight) {

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false); // Не пишем в буфер глубины

        // Отключаем отсечение граней, чтобы шейдер было видно и сверху, и снизу.
        RenderSystem.disableCull();

        ShaderInstance shader = ModShaderManager.gravityShader;
        RenderSystem.setShader(() -> shader);
        // If the shader is not loaded, the blend, depth and cull state changed above is restored
        // before returning, so later entities render normally.
        if (shader == null) {
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            return;
        }

        float radius = 6.0f;
        // Game time in seconds at 20 ticks per second, with partialTicks giving smooth motion
        // between ticks; for example, game time 100 with a partial tick of 0.5 gives 5.025.
        float gameTime = (entity.level().getGameTime() + partialTicks) / 20.0f;

        // Uniforms are looked up by name and null-checked, so a shader that does not declare one
        // still draws.
        Uniform radiusUniform = shader.getUniform("Radius");
        if (radiusUniform != null) radiusUniform.set(radius);

        Uniform timeUniform = shader.getUniform("GameTime");
        if (timeUniform != null) timeUniform.set(gameTime);

        shader.apply();

        Matrix4f matrix4f = pose.last().pose();
        Tesselator tesselator = Tesselator.getInstance();
        BufferBuilder bufferbuilder = tesselator.begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_TEX);

        // The fan centre sits at the entity origin with UV (0.5, 0.5).
        bufferbuilder.addVertex(matrix4f, 0.0f, 0.0f, 0.0f).setUv(0.5f, 0.5f);

        // i runs from 0 to 64 inclusive, giving 65 rim vertices whose last repeats the first to
        // close the disc; the UVs trace a circle of radius 0.5 centred in the texture square.
        for (int i = 0; i <= 64; i++) {
            double angle = 2 * Math.PI * i / 64.0;
            float x = (float) (radius * Math.cos(angle));
            float z = (float) (radius * Math.sin(angle));
            float u = 0.5f + 0.5f * (float) Math.cos(angle);
            float v = 0.5f + 0.5f * (float) Math.sin(angle);
            bufferbuilder.addVertex(matrix4f, x, 0.0f, z).setUv(u, v);
        }

        // The fan always has 66 vertices here, so buildOrThrow has data to build.
        BufferUploader.drawWithShader(bufferbuilder.buildOrThrow());

        // Включаем все обратно, чтобы не сломать рендер для следующих сущностей в очереди
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }
}
