/*
 * Base class for entity renderers that draw flat effect geometry with one of the mod's shaders;
 * subclasses call one of the protected helpers from their own render method. Each helper skips
 * nearly invisible entities, turns on blending with the default function, selects a shader from
 * ModShaderManager, writes the GameTime uniform through setShaderUniform, hands the geometry to
 * ModRenderUtils and turns blending off again. setShaderUniform reads whichever shader
 * RenderSystem currently holds, so it must run after RenderSystem.setShader or the time goes to
 * the previous shader.
 */
package by.FenriVex.pud.client.renderer;

import by.FenriVex.pud.client.ModShaderManager;
import by.FenriVex.pud.entity.BeamEntity;
import by.FenriVex.pud.entity.ShaderEntity;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * 通过shader进行渲染的实体渲染器基类
 */
public abstract class ShaderEntityRenderer<T extends ShaderEntity> extends EntityRenderer<T> {
    public ShaderEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return null;
    }

    protected void renderRing(T entity, float partialTick, PoseStack poseStack,
                              MultiBufferSource buffer, int packedLight) {
        float alpha = entity.getAlpha();
        // An alpha of 0.01 or less returns before any render state changes, so nothing needs
        // restoring.
        if (alpha <= 0.01f) return;

        // 启用混合
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(() -> ModShaderManager.shockwaveShader);

        // 设置时间 uniform 如果有的话
        float time = (entity.level().getGameTime() + partialTick) / 20.0f;
        setShaderUniform("GameTime", time);

        // 绘制圆环
        ModRenderUtils.drawTexturedCircle(poseStack, entity.getRadius(), 64,
                entity.getRed(), entity.getGreen(), entity.getBlue(), alpha);

        RenderSystem.disableBlend();
    }

    protected void renderBeam(T entity, float partialTick, PoseStack poseStack,
                              MultiBufferSource buffer, int packedLight) {
        // Entities that are not a BeamEntity draw nothing, because only BeamEntity supplies start
        // and end points.
        if (!(entity instanceof BeamEntity beam)) return;

        float alpha = beam.getAlpha();
        if (alpha <= 0.01f) return;

        Vec3 start = beam.getStart();
        Vec3 end = beam.getEnd();
        if (start == null || end == null) return;

        // 转换到实体相对坐标
        Vec3 pos = entity.position();
        // The pose stack is already positioned at the entity, so the world-space endpoints are
        // made relative to the entity position; a start at (10,64,5) on an entity at (10,64,0)
        // becomes (0,0,5).
        Vec3 localStart = start.subtract(pos);
        Vec3 localEnd = end.subtract(pos);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(() -> ModShaderManager.beamShader);

        float time = (entity.level().getGameTime() + partialTick) / 20.0f;
        setShaderUniform("GameTime", time);

        ModRenderUtils.drawTexturedBeam(poseStack,
                (float)localStart.x, (float)localStart.y, (float)localStart.z,
                (float)localEnd.x, (float)localEnd.y, (float)localEnd.z,
                0.3f, // 宽度
                beam.getRed(), beam.getGreen(), beam.getBlue(), alpha);

        RenderSystem.disableBlend();
    }

    protected void renderAura(T entity, float partialTick, PoseStack poseStack,
                              MultiBufferSource buffer, int packedLight) {
        float alpha = entity.getAlpha();
        if (alpha <= 0.01f) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(() -> ModShaderManager.auraShader);

        float time = (entity.level().getGameTime() + partialTick) / 20.0f;
        setShaderUniform("GameTime", time);

        // 使用多层透明圈
        ModRenderUtils.drawTexturedAura(poseStack, entity.getRadius(), 5, 64,
                entity.getRed(), entity.getGreen(), entity.getBlue(), alpha);

        RenderSystem.disableBlend();
    }

    protected void renderShield(T entity, float partialTick, PoseStack poseStack,
                                MultiBufferSource buffer, int packedLight) {
        float alpha = entity.getAlpha();
        if (alpha <= 0.01f) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(() -> ModShaderManager.shieldShader);

        float time = (entity.level().getGameTime() + partialTick) / 20.0f;
        setShaderUniform("GameTime", time);

        ModRenderUtils.drawTexturedShield(poseStack, entity.getRadius(), 64,
                entity.getRed(), entity.getGreen(), entity.getBlue(), alpha);

        RenderSystem.disableBlend();
    }
    /**
     * Silently does nothing when no shader is set or the shader has no uniform of that name, so
     * shaders without GameTime still draw.
     */
    private void setShaderUniform(String name, float value) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader != null) {
            Uniform uni = shader.getUniform(name);
            if (uni != null) uni.set(value);
        }
    }
}
