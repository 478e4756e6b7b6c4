/*
 * Builds the server's /pud command tree when the command registration event fires. It adds five
 * branches under the same pud literal through separate register calls, and the Brigadier
 * dispatcher merges them into one node. The version and check radiation branches are open to every
 * source, while log, update and config require permission level 2. Executors read from or push
 * changes to the logger, the update checker, the config sync payload and the radiation manager.
 * They answer through the source's sendSuccess and return 1, except for an unknown log subsystem,
 * which returns 0.
 */
package by.FenriVex.pud.command;

import by.FenriVex.pud.PuLogger;
import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.ServerUpdateChecker;
import by.FenriVex.pud.config.ModConfig;
import by.FenriVex.pud.network.ConfigSyncPayload;
import by.FenriVex.pud.radiation.RadiationManager;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Marker;

/**
 * Subscribed by mod id so the static register method is attached to the event bus automatically,
 * with no instance ever created.
 */
@EventBusSubscriber(modid = "pu_dragon")
public class ModCommandsEnhanced {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Every branch below goes onto this one dispatcher, and because each starts with the same
        // pud literal, later calls add children to the existing node instead of replacing it.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // ===== 版本信息 =====
        dispatcher.register(Commands.literal("pud")
                .then(Commands.literal("version")
                        .executes(c -> {
                            CommandSourceStack src = c.getSource();
                            src.sendSuccess(() -> Component.literal("§6=== 钚龙版本信息 ==="), false);
                            src.sendSuccess(() -> Component.literal("§7模组版本: §e" + Pu_Dragon.getVersion()), false);
                            src.sendSuccess(() -> Component.literal("§7作者: §eSampleAuthor"), false);
                            src.sendSuccess(() -> Component.literal("§7更新状态:"), false);

                            // Sources without a server yield null here, in which case the server
                            // update line is left out and the command still returns 1.
                            if (c.getSource().getServer() != null) {
                                String srvStatus = ServerUpdateChecker.getStatusText();
                                src.sendSuccess(() -> Component.literal("  §7服务端: " + srvStatus), false);
                            }
                            return 1;
                        })));

        // ===== 日志管理 =====
        dispatcher.register(Commands.literal("pud")
                .then(Commands.literal("log").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("list").executes(c -> {
                            c.getSource().sendSuccess(() -> Component.literal("§6=== 日志级别 ==="), false);
                            c.getSource().sendSuccess(() -> Component.literal(PuLogger.getAllLevels()), false);
                            return 1;
                        }))
                        .then(Commands.literal("set")
                                .then(Commands.argument("subsystem", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // These names are only offered as completions; any
                                            // single word is accepted and is then checked against
                                            // the same names in the switch below.
                                            String[] subs = {"CORE", "CONFIG", "NETWORK", "FLIGHT", "OVERLOAD",
                                                    "RADIATION", "SKILL", "EFFECT", "COMMAND", "UPDATE", "COMBAT", "CLIENT"};
                                            for (String sub : subs) builder.suggest(sub);
                                            return builder.buildFuture();
                                        })
                                        .then(Commands.argument("level", IntegerArgumentType.integer(0, 4))
                                                .executes(c -> {
                                                    // Upper-casing with Locale.ROOT lets input such as
                                                    // core or Core match CORE the same way under every
                                                    // default locale.
                                                    String sub = StringArgumentType.getString(c, "subsystem").toUpperCase(Locale.ROOT);
                                                    int level = IntegerArgumentType.getInteger(c, "level");
                                                    Marker marker = switch (sub) {
                                                        case "CORE" -> PuLogger.CORE;
                                                        case "CONFIG" -> PuLogger.CONFIG;
                                                        case "NETWORK" -> PuLogger.NETWORK;
                                                        case "FLIGHT" -> PuLogger.FLIGHT;
                                                        case "OVERLOAD" -> PuLogger.OVERLOAD;
                                                        case "RADIATION" -> PuLogger.RADIATION;
                                                        case "SKILL" -> PuLogger.SKILL;
                                                        case "EFFECT" -> PuLogger.EFFECT;
                                                        case "COMMAND" -> PuLogger.COMMAND;
                                                        case "UPDATE" -> PuLogger.UPDATE;
                                                        case "COMBAT" -> PuLogger.COMBAT;
                                                        case "CLIENT" -> PuLogger.CLIENT;
                                                        // An unmatched word maps to null, which is the
                                                        // signal for the unknown-subsystem reply below.
                                                        default -> null;
                                                    };
                                                    // Unknown names are reported in red text through
                                                    // sendSuccess and return 0, leaving every level
                                                    // unchanged.
                                                    if (marker == null) {
                                                        c.getSource().sendSuccess(() -> Component.literal("§c未知子系统: " + sub), false);
                                                        return 0;
                                                    }
                                                    PuLogger.setLevel(marker, level);
                                                    // Passing true lets the server also relay this
                                                    // change to other operators and its log, unlike the
                                                    // read-only replies that pass false; for example,
                                                    // level 2 on FLIGHT prints the name stored at
                                                    // LEVEL_NAMES[2].
                                                    c.getSource().sendSuccess(() -> Component.literal("§a" + sub + " §r日志级别已设为 §e" + PuLogger.LEVEL_NAMES[level]), true);
                                                    return 1;
                                                }))))
                        .then(Commands.literal("reset").executes(c -> {
                            // Takes no argument and resets all subsystems in one call, discarding
                            // every level set earlier with set.
                            PuLogger.resetAllLevels();
                            c.getSource().sendSuccess(() -> Component.literal("§a所有日志级别已重置为默认"), true);
                            return 1;
                        }))));

        // ===== 更新检查 =====
        dispatcher.register(Commands.literal("pud")
                .then(Commands.literal("update").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("check")
                                .executes(c -> {
                                    // With no server the check is skipped and nothing is replied,
                                    // yet 1 is still returned; the reply carries no result, which
                                    // update status reads from the checker afterwards.
                                    if (c.getSource().getServer() != null) {
                                        ServerUpdateChecker.forceCheck(c.getSource().getServer());
                                        c.getSource().sendSuccess(() -> Component.literal("§e⏳ 正在检查更新..."), true);
                                    }
                                    return 1;
                                }))
                        .then(Commands.literal("status")
                                .executes(c -> {
                                    String status = ServerUpdateChecker.getStatusText();
                                    String latest = ServerUpdateChecker.getLatestVersion();
                                    c.getSource().sendSuccess(() -> Component.literal("§6=== 服务端更新状态 ==="), false);
                                    c.getSource().sendSuccess(() -> Component.literal("  §7当前版本: §e" + Pu_Dragon.getVersion()), false);
                                    // An empty latest version shows a placeholder meaning unknown;
                                    // otherwise it is prefixed with v, so 1.4.2 prints as v1.4.2.
                                    c.getSource().sendSuccess(() -> Component.literal("  §7最新版本: §e" + (latest.isEmpty() ? "未知" : "v" + latest)), false);
                                    c.getSource().sendSuccess(() -> Component.literal("  §7状态: " + status), false);
                                    c.getSource().sendSuccess(() -> Component.literal("  §7注意: 服务端需手动更新JAR文件"), false);
                                    return 1;
                                }))));

        // ===== 配置广播 =====
        dispatcher.register(Commands.literal("pud")
                .then(Commands.literal("config").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("sync")
                                .executes(c -> {
                                    // Any exception while building the payload from the current
                                    // config or sending it is caught here, reported in red and
                                    // logged under the CONFIG marker; the command returns 1 in
                                    // both cases.
                                    try {
                                        ConfigSyncPayload payload = ConfigSyncPayload.fromCurrent();
                                        // Sends to the players connected at this moment, so
                                        // clients that join later are not reached by this call.
                                        PacketDistributor.sendToAllPlayers(payload);
                                        c.getSource().sendSuccess(() -> Component.literal("§a✔ 配置已广播到所有客户端"), true);
                                    } catch (Exception ex) {
                                        c.getSource().sendSuccess(() -> Component.literal("§c配置广播失败，请查看服务端日志"), true);
                                        PuLogger.error(PuLogger.CONFIG, "配置同步广播失败", ex);
                                    }
                                    return 1;
                                }))
                        .then(Commands.literal("save")
                                .executes(c -> {
                                    // Save failures take the same path as sync failures: a red
                                    // reply, an error logged under CONFIG and a return of 1.
                                    try {
                                        ModConfig.saveServerConfig();
                                        c.getSource().sendSuccess(() -> Component.literal("§a✔ 服务端配置已保存并同步"), true);
                                    } catch (Exception ex) {
                                        c.getSource().sendSuccess(() -> Component.literal("§c保存失败，请查看服务端日志了解详情"), true);
                                        PuLogger.error(PuLogger.CONFIG, "服务端配置保存失败", ex);
                                    }
                                    return 1;
                                }))));

        // ===== 辐射检查 =====
        dispatcher.register(Commands.literal("pud")
                .then(Commands.literal("check")
                        .then(Commands.literal("radiation")
                                .executes(c -> {
                                    // getPlayer is null for non-player sources such as the server
                                    // console, so they get no reply while the command still
                                    // returns 1.
                                    if (c.getSource().getPlayer() != null) {
                                        int rad = RadiationManager.getRadiationLevel(c.getSource().getPlayer());
                                        // The value is shown against a fixed scale of 100, so 37
                                        // prints as 37 / 100.
                                        c.getSource().sendSuccess(() -> Component.literal("§6当前辐射值: §e" + rad + " / 100"), false);
                                    }
                                    return 1;
                                }))));
    }
}
