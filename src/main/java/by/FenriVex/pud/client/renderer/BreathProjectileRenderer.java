/*
 * Draws a breath beam between the entity's start and end points as stacked translucent layers:
 * three nested eight-sided tubes (outer, mid and a white core), a spinning three-turn spiral
 * ribbon, and a flat glow disc at the far end. render first builds a frame of two unit vectors
 * perpendicular to the beam. It then computes one fade alpha from the entity's life ticks and sets
 * additive-style blending with depth writes off. Each layer is drawn as its own tessellator batch
 * through drawAndClose, and the finally block restores depth writes and blending even if a layer
 * throws.
 */
package by.FenriVex.pud.client.renderer;

import by.FenriVex.pud.entity.BreathProjectileEntity;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class BreathProjectileRenderer extends EntityRenderer<BreathProjectileEntity> {

    /**
     * Colours are 0–255 RGB and are divided by 255 at each vertex; this core colour is only the
     * spiral's starting colour.
     */
    private static final int CORE_R = 100, CORE_G = 255, CORE_B = 80;
    /**
     * Used by the middle tube, as the spiral's end colour and for the head disc rim.
     */
    private static final int MID_R = 80, MID_G = 220, MID_B = 60;
    /**
     * Outer tube colour, drawn with the lowest alpha of all layers.
     */
    private static final int OUTER_R = 30, OUTER_G = 120, OUTER_B = 20;

    public BreathProjectileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation getTextureLocation(BreathProjectileEntity entity) {
        // No texture is bound; every layer uses the position-colour shader.
        return null;
    }

    @Override
    public void render(BreathProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Vec3 start = entity.getStart();
        Vec3 end = entity.getEnd();

        // Without both endpoints there is no beam to draw.
        if (start == null || end == null) return;

        Vec3 entityPos = entity.position();

        // Endpoints are made relative to the entity position, because the pose matrix is already
        // placed at the entity's origin.
        Vec3 localStart = start.subtract(entityPos);
        Vec3 localEnd = end.subtract(entityPos);

        Vec3 direction = localEnd.subtract(localStart);
        float length = (float) direction.length();
        // A near-zero direction cannot be normalized into a usable axis, and such a beam would be
        // invisible anyway.
        if (length < 0.01f) return;

        Vec3 normalizedDir = direction.normalize();

        Vec3 upVector = new Vec3(0, 1, 0);
        // When the beam is within about 26 degrees of vertical (|cos| above 0.9), crossing it with
        // world up would give a nearly zero vector, so world X is used as the reference instead.
        if (Math.abs(normalizedDir.dot(upVector)) > 0.9) upVector = new Vec3(1, 0, 0);

        // right and up are unit vectors perpendicular to the beam and to each other; every ring
        // point below is cos·right + sin·up scaled by a radius.
        Vec3 right = normalizedDir.cross(upVector).normalize();
        Vec3 up = right.cross(normalizedDir).normalize();

        int tickCount = entity.getLifeTicks();
        // The fade uses this fixed 60-tick life rather than a value read from the entity.
        int maxTicks = 60;

        float fadeInDuration = 6.0f;
        float fadeOutDuration = 10.0f;

        float growthAlpha = Math.max(0f, Math.min(1f, (float) tickCount / fadeInDuration));
        // growthAlpha ramps from 0 to 1 over ticks 0–6; earlyFade stays 1 until tick 50, then
        // drops linearly to 0 at tick 60.
        float earlyFade = 1.0f - Math.max(0f, Math.min(1f, (float) (tickCount - maxTicks + (int) fadeOutDuration) / fadeOutDuration));

        // Example: tick 3 gives min(0.5, 1)·0.85 = 0.425; tick 55 gives min(1, 0.5)·0.85 = 0.425;
        // tick 60 and later gives 0.
        float alpha = Math.min(growthAlpha, earlyFade) * 0.85f;

        Matrix4f mat = poseStack.last().pose();

        RenderSystem.enableBlend();
        // Colour is added on top of what is behind, weighted by source alpha, so overlapping
        // layers brighten into a glow; the alpha channel blends normally.
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
        );
        RenderSystem.enableDepthTest();
        // Depth testing stays on so terrain still hides the beam, while depth writes are off so
        // the translucent layers do not hide one another.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        int segments = 8;
        float radius = 0.6f;
        // Wall-clock seconds wrapped at 1000 keep the float small enough to stay precise; this
        // drives the spiral's spin and shimmer and is not tied to game ticks.
        float time = (float) (System.currentTimeMillis() / 1000.0D % 1000);

        try {
            Tesselator tesselator = Tesselator.getInstance();

            {
                // Outer tube, radius 0.6: each of the 8 segments is a quad from the start ring to
                // the end ring. With alpha 0.85, the start edge gets 0.102 and the end edge 0.041,
                // so the tube fades along its length.
                BufferBuilder b = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
                for (int i = 0; i < segments; i++) {
                    float a1 = i * (float) Math.PI * 2 / segments;
                    float a2 = (i + 1) * (float) Math.PI * 2 / segments;
                    float x1 = (float) (right.x * Math.cos(a1) * radius + up.x * Math.sin(a1) * radius);
                    float y1 = (float) (right.y * Math.cos(a1) * radius + up.y * Math.sin(a1) * radius);
                    float z1 = (float) (right.z * Math.cos(a1) * radius + up.z * Math.sin(a1) * radius);
                    float x2 = (float) (right.x * Math.cos(a2) * radius + up.x * Math.sin(a2) * radius);
                    float y2 = (float) (right.y * Math.cos(a2) * radius + up.y * Math.sin(a2) * radius);
                    float z2 = (float) (right.z * Math.cos(a2) * radius + up.z * Math.sin(a2) * radius);
                    float sx = (float) localStart.x, sy = (float) localStart.y, sz = (float) localStart.z;
                    float ex = (float) localEnd.x, ey = (float) localEnd.y, ez = (float) localEnd.z;
                    float oa = alpha * 0.12f;
                    b.addVertex(mat, sx + x1, sy + y1, sz + z1).setColor(OUTER_R / 255f, OUTER_G / 255f, OUTER_B / 255f, oa);
                    b.addVertex(mat, sx + x2, sy + y2, sz + z2).setColor(OUTER_R / 255f, OUTER_G / 255f, OUTER_B / 255f, oa);
                    b.addVertex(mat, ex + x2, ey + y2, ez + z2).setColor(OUTER_R / 255f, OUTER_G / 255f, OUTER_B / 255f, oa * 0.4f);
                    b.addVertex(mat, ex + x1, ey + y1, ez + z1).setColor(OUTER_R / 255f, OUTER_G / 255f, OUTER_B / 255f, oa * 0.4f);
                }
                drawAndClose(b);
            }

            {
                // Mid tube at half the outer radius (0.3), with alpha 0.35·alpha at the start and
                // 60% of that at the end.
                float midRadius = radius * 0.5f;
                BufferBuilder b = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
                for (int i = 0; i < segments; i++) {
                    float a1 = i * (float) Math.PI * 2 / segments;
                    float a2 = (i + 1) * (float) Math.PI * 2 / segments;
                    float x1 = (float) (right.x * Math.cos(a1) * midRadius + up.x * Math.sin(a1) * midRadius);
                    float y1 = (float) (right.y * Math.cos(a1) * midRadius + up.y * Math.sin(a1) * midRadius);
                    float z1 = (float) (right.z * Math.cos(a1) * midRadius + up.z * Math.sin(a1) * midRadius);
                    float x2 = (float) (right.x * Math.cos(a2) * midRadius + up.x * Math.sin(a2) * midRadius);
                    float y2 = (float) (right.y * Math.cos(a2) * midRadius + up.y * Math.sin(a2) * midRadius);
                    float z2 = (float) (right.z * Math.cos(a2) * midRadius + up.z * Math.sin(a2) * midRadius);
                    float sx = (float) localStart.x, sy = (float) localStart.y, sz = (float) localStart.z;
                    float ex = (float) localEnd.x, ey = (float) localEnd.y, ez = (float) localEnd.z;
                    float ma = alpha * 0.35f;
                    b.addVertex(mat, sx + x1, sy + y1, sz + z1).setColor(MID_R / 255f, MID_G / 255f, MID_B / 255f, ma);
                    b.addVertex(mat, sx + x2, sy + y2, sz + z2).setColor(MID_R / 255f, MID_G / 255f, MID_B / 255f, ma);
                    b.addVertex(mat, ex + x2, ey + y2, ez + z2).setColor(MID_R / 255f, MID_G / 255f, MID_B / 255f, ma * 0.6f);
                    b.addVertex(mat, ex + x1, ey + y1, ez + z1).setColor(MID_R / 255f, MID_G / 255f, MID_B / 255f, ma * 0.6f);
                }
                drawAndClose(b);
            }

            {
                // Thin white core with radius 0.08, the most opaque layer (0.9·alpha), fading to
                // 70% at the end.
                float coreRadius = 0.08f;
                BufferBuilder b = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
                for (int i = 0; i < segments; i++) {
                    float a1 = i * (float) Math.PI * 2 / segments;
                    float a2 = (i + 1) * (float) Math.PI * 2 / segments;
                    float x1 = (float) (right.x * Math.cos(a1) * coreRadius + up.x * Math.sin(a1) * coreRadius);
                    float y1 = (float) (right.y * Math.cos(a1) * coreRadius + up.y * Math.sin(a1) * coreRadius);
                    float z1 = (float) (right.z * Math.cos(a1) * coreRadius + up.z * Math.sin(a1) * coreRadius);
                    float x2 = (float) (right.x * Math.cos(a2) * coreRadius + up.x * Math.sin(a2) * coreRadius);
                    float y2 = (float) (right.y * Math.cos(a2) * coreRadius + up.y * Math.sin(a2) * coreRadius);
                    float z2 = (float) (right.z * Math.cos(a2) * coreRadius + up.z * Math.sin(a2) * coreRadius);
                    float sx = (float) localStart.x, sy = (float) localStart.y, sz = (float) localStart.z;
                    float ex = (float) localEnd.x, ey = (float) localEnd.y, ez = (float) localEnd.z;
                    float ca = alpha * 0.9f;
                    float cr = 1.0f, cg = 1.0f, cb = 1.0f;
                    b.addVertex(mat, sx + x1, sy + y1, sz + z1).setColor(cr, cg, cb, ca);
                    b.addVertex(mat, sx + x2, sy + y2, sz + z2).setColor(cr, cg, cb, ca);
                    b.addVertex(mat, ex + x2, ey + y2, ez + z2).setColor(cr, cg, cb, ca * 0.7f);
                    b.addVertex(mat, ex + x1, ey + y1, ez + z1).setColor(cr, cg, cb, ca * 0.7f);
                }
                drawAndClose(b);
            }

            {
                float spiralRadius = 0.4f;
                int spiralSegs = 16;
                // Spiral ribbon: a triangle strip of 17 vertex pairs spaced evenly from start to
                // end.
                BufferBuilder b = tesselator.begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
                for (int i = 0; i <= spiralSegs; i++) {
                    float t = (float) i / spiralSegs;
                    float tVal = length * i / spiralSegs;
                    // The angle advances 6π over 16 steps, which gives three full turns along the
                    // beam; time·4 spins the whole spiral at 4 radians per second.
                    float angle = i * 6.0f * (float) Math.PI / spiralSegs + time * 4;
                    // The ribbon widens from 3% to 8% of the radius toward the end, i.e. from
                    // 0.012 to 0.032 units.
                    float thickness = 0.03f + t * 0.05f;
                    float x = (float) (right.x * Math.cos(angle) * spiralRadius + up.x * Math.sin(angle) * spiralRadius);
                    float y = (float) (right.y * Math.cos(angle) * spiralRadius + up.y * Math.sin(angle) * spiralRadius);
                    float z = (float) (right.z * Math.cos(angle) * spiralRadius + up.z * Math.sin(angle) * spiralRadius);
                    float px = (float) (localStart.x + normalizedDir.x * tVal);
                    float py = (float) (localStart.y + normalizedDir.y * tVal);
                    float pz = (float) (localStart.z + normalizedDir.z * tVal);
                    // The shimmer keeps the alpha between 0 and 0.6·alpha, varying with both
                    // position and time.
                    float sa = alpha * 0.6f * (0.5f + 0.5f * (float) Math.sin(angle + time));
                    // Linear blend from the core colour to the mid colour; at t = 0.5, R = 90, G =
                    // 237 (237.5 truncated) and B = 70.
                    int colorR = (int) (CORE_R + (MID_R - CORE_R) * t);
                    int colorG = (int) (CORE_G + (MID_G - CORE_G) * t);
                    int colorB = (int) (CORE_B + (MID_B - CORE_B) * t);
                    b.addVertex(mat, px + x, py + y, pz + z).setColor(colorR / 255f, colorG / 255f, colorB / 255f, sa);
                    // The outer edge of each pair is at half brightness and 30% alpha, which
                    // softens the ribbon's edge.
                    b.addVertex(mat, px + x * (1 + thickness), py + y * (1 + thickness), pz + z * (1 + thickness))
                            .setColor(colorR / 255f * 0.5f, colorG / 255f * 0.5f, colorB / 255f * 0.5f, sa * 0.3f);
                }
                drawAndClose(b);
            }

            {
                float headRadius = 0.35f;
                // Head glow: a fan with a white centre at the end point and a mid-coloured rim.
                BufferBuilder b = tesselator.begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
                float ex = (float) localEnd.x, ey = (float) localEnd.y, ez = (float) localEnd.z;
                float ha = alpha * 0.6f;
                b.addVertex(mat, ex, ey, ez).setColor(1.0f, 1.0f, 1.0f, ha);
                // Nine rim vertices, so the last repeats the first angle and closes the disc.
                for (int i = 0; i <= 8; i++) {
                    double a = i * Math.PI * 2 / 8;
                    float hx = (float) (Math.cos(a) * headRadius);
                    float hz = (float) (Math.sin(a) * headRadius);
                    // The disc lies flat in the XZ plane at the end point and is not turned to
                    // face along the beam.
                    b.addVertex(mat, ex + hx, ey, ez + hz).setColor(MID_R / 255f, MID_G / 255f, MID_B / 255f, ha * 0.5f);
                }
                drawAndClose(b);
            }
        } finally {
            // Restores depth writes and the default blend; depth testing is left enabled.
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    private static void drawAndClose(BufferBuilder bufferBuilder) {
        // build returns null when no vertices were added, and then nothing is drawn.
        MeshData meshData = bufferBuilder.build();
        if (meshData != null) {
            try {
                BufferUploader.drawWithShader(meshData);
            } finally {
                // Closing in finally frees the mesh data even if the draw throws.
                meshData.close();
            }
        }
    }
}
