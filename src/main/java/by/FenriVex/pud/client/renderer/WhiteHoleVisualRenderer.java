/*
 * Draws a screen-space lens effect for living white hole entities within 64 blocks of the player,
 * while the entity renderer itself draws nothing. A client event handler runs once per frame at
 * the after-particles stage and copies the framebuffer into a shared GL texture, which is
 * reallocated when the size changes and deleted when no entity is near. It then switches to
 * additive blending with depth writes and culling off, and draws one camera-facing quad per entity
 * with the white hole shader sampling that copy. Afterwards it restores culling, depth writes and
 * blending.
 */
package by.FenriVex.pud.client.renderer;

import by.FenriVex.pud.client.ModShaderManager;
import by.FenriVex.pud.entity.WhiteHoleEntity;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * 渲染白洞的视觉效果 – 完整的屏幕空间透镜着色器。
 * 复制屏幕纹理到自定义纹理，然后使用扭曲着色器渲染四边形。
 * 实体渲染器本身不绘制任何内容。
 */
public class WhiteHoleVisualRenderer extends EntityRenderer<WhiteHoleEntity> {

    // 屏幕纹理缓存（共享）
    private static int copyTexture = -1;
    /**
     * Size of the texture currently allocated, compared each frame against the render target;
     * copyTexture is -1 while no texture exists.
     */
    private static int copyW, copyH;

    public WhiteHoleVisualRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation getTextureLocation(WhiteHoleEntity entity) {
        return null;
    }

    @Override
    public void render(WhiteHoleEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 空 – 全部在RenderLevelStageEvent中完成
    }

    /**
     * Half the side length of the quad, in blocks, at a scale factor of 1.
     */
    private static final float BASE_VISUAL_RADIUS = 12.0f;

    @EventBusSubscriber(modid = "pu_dragon", value = Dist.CLIENT)
    public static class EventHandler {
        @SubscribeEvent
        public static void onRenderLevel(RenderLevelStageEvent event) {
            // The event fires for every stage, so all but one per frame are ignored.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.player == null) return;
            // Skipped until the shader has been loaded, because the loop below calls it without a
            // null check.
            if (ModShaderManager.whiteHoleShader == null) return;

            List<WhiteHoleEntity> entities = mc.level.getEntitiesOfClass(WhiteHoleEntity.class,
                    mc.player.getBoundingBox().inflate(64.0), e -> e.isAlive());
            // With no entity nearby the copy texture is freed, and the next frame with an entity
            // allocates a new one.
            if (entities.isEmpty()) {
                if (copyTexture != -1) {
                    GL11.glDeleteTextures(copyTexture);
                    copyTexture = -1;
                }
                return;
            }

            // ---------- 复制屏幕纹理 ----------
            RenderTarget mainRT = mc.getMainRenderTarget();
            int w = mainRT.width, h = mainRT.height;

            // A null data pointer makes glTexImage2D allocate w×h storage without uploading
            // pixels, and linear filtering smooths distorted sampling.
            if (copyTexture == -1 || w != copyW || h != copyH) {
                if (copyTexture != -1) GL11.glDeleteTextures(copyTexture);
                copyTexture = GL11.glGenTextures();
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, copyTexture);
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, w, h, 0,
                        GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
                copyW = w; copyH = h;
            }
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, copyTexture);
            // Copies w×h pixels from the currently bound read framebuffer into the texture,
            // starting at the origin, on every frame.
            GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, w, h);

            // ---------- 设置着色器状态 ----------
            RenderSystem.setShader(() -> ModShaderManager.whiteHoleShader);
            // Texture unit 0 is the one the shader samples for the screen copy.
            RenderSystem.setShaderTexture(0, copyTexture);
            RenderSystem.enableBlend();
            // Source times its alpha is added to the destination, so the quads only brighten what
            // is behind them.
            RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);   // 加法透明度混合
            // Depth writes are off so the transparent quads do not hide geometry drawn later.
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();

            float pt = event.getPartialTick().getGameTimeDeltaPartialTick(true);
            Camera cam = mc.gameRenderer.getMainCamera();
            Vec3 camPos = cam.getPosition();
            // The camera right vector is look × up; it is normalized so that offsets of half along
            // it and along up measure blocks.
            Vector3f camRight = cam.getLookVector().cross(cam.getUpVector(), new Vector3f());
            Vector3f camUp = cam.getUpVector();

            // 右向量由叉积得到，需要归一化
            camRight.normalize();
            float cameraRightX = camRight.x;
            float cameraRightY = camRight.y;
            float cameraRightZ = camRight.z;
            float cameraUpX = camUp.x;
            float cameraUpY = camUp.y;
            float cameraUpZ = camUp.z;

            // Vertices are given relative to the camera position, and this matrix from the event
            // transforms them.
            Matrix4f mat = event.getPoseStack().last().pose();

            float time = (mc.level.getGameTime() + pt) / 20.0f;

            for (WhiteHoleEntity e : entities) {
                float life = (float) e.getLife() / e.getMaxLife();
                // The size grows as life runs down: with life/maxLife at 0.5 and visual scale 1,
                // the factor is 0.9 and half is 10.8 blocks, while a ratio of 1 gives the smallest
                // factor, 0.8.
                float scale = e.getVisualScale() * (0.8f + 0.2f * (1.0f - life));
                float half = BASE_VISUAL_RADIUS * scale;

                Vec3 pos = e.position();
                // Camera-relative offsets keep float precision at large world coordinates.
                float dx = (float)(pos.x - camPos.x);
                float dy = (float)(pos.y - camPos.y);
                float dz = (float)(pos.z - camPos.z);

                // ---------- 手动应用着色器统一值 ----------
                ShaderInstance shader = ModShaderManager.whiteHoleShader;
                // Uniforms are set by hand and applied with shader.apply() for each entity before
                // drawing; the horizon and lens values are fixed constants.
                Uniform uniProj = shader.getUniform("ProjMat");
                if (uniProj != null) uniProj.set(RenderSystem.getProjectionMatrix());
                Uniform uniModelView = shader.getUniform("ModelViewMat");
                if (uniModelView != null) uniModelView.set(RenderSystem.getModelViewMatrix());
                Uniform uniHorizon = shader.getUniform("EventHorizonRatio");
                if (uniHorizon != null) uniHorizon.set(0.45f);
                Uniform uniLens = shader.getUniform("LensStrength");
                if (uniLens != null) uniLens.set(0.06f);
                Uniform uniTime = shader.getUniform("GameTime");
                if (uniTime != null) uniTime.set(time);
                Uniform uniScreen = shader.getUniform("ScreenSize");
                if (uniScreen != null) uniScreen.set(new float[]{w, h});
                shader.apply();

                BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                        DefaultVertexFormat.POSITION_TEX);
                // The corners run bottom-left, top-left, top-right, bottom-right around the entity
                // in the camera plane, so UV (0,0) to (1,1) spans a square of side 2·half that
                // always faces the viewer.
                builder.addVertex(mat, dx - cameraRightX * half - cameraUpX * half, dy - cameraRightY * half - cameraUpY * half, dz - cameraRightZ * half - cameraUpZ * half).setUv(0, 0);
                builder.addVertex(mat, dx - cameraRightX * half + cameraUpX * half, dy - cameraRightY * half + cameraUpY * half, dz - cameraRightZ * half + cameraUpZ * half).setUv(0, 1);
                builder.addVertex(mat, dx + cameraRightX * half + cameraUpX * half, dy + cameraRightY * half + cameraUpY * half, dz + cameraRightZ * half + cameraUpZ * half).setUv(1, 1);
                builder.addVertex(mat, dx + cameraRightX * half - cameraUpX * half, dy + cameraRightY * half - cameraUpY * half, dz + cameraRightZ * half - cameraUpZ * half).setUv(1, 0);
                BufferUploader.drawWithShader(builder.buildOrThrow());
            }

            // Culling, depth writes and blending are restored, but the blend function is left as
            // set above.
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
        }
    }
}
