/*
 * Renders a laser beam entity as stacked translucent geometry in immediate mode. There are three
 * hexagonal tubes of shrinking radius (an outer halo, a middle layer and a white core), a rotating
 * spiral ribbon along the beam, and flat glow discs at both ends. The endpoints come from the
 * entity and are turned into coordinates relative to its position, because the pose stack is
 * placed at the entity. A frame perpendicular to the beam places every ring vertex. Each layer is
 * begun on the shared Tesselator and must be drawn through drawAndClose before the next begin
 * call, and the blend and depth-write state changed at the start is restored at the end.
 */
package by.FenriVex.pud.client.renderer;

import by.FenriVex.pud.entity.LaserBeamEntity;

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

public class LaserRenderer extends EntityRenderer<LaserBeamEntity> {

    // 颜色定义 (RGB) - 蓝色系
    private static final int CORE_R = 200, CORE_G = 100, CORE_B = 255;   // 核心：亮紫蓝
    private static final int MID_R = 100, MID_G = 180, MID_B = 255;      // 中层：亮蓝
    private static final int OUTER_R = 40, OUTER_G = 60, OUTER_B = 150;  // 外层：深蓝

    public LaserRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation getTextureLocation(LaserBeamEntity entity) {
        // render binds no texture and draws only position-colour vertices, so there is no texture
        // to name.
        return null;
    }

    @Override
    public void render(LaserBeamEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        Vec3 start = entity.getStart();
        Vec3 end = entity.getEnd();

        // Nothing is drawn while either endpoint is unset.
        if (start == null || end == null) return;

        Vec3 pos = entity.position();
        // Subtracting the entity position makes vertices relative to the pose stack origin, which
        // sits at the entity.
        Vec3 localStart = start.subtract(pos);
        Vec3 localEnd = end.subtract(pos);

        Vec3 dir = localEnd.subtract(localStart);
        float len = (float) dir.length();

        // A beam shorter than 0.01 blocks is skipped, since normalizing a near-zero direction
        // would give a degenerate frame.
        if (len < 0.01f) return;

        Vec3 norm = dir.normalize();

        // The helper axis must not be nearly parallel to the beam, or the cross product below
        // would be close to zero. When the absolute dot product with Y is above 0.9 (the beam is
        // within about 25.8 degrees of vertical), X is used instead.
        Vec3 up = Math.abs(norm.dot(new Vec3(0, 1, 0))) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // right = norm × up, then up = right × norm, gives two unit vectors perpendicular to the
        // beam and to each other; ring points are right·cos a + up·sin a.
        Vec3 right = norm.cross(up).normalize();
        up = right.cross(norm).normalize();

        int maxLife = 40;
        int life = entity.tickCount;
        float progress = Math.min(1f, (float) life / maxLife);

        float fadeIn = Math.min(1f, (float) life / 5f);
        // fadeOut only drops below 1 during the last 8 of the 40 ticks: at tick 36 it is 1 - 4/8 =
        // 0.5, and from tick 40 on it is 0. Early on it is above 1 (5 at tick 0), so fadeIn, which
        // reaches 1 at tick 5, decides; for example at tick 2 alpha = 0.4 × 0.9 = 0.36.
        float fadeOut = 1f - Math.min(1f, (float) (life - maxLife + 8) / 8f);
        float alpha = Math.min(fadeIn, fadeOut) * 0.9f;

        Matrix4f matrix = poseStack.last().pose();

        RenderSystem.enableBlend();
        // The colour uses SRC_ALPHA, ONE, which is additive, so overlapping layers brighten each
        // other instead of covering each other.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.enableDepthTest();
        // Depth is tested but not written, so the beam is hidden by solid blocks but its own
        // layers do not block one another.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        int segs = 6;
        // Game ticks plus partialTick, divided by 20 ticks per second, give a time in seconds that
        // moves smoothly between ticks.
        float time = (entity.level().getGameTime() + partialTick) / 20f;

        // ===== 1. 外层蓝色光晕（最大）=====
        float outerR = 0.35f;
        // Each of the 6 quads runs from the ring at the start to the ring at the end, forming a
        // hexagonal tube of radius 0.35.
        BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        for (int i = 0; i < segs; i++) {
            // Segment edge angles are 2π/6, or 60 degrees, apart, and the last segment ends at 2π,
            // which closes the ring.
            float a1 = i * 2f * (float) Math.PI / segs;
            float a2 = (i + 1) * 2f * (float) Math.PI / segs;

            float x1 = (float) (right.x * Math.cos(a1) + up.x * Math.sin(a1)) * outerR;
            float y1 = (float) (right.y * Math.cos(a1) + up.y * Math.sin(a1)) * outerR;
            float z1 = (float) (right.z * Math.cos(a1) + up.z * Math.sin(a1)) * outerR;
            float x2 = (float) (right.x * Math.cos(a2) + up.x * Math.sin(a2)) * outerR;
            float y2 = (float) (right.y * Math.cos(a2) + up.y * Math.sin(a2)) * outerR;
            float z2 = (float) (right.z * Math.cos(a2) + up.z * Math.sin(a2)) * outerR;

            float lsx = (float) localStart.x, lsy = (float) localStart.y, lsz = (float) localStart.z;
            float lex = (float) localEnd.x, ley = (float) localEnd.y, lez = (float) localEnd.z;

            float outAlpha = alpha * 0.15f;
            bb.addVertex(matrix, lsx + x1, lsy + y1, lsz + z1).setColor(OUTER_R / 255f, OUTER_G / 255f, OUTER_B / 255f, outAlpha);
            bb.addVertex(matrix, lsx + x2, lsy + y2, lsz + z2).setColor(OUTER_R / 255f, OUTER_G / 255f, OUTER_B / 255f, outAlpha);
            // The end vertices get 0.3× the alpha, so the halo fades from start to end.
            bb.addVertex(matrix, lex + x2, ley + y2, lez + z2).setColor(OUTER_R / 255f, OUTER_G / 255f, OUTER_B / 255f, outAlpha * 0.3f);
            bb.addVertex(matrix, lex + x1, ley + y1, lez + z1).setColor(OUTER_R / 255f, OUTER_G / 255f, OUTER_B / 255f, outAlpha * 0.3f);
        }
        // The buffer must be drawn before the Tesselator is begun again for the next layer.
        drawAndClose(bb);

        // ===== 2. 中层亮蓝色 =====
        float midR = 0.18f;
        bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        for (int i = 0; i < segs; i++) {
            float a1 = i * 2f * (float) Math.PI / segs;
            float a2 = (i + 1) * 2f * (float) Math.PI / segs;

            float x1 = (float) (right.x * Math.cos(a1) + up.x * Math.sin(a1)) * midR;
            float y1 = (float) (right.y * Math.cos(a1) + up.y * Math.sin(a1)) * midR;
            float z1 = (float) (right.z * Math.cos(a1) + up.z * Math.sin(a1)) * midR;
            float x2 = (float) (right.x * Math.cos(a2) + up.x * Math.sin(a2)) * midR;
            float y2 = (float) (right.y * Math.cos(a2) + up.y * Math.sin(a2)) * midR;
            float z2 = (float) (right.z * Math.cos(a2) + up.z * Math.sin(a2)) * midR;

            float lsx = (float) localStart.x, lsy = (float) localStart.y, lsz = (float) localStart.z;
            float lex = (float) localEnd.x, ley = (float) localEnd.y, lez = (float) localEnd.z;

            float midAlpha = alpha * 0.4f;
            bb.addVertex(matrix, lsx + x1, lsy + y1, lsz + z1).setColor(MID_R / 255f, MID_G / 255f, MID_B / 255f, midAlpha);
            bb.addVertex(matrix, lsx + x2, lsy + y2, lsz + z2).setColor(MID_R / 255f, MID_G / 255f, MID_B / 255f, midAlpha);
            // The middle layer fades less along the beam, to half its starting alpha.
            bb.addVertex(matrix, lex + x2, ley + y2, lez + z2).setColor(MID_R / 255f, MID_G / 255f, MID_B / 255f, midAlpha * 0.5f);
            bb.addVertex(matrix, lex + x1, ley + y1, lez + z1).setColor(MID_R / 255f, MID_G / 255f, MID_B / 255f, midAlpha * 0.5f);
        }
        drawAndClose(bb);

        // ===== 3. 核心白色 =====
        float coreR = 0.06f;
        bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        for (int i = 0; i < segs; i++) {
            float a1 = i * 2f * (float) Math.PI / segs;
            float a2 = (i + 1) * 2f * (float) Math.PI / segs;

            float x1 = (float) (right.x * Math.cos(a1) + up.x * Math.sin(a1)) * coreR;
            float y1 = (float) (right.y * Math.cos(a1) + up.y * Math.sin(a1)) * coreR;
            float z1 = (float) (right.z * Math.cos(a1) + up.z * Math.sin(a1)) * coreR;
            float x2 = (float) (right.x * Math.cos(a2) + up.x * Math.sin(a2)) * coreR;
            float y2 = (float) (right.y * Math.cos(a2) + up.y * Math.sin(a2)) * coreR;
            float z2 = (float) (right.z * Math.cos(a2) + up.z * Math.sin(a2)) * coreR;

            float lsx = (float) localStart.x, lsy = (float) localStart.y, lsz = (float) localStart.z;
            float lex = (float) localEnd.x, ley = (float) localEnd.y, lez = (float) localEnd.z;

            // At full strength the core alpha is 0.9 × 0.9 = 0.81, the brightest of the three
            // tubes, and it keeps 0.6× of that at the end.
            float coreAlpha = alpha * 0.9f;
            bb.addVertex(matrix, lsx + x1, lsy + y1, lsz + z1).setColor(1f, 1f, 1f, coreAlpha);
            bb.addVertex(matrix, lsx + x2, lsy + y2, lsz + z2).setColor(1f, 1f, 1f, coreAlpha);
            bb.addVertex(matrix, lex + x2, ley + y2, lez + z2).setColor(1f, 1f, 1f, coreAlpha * 0.6f);
            bb.addVertex(matrix, lex + x1, ley + y1, lez + z1).setColor(1f, 1f, 1f, coreAlpha * 0.6f);
        }
        drawAndClose(bb);

        // ===== 4. 能量螺旋（蓝色旋转）=====
        float spiralR = 0.25f;
        int spiralSegs = 12;
        // In the strip, each step adds an inner and an outer vertex, and consecutive pairs form
        // one ribbon segment.
        bb = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);

        // The inclusive bound gives 13 vertex pairs, with h running from 0 to len so that the
        // ribbon reaches both ends.
        for (int i = 0; i <= spiralSegs; i++) {
            float h = len * i / spiralSegs;
            // The angle advances 4π over the length, which is two full turns, and the whole spiral
            // turns by 3 radians per second.
            float ang = i * 4f * (float) Math.PI / spiralSegs + time * 3f;
            // The width factor grows from 0.04 at the start to 0.08 at the end, putting the outer
            // edge at radius 0.26 to 0.27.
            float sw = 0.04f + i / (float) spiralSegs * 0.04f;

            float sx = (float) (right.x * Math.cos(ang) + up.x * Math.sin(ang)) * spiralR;
            float sy = (float) (right.y * Math.cos(ang) + up.y * Math.sin(ang)) * spiralR;
            float sz = (float) (right.z * Math.cos(ang) + up.z * Math.sin(ang)) * spiralR;

            float px = (float) (localStart.x + norm.x * h);
            float py = (float) (localStart.y + norm.y * h);
            float pz = (float) (localStart.z + norm.z * h);

            // The alpha pulses between 0 and 0.7 × alpha as sin(ang + time) varies along the
            // ribbon and over time.
            float spiralAlpha = alpha * 0.7f * (0.5f + 0.5f * (float) Math.sin(ang + time));

            // The colour blends from the core colour at the start to the middle colour at the end;
            // halfway, at i = 6, it is (150, 140, 255).
            int colR = (int) (CORE_R + (MID_R - CORE_R) * (i / (float) spiralSegs));
            int colG = (int) (CORE_G + (MID_G - CORE_G) * (i / (float) spiralSegs));
            int colB = (int) (CORE_B + (MID_B - CORE_B) * (i / (float) spiralSegs));

            bb.addVertex(matrix, px + sx, py + sy, pz + sz).setColor(colR / 255f, colG / 255f, colB / 255f, spiralAlpha);
            // The outer edge uses half the colour and 0.3× the alpha, so the ribbon fades outward.
            bb.addVertex(matrix, px + sx * (1 + sw), py + sy * (1 + sw), pz + sz * (1 + sw)).setColor(colR / 255f * 0.5f, colG / 255f * 0.5f, colB / 255f * 0.5f, spiralAlpha * 0.3f);
        }
        drawAndClose(bb);

        // ===== 5. 起点/终点爆炸光球 =====
        float glowAlpha = alpha * 0.5f;

        // The fan has a centre vertex and then 9 rim points, with the last equal to the first to
        // close the disc. The discs lie in the horizontal X-Z plane whatever the beam direction,
        // with radius 0.2 at the start and 0.25 at the end.
        bb = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        float lsx = (float) localStart.x, lsy = (float) localStart.y, lsz = (float) localStart.z;
        bb.addVertex(matrix, lsx, lsy, lsz).setColor(1f, 1f, 1f, glowAlpha);
        for (int i = 0; i <= 8; i++) {
            double a = 2 * Math.PI * i / 8;
            float gx = (float) Math.cos(a) * 0.2f;
            float gz = (float) Math.sin(a) * 0.2f;
            bb.addVertex(matrix, lsx + gx, lsy, lsz + gz).setColor(CORE_R / 255f, CORE_G / 255f, CORE_B / 255f, glowAlpha * 0.5f);
        }
        drawAndClose(bb);

        bb = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        float lex = (float) localEnd.x, ley = (float) localEnd.y, lez = (float) localEnd.z;
        bb.addVertex(matrix, lex, ley, lez).setColor(1f, 1f, 1f, glowAlpha);
        for (int i = 0; i <= 8; i++) {
            double a = 2 * Math.PI * i / 8;
            float gx = (float) Math.cos(a) * 0.25f;
            float gz = (float) Math.sin(a) * 0.25f;
            bb.addVertex(matrix, lex + gx, ley, lez + gz).setColor(CORE_R / 255f, CORE_G / 255f, CORE_B / 255f, glowAlpha * 0.6f);
        }
        drawAndClose(bb);

        // Depth writes and the default blend are restored so that later rendering is not affected.
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * build returns null when no vertices were added, and then nothing is drawn. Otherwise the
     * mesh is drawn with the current shader and closed in finally, so it is released even if the
     * draw throws.
     */
    private static void drawAndClose(BufferBuilder bb) {
        MeshData data = bb.build();
        if (data != null) {
            try {
                BufferUploader.drawWithShader(data);
            } finally {
                data.close();
            }
        }
    }
}
