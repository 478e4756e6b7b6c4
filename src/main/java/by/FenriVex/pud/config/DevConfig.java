/*
 * Holds compile-time switches for developer debug features, where each feature flag is meant to be
 * read through isFeatureEnabled so the master ENABLED switch can veto it.
 */
package by.FenriVex.pud.config;

/**
 * 开发者调试模式配置。通过修改此文件中的常量来启用/禁用调试功能。
 * <p>
 * 所有调试功能默认禁用。要启用特定调试模式，
 * 确保主 ENABLED 开关为开启，然后将相应的标志设置为 true。
 */
public final class DevConfig {

    // 主调试模式开关 – 关闭时所有调试功能均被禁用
    public static final boolean ENABLED = false;

    // 效果测试命令
    public static final boolean EFFECT_TEST_COMMANDS = false;

    // 过载调试命令
    public static final boolean OVERLOAD_DEBUG_COMMANDS = false;

    // 粒子测试命令
    public static final boolean PARTICLE_TEST_COMMANDS = false;

    // 技能调试命令
    public static final boolean SKILL_DEBUG_COMMANDS = false;

    // 辐射管理命令
    public static final boolean RADIATION_MANAGEMENT_COMMANDS = false;

    // 详细调试信息命令
    public static final boolean DEBUG_INFO_COMMAND = false;

    // 启用来自各种子系统的详细日志
    public static final boolean VERBOSE_LOGGING = false;

    // 启用源码检查器命令
    public static final boolean SOURCE_INSPECT_ENABLED = false;

    // 返回主开发者模式开关的状态
    public static boolean isDevMode() {
        return ENABLED;
    }

    // 仅当主开发者模式开关与指定标志均开启时返回 true
    public static boolean isFeatureEnabled(boolean featureFlag) {
        // With ENABLED false this is false for any flag; passing SKILL_DEBUG_COMMANDS returns true
        // only when both constants are true.
        return ENABLED && featureFlag;
    }

    /**
     * Blocks instantiation, since only static members are used.
     */
    private DevConfig() {}
}
