/*
 * Keeps a reference to the running MinecraftServer from start until shutdown begins and exposes it
 * through getCurrentServer. On start it also logs and calls ServerUpdateChecker.checkForUpdate
 * with the server.
 */
package by.FenriVex.pud.handler;

import by.FenriVex.pud.PuLogger;
import by.FenriVex.pud.ServerUpdateChecker;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * 服务端生命周期事件处理器
 * 负责管理服务端启动/关闭时的初始化和清理工作
 */
@EventBusSubscriber(modid = "pu_dragon")
public class ServerLifecycleHandler {

    /**
     * Null before the first start and again once stopping begins, so callers of getCurrentServer
     * must handle null.
     */
    private static MinecraftServer currentServer = null;

    /**
     * 服务端启动完成事件
     * 在此执行初始化任务，如检查更新等
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        currentServer = event.getServer();

        PuLogger.info(PuLogger.CORE, "服务端已启动 → 启动更新检查");

        // 检查更新
        ServerUpdateChecker.checkForUpdate(event.getServer());
    }

    /**
     * 服务端即将关闭事件
     * 在此执行清理任务
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        PuLogger.info(PuLogger.CORE, "服务端正在关闭");

        // Cleared here so lookups made during or after shutdown get null rather than a stopping
        // server.
        currentServer = null;
    }

    /**
     * 获取当前服务器实例
     */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
