// Stand-in for Minecraft 1.21.1: RenderSystem, written from what the mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

/** The render state the mod sets; it is only kept (nothing is drawn on a GPU). */
public class RenderSystem {
    private static boolean blend;
    private static boolean depthTest = true;
    private static boolean depthMask = true;
    private static boolean cull = true;
    private static final int[] blendFunc = new int[4];
    private static ShaderInstance shader;
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static final int[] shaderTextures = new int[12];
    private static final Matrix4f projectionMatrix = new Matrix4f();
    private static final Matrix4f modelViewMatrix = new Matrix4f();

    static {
        defaultBlendFunc();
    }

    /**
     * Here any thread may set state and nothing reaches GL; Minecraft's RenderSystem asserts the
     * render thread and passes each change on to GlStateManager.
     */
    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static void enableDepthTest() { depthTest = true; }

    public static void disableDepthTest() { depthTest = false; }

    public static void depthMask(boolean write) { depthMask = write; }

    public static void enableCull() { cull = true; }

    public static void disableCull() { cull = false; }

    public static void blendFunc(int src, int dst) { blendFuncSeparate(src, dst, src, dst); }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
        blendFunc(src.value, dst.value);
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        blendFuncSeparate(srcRgb.value, dstRgb.value, srcAlpha.value, dstAlpha.value);
    }

    private static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        blendFunc[0] = srcRgb; blendFunc[1] = dstRgb; blendFunc[2] = srcAlpha; blendFunc[3] = dstAlpha;
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

    public static ShaderInstance getShader() { return shader; }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    /**
     * A copy, unlike Minecraft, which hands back its own array, so writing to the result changes
     * nothing here.
     */
    public static float[] getShaderColor() { return shaderColor.clone(); }

    public static void setShaderTexture(int unit, int textureId) { shaderTextures[unit] = textureId; }

    public static int getShaderTexture(int unit) { return shaderTextures[unit]; }

    /**
     * Minecraft's takes a vertex sorting as well; only the matrix is kept here.
     */
    public static void setProjectionMatrix(Matrix4f matrix) { projectionMatrix.set(matrix); }

    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public static void setModelViewMatrix(Matrix4f matrix) { modelViewMatrix.set(matrix); }

    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    public static boolean isBlendEnabled() { return blend; }

    public static boolean isDepthTestEnabled() { return depthTest; }

    public static boolean isDepthMaskEnabled() { return depthMask; }

    public static boolean isCullEnabled() { return cull; }

    /** srcRgb, dstRgb, srcAlpha, dstAlpha as GL constants. */
    public static int[] getBlendFunc() { return blendFunc.clone(); }
}
