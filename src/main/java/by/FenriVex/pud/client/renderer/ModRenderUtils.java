package by.FenriVex.pud.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * 使用MatrixStack和BufferBuilder绘制带纹理的几何体
 * 支持GLSL着色器
 */
public final class ModRenderUtils {
    // 着色器资源位置
    public static final ResourceLocation AURA_SHADER = ResourceLocation.fromNamespaceAndPath("pu_dragon", "shaders/aura");
    public static final ResourceLocation BEAM_SHADER = ResourceLocation.fromNamespaceAndPath("pu_dragon", "shaders/beam");
    public static final ResourceLocation SHIELD_SHADER = ResourceLocation.fromNamespaceAndPath("pu_dragon", "shaders/shield");
    public static final ResourceLocation SHOCKWAVE_SHADER = ResourceLocation.fromNamespaceAndPath("pu_dragon", "shaders/shockwave");
    public static final ResourceLocation WHITE_HOLE_SHADER = ResourceLocation.fromNamespaceAndPath("pu_dragon", "shaders/white_hole");

    private ModRenderUtils() {}

    // ==================== 通用绘制方法 ====================

    /**
     * 绘制带纹理的圆（平面环）
     * @param poseStack 矩阵栈
     * @param radius 半径
     * @param segments 分段数
     * @param r 红色
     * @param g 绿色
     * @param b 蓝色
     * @param a 透明度
     */
    public static void drawTexturedCircle(PoseStack poseStack, float radius, int segments, float r, float g, float b, float a) {
        // Fewer than three segments cannot close a fan, and a non-positive radius draws nothing,
        // so no buffer is begun or uploaded.
        if (radius <= 0 || segments < 3) return;
        Matrix4f matrix = poseStack.last().pose();
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_TEX_COLOR);
        // 中心顶点
        builder.addVertex(matrix, 0, 0, 0).setUv(0.5f, 0.5f).setColor(r, g, b, a);
        // 圆周顶点
        for (int i = 0; i <= segments; i++) {
            // The loop runs to i == segments inclusive, so the last rim vertex repeats the first
            // and closes the fan. With segments 4 that is the centre plus 5 rim vertices, giving 4
            // triangles.
            double angle = 2.0 * Math.PI * i / segments;
            float x = (float)(radius * Math.cos(angle));
            float z = (float)(radius * Math.sin(angle));
            // UV坐标映射到圆形纹理 (0-1范围)
            float u = 0.5f + 0.5f * (float)Math.cos(angle);
            // UVs follow the unit circle, not the radius, so the texture always fits the disc.
            // Angle 0 maps to (1, 0.5) and the centre to (0.5, 0.5).
            float v = 0.5f + 0.5f * (float)Math.sin(angle);
            builder.addVertex(matrix, x, 0, z).setUv(u, v).setColor(r, g, b, a);
        }
        // This draws with whatever shader RenderSystem currently holds, so callers set it first.
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    /**
     * 绘制带纹理的梁（矩形条带）
     * @param poseStack 矩阵栈
     * @param x1 起点X
     * @param y1 起点Y
     * @param z1 起点Z
     * @param x2 终点X
     * @param y2 终点Y
     * @param z2 终点Z
     * @param width 梁宽度
     * @param r 红色
     * @param g 绿色
     * @param b 蓝色
     * @param a 透明度
     */
    public static void drawTexturedBeam(PoseStack poseStack, float x1, float y1, float z1, float x2, float y2, float z2, float width, float r, float g, float b, float a) {
        Matrix4f matrix = poseStack.last().pose();
        float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        float len = (float)Math.sqrt(dx*dx + dy*dy + dz*dz);
        // A near-zero length has no direction, and the divisions below would blow up.
        if (len < 0.001f) return;
        float ux = dx/len, uy = dy/len, uz = dz/len;
        // 垂直向量（任意选择一个与 (ux,uy,uz) 不平行的向量做叉积）
        float vx = 0, vy = 1, vz = 0; // 尝试使用Y轴
        // When the beam is within about 26 degrees of the Y axis (|uy| > 0.9), a cross product
        // with Y would be nearly zero, so Z is used instead.
        if (Math.abs(uy) > 0.9) { vx = 0; vy = 0; vz = 1; } // 如果方向接近Y轴，用Z轴
        // u × v
        float wx = uy * vz - uz * vy;
        float wy = uz * vx - ux * vz;
        float wz = ux * vy - uy * vx;
        float wlen = (float)Math.sqrt(wx*wx + wy*wy + wz*wz);
        // For a unit direction, the helper chosen above keeps this length at least about 0.44, so
        // this guard only catches degenerate input.
        if (wlen < 0.001f) return;
        wx /= wlen; wy /= wlen; wz /= wlen; // 单位正交向量
        float half = width * 0.5f;
        // Strip order is start-minus, start-plus, end-minus, end-plus, which gives two triangles
        // covering the rectangle. Reordering them would cross the strip. U runs along the beam and
        // V across its width.
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_TEX_COLOR);
        // 四个顶点
        float[][] verts = {
                {x1 - wx*half, y1 - wy*half, z1 - wz*half, 0, 0},
                {x1 + wx*half, y1 + wy*half, z1 + wz*half, 0, 1},
                {x2 - wx*half, y2 - wy*half, z2 - wz*half, 1, 0},
                {x2 + wx*half, y2 + wy*half, z2 + wz*half, 1, 1}
        };
        for (float[] v : verts) {
            builder.addVertex(matrix, v[0], v[1], v[2]).setUv(v[3], v[4]).setColor(r, g, b, a);
        }
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    /**
     * 绘制护盾效果（三重正交平面环）
     * @param poseStack 矩阵栈
     * @param radius 半径
     * @param segments 分段数
     * @param r 红色
     * @param g 绿色
     * @param b 蓝色
     * @param a 透明度
     */
    public static void drawTexturedShield(PoseStack poseStack, float radius, int segments, float r, float g, float b, float a) {
        // 水平环（XZ平面）
        drawTexturedCircle(poseStack, radius, segments, r, g, b, a);
        // 垂直环1（XY平面）
        poseStack.pushPose();
        // A 90 degree turn about X moves the XZ circle into the XY plane. The push and pop keep
        // the rotation from leaking into the next ring or the caller.
        poseStack.mulPose(new Quaternionf().rotationX((float)Math.PI/2));
        drawTexturedCircle(poseStack, radius, segments, r, g, b, a);
        poseStack.popPose();
        // 垂直环2（YZ平面）
        poseStack.pushPose();
        // A 90 degree turn about Z moves the XZ circle into the YZ plane.
        poseStack.mulPose(new Quaternionf().rotationZ((float)Math.PI/2));
        drawTexturedCircle(poseStack, radius, segments, r, g, b, a);
        poseStack.popPose();
    }

    /**
     * 绘制带纹理的光环（多层透明圈）
     * @param poseStack 矩阵栈
     * @param baseRadius 基础半径
     * @param ringsCount 圈数
     * @param segments 每圈分段数
     * @param r 红色
     * @param g 绿色
     * @param b 蓝色
     * @param a 基础透明度
     */
    public static void drawTexturedAura(PoseStack poseStack, float baseRadius, int ringsCount, int segments, float r, float g, float b, float a) {
        for (int i = 0; i < ringsCount; i++) {
            // Ratio runs from 1/n up to 1, so the outermost ring has the full baseRadius. With 5
            // rings the ratios are 0.2, 0.4, 0.6, 0.8 and 1.0. A count of zero or less draws
            // nothing.
            float ratio = (float)(i+1) / ringsCount;
            float radius = baseRadius * ratio;
            // Alpha fades outward. With 5 rings it goes from 0.9a at the innermost ring to 0.5a at
            // the outermost.
            float alpha = a * (1.0f - ratio*0.5f);
            poseStack.pushPose();
            // Rings are stacked by size. With 5 rings the offsets run from -0.15 to +0.25 times
            // baseRadius, so smaller rings sit lower.
            float yOffset = baseRadius * 0.5f * (ratio - 0.5f);
            poseStack.translate(0, yOffset, 0);
            drawTexturedCircle(poseStack, radius, segments, r, g, b, alpha);
            poseStack.popPose();
        }
    }

    // ==================== 辅助方法 ====================

    /**
     * 绘制全屏四边形（用于屏幕空间效果）
     * @param poseStack 矩阵栈
     */
    public static void drawFullscreenQuad(PoseStack poseStack) {
        Matrix4f matrix = poseStack.last().pose();
        // Corners span -1 to 1 and UV (0,0) sits at the (-1,-1) corner. There is no colour
        // attribute, so the bound shader must accept POSITION_TEX.
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        builder.addVertex(matrix, -1, -1, 0).setUv(0, 0);
        builder.addVertex(matrix, -1,  1, 0).setUv(0, 1);
        builder.addVertex(matrix,  1,  1, 0).setUv(1, 1);
        builder.addVertex(matrix,  1, -1, 0).setUv(1, 0);
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }
}
