/*
 * Reports how the client is rendering and builds a chat component that describes it. Iris is
 * detected by reflection on its API class, so the code runs with or without Iris present. Whether
 * Iris is installed is cached once, while shader-pack state is refreshed on a call counter.
 * getRenderModeInfo picks one of three layouts from displayMode, which cycleDisplayMode steps
 * through. The richer layouts add the shader count, the cached pack name, FPS, GPU and heap
 * figures. All state is static and shared by every caller.
 */
package by.FenriVex.pud.client;

import by.FenriVex.pud.Pu_Dragon;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.lwjgl.opengl.GL11;

public class PuDragonIrisDetector {

    /**
     * Null means not yet probed; after the first isIrisInstalled call it holds the cached answer
     * for the rest of the session.
     */
    private static Boolean irisInstalled = null;
    /**
     * Result of the last reflective pack query; null forces a query on the next isShaderPackActive
     * call.
     */
    private static Boolean shaderPackActive = null;
    /**
     * Counts isShaderPackActive calls since the last query, not ticks or elapsed time.
     */
    private static int checkCooldown = 0;
    /**
     * Pack name from the last query, or empty when none was reported or the query failed; read by
     * the normal and detailed layouts.
     */
    private static String cachedPackName = "";

    // Mode display names
    public static final String[] MODE_NAMES = {"简约", "标准", "详细"};

    // 当前显示模式
    private static int displayMode = 1;

    /**
     * Each constant carries an English label, a Chinese label prefixed with a § colour code, and a
     * ChatFormatting colour that is applied again when rendered.
     */
    public enum RenderMode {
        CORE_SHADER("Core Shader", "§b内置着色器", ChatFormatting.AQUA),
        IRIS_SHADERPACK("Iris Shaderpack", "§dIris光影包", ChatFormatting.LIGHT_PURPLE),
        IRIS_INACTIVE("Iris (No Pack)", "§7Iris(无光影)", ChatFormatting.GRAY),
        FALLBACK("Vanilla Fallback", "§7原版回退", ChatFormatting.GRAY);

        public final String enName;
        public final String zhName;
        public final ChatFormatting color;

        RenderMode(String en, String zh, ChatFormatting c) {
            this.enName = en;
            this.zhName = zh;
            this.color = c;
        }

        /**
         * Produces "[" + Chinese label + "]" with white brackets and the label in the mode colour;
         * the compact layout wraps this in a second pair of dark-gray brackets.
         */
        public MutableComponent toComponent() {
            return Component.literal("").append(
                Component.literal("[").withStyle(ChatFormatting.WHITE)
            ).append(
                Component.literal(zhName).withStyle(color)
            ).append(
                Component.literal("]").withStyle(ChatFormatting.WHITE)
            );
        }
    }

    // ==================== 模式管理 ====================

    public static void cycleDisplayMode() {
        // Wraps through the three names: 1 (standard, the default) goes to 2, then 0, then back to
        // 1.
        displayMode = (displayMode + 1) % MODE_NAMES.length;
        Pu_Dragon.LOGGER.info("渲染模式指示器切换至: {} (模式{})", MODE_NAMES[displayMode], displayMode);
    }

    public static int getDisplayMode() {
        return displayMode;
    }

    public static String getDisplayModeName() {
        return MODE_NAMES[displayMode];
    }

    // ==================== Iris 检测 ====================

    public static boolean isIrisInstalled() {
        // Class.forName on the API class is the whole probe, and the answer cannot change during
        // the session, so it is stored.
        if (irisInstalled != null) return irisInstalled;
        try {
            Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            irisInstalled = true;
        } catch (ClassNotFoundException e) {
            irisInstalled = false;
        }
        return irisInstalled;
    }

    public static boolean isShaderPackActive() {
        if (!isIrisInstalled()) return false;
        checkCooldown++;
        // Because checkCooldown is incremented first, a query runs on the first call and then on
        // every 40th call; calls in between return the stored value.
        if (shaderPackActive == null || checkCooldown >= 40) {
            checkCooldown = 0;
            try {
                Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                Object api = apiClass.getMethod("getInstance").invoke(null);
                // getInstance is static, hence invoke(null); the reflective Object result is
                // unboxed to boolean.
                shaderPackActive = (boolean) apiClass.getMethod("isShaderPackInUse").invoke(api);
                Object packName = apiClass.getMethod("getShaderPackName").invoke(api);
                cachedPackName = packName != null ? packName.toString() : "";
            } catch (Exception e) {
                shaderPackActive = false;
                cachedPackName = "";
            }
        }
        return shaderPackActive;
    }

    /**
     * Checks run in priority order: Iris with an active pack gives IRIS_SHADERPACK, Iris without
     * one gives IRIS_INACTIVE, and no Iris gives CORE_SHADER.
     */
    public static RenderMode getCurrentRenderMode() {
        if (isShaderPackActive()) return RenderMode.IRIS_SHADERPACK;
        if (isIrisInstalled()) return RenderMode.IRIS_INACTIVE;
        return RenderMode.CORE_SHADER;
    }

    /**
     * Queried on every call with no caching; returns "—" without Iris, and "?" when the call fails
     * or yields null.
     */
    public static String getIrisVersion() {
        if (!isIrisInstalled()) return "—";
        try {
            Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object api = apiClass.getMethod("getInstance").invoke(null);
            Object ver = apiClass.getMethod("getIrisVersion").invoke(api);
            return ver != null ? ver.toString() : "?";
        } catch (Exception e) {
            return "?";
        }
    }

    /**
     * Counts how many of the eight ModShaderManager shader fields are non-null; the detailed
     * layout shows this as n/8.
     */
    public static int getCoreShaderCount() {
        int c = 0;
        if (ModShaderManager.auraShader != null) c++;
        if (ModShaderManager.beamShader != null) c++;
        if (ModShaderManager.shieldShader != null) c++;
        if (ModShaderManager.shockwaveShader != null) c++;
        if (ModShaderManager.whiteHoleShader != null) c++;
        if (ModShaderManager.magicCircleShader != null) c++;
        if (ModShaderManager.laserShader != null) c++;
        if (ModShaderManager.gravityShader != null) c++;
        return c;
    }

    public static String getMemoryInfo() {
        Runtime rt = Runtime.getRuntime();
        long maxMem = rt.maxMemory();
        long totalMem = rt.totalMemory();
        long freeMem = rt.freeMemory();
        long usedMem = totalMem - freeMem;
        double usedMB = usedMem / (1024.0 * 1024.0);
        double totalMB = totalMem / (1024.0 * 1024.0);
        double maxMB = maxMem / (1024.0 * 1024.0);
        // The percentage is taken against the maximum heap, not the committed heap: 512 MB used
        // with a 2048 MB maximum gives 25%. A non-positive maximum yields 0 instead of a division.
        double pct = maxMem > 0 ? (usedMem * 100.0 / maxMem) : 0;
        ChatFormatting color;
        // Under 50% is green, 50 to under 80% is yellow, and 80% or more is red.
        if (pct < 50) color = ChatFormatting.GREEN;
        else if (pct < 80) color = ChatFormatting.YELLOW;
        else color = ChatFormatting.RED;
        // The ChatFormatting %s prints as its § code, so the used figure takes the chosen colour;
        // the example above gives 512§7/§f2048 MB §7(25%) after that code.
        return String.format("%s%.0f§7/§f%.0f MB §7(%.0f%%)",
            color, usedMB, maxMB, pct);
    }

    public static int getFPS() {
        if (Minecraft.getInstance().fpsString == null) return 0;
        // Takes the first space-separated token of the client's FPS string and strips every
        // non-digit, so a token "60" gives 60.
        String digits = Minecraft.getInstance().fpsString.split(" ")[0].replaceAll("[^0-9]", "");
        // 尚未统计帧率时字符串为空
        return digits.isEmpty() ? 0 : (int) Double.parseDouble(digits);
    }

    public static String getGpuName() {
        try {
            // Reads the renderer string of the current OpenGL context; any exception falls back to
            // "Unknown GPU".
            return GL11.glGetString(GL11.GL_RENDERER);
        } catch (Exception e) {
            return "Unknown GPU";
        }
    }

    // ==================== 信息组件构造 ====================

    public static Component getRenderModeInfo() {
        RenderMode mode = getCurrentRenderMode();
        int shaderCount = getCoreShaderCount();

        // Mode 0 is compact, 2 is detailed, and any other value gets the standard layout.
        switch (displayMode) {
            case 0:  return getCompactInfo(mode);
            case 2:  return getDetailedInfo(mode, shaderCount);
            default: return getNormalInfo(mode, shaderCount);
        }
    }

    private static Component getCompactInfo(RenderMode mode) {
        MutableComponent info = Component.literal("");
        info.append(Component.literal("[").withStyle(ChatFormatting.DARK_GRAY));
        info.append(mode.toComponent());
        info.append(Component.literal("]").withStyle(ChatFormatting.DARK_GRAY));
        return info;
    }

    private static Component getNormalInfo(RenderMode mode, int shaderCount) {
        MutableComponent info = Component.literal("");
        info.append(Component.literal("▸ ").withStyle(ChatFormatting.GRAY));
        info.append(Component.literal("渲染: ").withStyle(ChatFormatting.YELLOW));
        info.append(mode.toComponent());

        // The shader count appears only in core mode, and the pack name only when Iris has an
        // active pack that reported a non-empty name.
        if (mode == RenderMode.CORE_SHADER) {
            info.append(Component.literal(" §7(" + shaderCount + "程序)").withStyle(ChatFormatting.DARK_GRAY));
        } else if (mode == RenderMode.IRIS_SHADERPACK && !cachedPackName.isEmpty()) {
            info.append(Component.literal(" §7[" + cachedPackName + "]").withStyle(ChatFormatting.DARK_GRAY));
        }

        return info;
    }

    private static Component getDetailedInfo(RenderMode mode, int shaderCount) {
        MutableComponent info = Component.literal("");

        // Line 1: 渲染模式
        info.append(Component.literal("▸ ").withStyle(ChatFormatting.GRAY));
        info.append(Component.literal("渲染: ").withStyle(ChatFormatting.YELLOW));
        info.append(mode.toComponent());

        // FPS indicator
        int fps = getFPS();
        // 60 FPS or more is green, 30 to 59 is yellow, and below 30 is red, including the 0 that
        // getFPS returns before a rate is known.
        ChatFormatting fpsColor = fps >= 60 ? ChatFormatting.GREEN : fps >= 30 ? ChatFormatting.YELLOW : ChatFormatting.RED;
        info.append(Component.literal("  " + fps + " FPS").withStyle(fpsColor));

        // Line 2: 引擎详情
        info.append(Component.literal("\n▸ ").withStyle(ChatFormatting.GRAY));
        if (mode == RenderMode.CORE_SHADER) {
            info.append(Component.literal("Core Shaders: ").withStyle(ChatFormatting.AQUA));
            // Green only when all eight shaders are loaded, as counted by getCoreShaderCount.
            info.append(Component.literal(shaderCount + "/8 已加载")
                .withStyle(shaderCount >= 8 ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        } else if (mode == RenderMode.IRIS_SHADERPACK) {
            info.append(Component.literal("Iris: ").withStyle(ChatFormatting.LIGHT_PURPLE));
            info.append(Component.literal(getIrisVersion()).withStyle(ChatFormatting.WHITE));
            if (!cachedPackName.isEmpty()) {
                info.append(Component.literal("  [" + cachedPackName + "]").withStyle(ChatFormatting.DARK_GRAY));
            }
        } else {
            info.append(Component.literal("无光影包激活").withStyle(ChatFormatting.GRAY));
        }

        // Line 3: GPU
        info.append(Component.literal("\n▸ ").withStyle(ChatFormatting.GRAY));
        info.append(Component.literal("GPU: ").withStyle(ChatFormatting.YELLOW));
        String gpuName = getGpuName();
        info.append(Component.literal(gpuName).withStyle(ChatFormatting.WHITE));

        // Line 4: 内存
        info.append(Component.literal("\n▸ ").withStyle(ChatFormatting.GRAY));
        info.append(Component.literal("内存: ").withStyle(ChatFormatting.YELLOW));
        // getMemoryInfo carries its own § colour codes, so no style is applied here.
        info.append(Component.literal(getMemoryInfo()));

        // Line 5: 模式切换提示
        info.append(Component.literal("\n▸ ").withStyle(ChatFormatting.GRAY));
        info.append(Component.literal("模式: ").withStyle(ChatFormatting.YELLOW));
        info.append(Component.literal(MODE_NAMES[displayMode]).withStyle(ChatFormatting.WHITE));
        info.append(Component.literal(" (F6切换)").withStyle(ChatFormatting.DARK_GRAY));

        return info;
    }
}
