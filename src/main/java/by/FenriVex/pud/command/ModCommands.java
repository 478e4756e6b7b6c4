/*
 * Builds the whole /pud command tree when NeoForge asks for commands and implements every
 * subcommand as a static helper. Each helper reads its arguments from the CommandContext, acts on
 * the executing or targeted player, and answers with chat lines. Public branches report dragon
 * status, radiation and advancement progress. Op-level branches edit config fields in memory,
 * teleport between dimensions, give items, toggle abilities and trigger a blast. Developer
 * branches exist only when the matching DevConfig feature is on at registration. Entity tests go
 * through spawn...At helpers that configure an entity and add it to the level, while non-entity
 * effects go to the client as ModNetwork particle triggers.
 */
package by.FenriVex.pud.command;

import by.FenriVex.pud.PlutoniumDragonEvents;
import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.config.DevConfig;
import by.FenriVex.pud.config.ModConfig;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.entity.AuraEntity;
import by.FenriVex.pud.entity.BeamEntity;
import by.FenriVex.pud.entity.GravityFieldEntity;
import by.FenriVex.pud.entity.LaserBeamEntity;
import by.FenriVex.pud.entity.MagicCircleEntity;
import by.FenriVex.pud.entity.ModEntities;
import by.FenriVex.pud.entity.ShieldEntity;
import by.FenriVex.pud.entity.ShockwaveEntity;
import by.FenriVex.pud.entity.WhiteHoleEntity;
import by.FenriVex.pud.handler.NuclearBlastHandler;
import by.FenriVex.pud.handler.OverloadStackManager;
import by.FenriVex.pud.handler.PuDragonAchievementHandler;
import by.FenriVex.pud.handler.SkillEffectHandler;
import by.FenriVex.pud.network.ModNetwork;
import by.FenriVex.pud.radiation.RadiationManager;
import by.FenriVex.pud.radiation.RadiationWorldData;
import by.FenriVex.pud.registry.ModDimensions;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.registry.attachments.FlightData;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(
        modid = "pu_dragon"
)
public class ModCommands {

    /**
     * RegisterCommandsEvent fires each time the server builds its command dispatcher. The tree is
     * therefore rebuilt from scratch on each build, and every DevConfig check below is read again
     * only at that moment.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // ItemArgument needs the build context so that item ids typed into /pud give resolve
        // against the registries of the running server.
        CommandBuildContext buildContext = event.getBuildContext();

        // Every executes lambda in this tree returns 1 whatever its helper returns, so Brigadier
        // counts each run as one success. Helpers that call getPlayerOrException throw
        // CommandSyntaxException when the source is not a player, such as the console, and
        // Brigadier reports that as a command error.
        var pud = Commands.literal("pud")
                .then(Commands.literal("help")
                        .executes(c -> {
                            help(c);
                            return 1;
                        }))
                .then(Commands.literal("stats")
                        .executes(c -> {
                            stats(c);
                            return 1;
                        }))
                .then(Commands.literal("info")
                        .executes(c -> {
                            info(c);
                            return 1;
                        }))
                .then(Commands.literal("achievements")
                        .executes(c -> {
                            achievements(c);
                            return 1;
                        }))
                .then(Commands.literal("progress")
                        .executes(c -> {
                            progress(c);
                            return 1;
                        }))
                .then(Commands.literal("reload")
                        .requires(s -> s.hasPermission(2))
                        .executes(c -> {
                            reload(c);
                            return 1;
                        }))
                .then(Commands.literal("config")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.literal("list").executes(c -> {
                            listCfg(c);
                            return 1;
                        }))
                        .then(Commands.argument("k", StringArgumentType.word()).executes(c -> {
                            getCfg(c);
                            return 1;
                        }).then(Commands.argument("v", StringArgumentType.greedyString()).executes(c -> {
                            setCfg(c);
                            return 1;
                        }))))
                .then(Commands.literal("teleport")
                        .requires(s -> s.hasPermission(2))
                        .executes(c -> {
                            tpRad(c);
                            return 1;
                        })
                        .then(Commands.literal("overworld").executes(c -> {
                            tpOver(c);
                            return 1;
                        })))
                .then(Commands.literal("give")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.argument("t", EntityArgument.player())
                                .then(Commands.argument("i", ItemArgument.item(buildContext)).executes(c -> {
                                    give(c);
                                    return 1;
                                }))))
                .then(Commands.literal("toggle")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.argument("a", StringArgumentType.word()).executes(c -> {
                            toggle(c);
                            return 1;
                        })))
                .then(Commands.literal("nuke")
                        .requires(s -> s.hasPermission(2))
                        .executes(c -> {
                            // The blast is triggered at the executing player, so running this from
                            // the console fails at getPlayerOrException before anything happens.
                            NuclearBlastHandler.triggerNuclearBlast(c.getSource().getPlayerOrException());
                            // A translatable key resolves on each receiver's client. Passing true
                            // also sends the feedback to other operators and the server log, as
                            // vanilla command feedback does.
                            c.getSource().sendSuccess(() -> Component.translatable("command.pud.nuke.success"), true);
                            return 1;
                        }))
                .then(Commands.literal("radiation")
                        .then(Commands.literal("check")
                                .executes(c -> {
                                    radiationCheck(c);
                                    return 1;
                                })
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(c -> {
                                            radiationCheckOther(c);
                                            return 1;
                                        }))))
                .then(DevConfig.isFeatureEnabled(DevConfig.DEBUG_INFO_COMMAND) ?
                        Commands.literal("debug")
                                .requires(s -> s.hasPermission(2))
                                .executes(c -> {
                                    debug(c);
                                    return 1;
                                })
                        :
                        Commands.literal("debug")
                                .requires(s -> false)
                                .executes(c -> 1))
                .then(DevConfig.isFeatureEnabled(DevConfig.EFFECT_TEST_COMMANDS) ?
                        Commands.literal("test")
                                .requires(s -> s.hasPermission(2))
                                .then(Commands.literal("list").executes(c -> {
                                    testList(c);
                                    return 1;
                                }))
                                .then(Commands.literal("all").executes(c -> {
                                    testAll(c);
                                    return 1;
                                }))
                                .then(Commands.literal("magic_circle").executes(c -> {
                                    spawnMagicCircle(c, 0, 0.2f, 0.8f, 1.0f, 0.8f);
                                    return 1;
                                }).then(Commands.argument("pattern", IntegerArgumentType.integer(0, 2)).executes(c -> {
                                    spawnMagicCircle(c, IntegerArgumentType.getInteger(c, "pattern"), 0.2f, 0.8f, 1.0f, 0.8f);
                                    return 1;
                                })))
                                .then(Commands.literal("aura").executes(c -> {
                                    spawnAura(c, 0.0f, 1.0f, 0.3f, 0.6f);
                                    return 1;
                                }))
                                .then(Commands.literal("shield").executes(c -> {
                                    spawnShield(c);
                                    return 1;
                                }))
                                .then(Commands.literal("shockwave").executes(c -> {
                                    spawnShockwave(c);
                                    return 1;
                                }))
                                .then(Commands.literal("beam").executes(c -> {
                                    spawnBeam(c, 0.2f, 1.0f, 0.1f, 0.9f);
                                    return 1;
                                }))
                                .then(Commands.literal("white_hole").executes(c -> {
                                    spawnWhiteHole(c);
                                    return 1;
                                }))
                                .then(Commands.literal("gravity_field").executes(c -> {
                                    spawnGravityField(c);
                                    return 1;
                                }))
                                .then(Commands.literal("laser").executes(c -> {
                                    spawnLaser(c);
                                    return 1;
                                }))
                                .then(Commands.literal("sphere_glow").executes(c -> {
                                    testClientEffect(c, "sphere_glow");
                                    return 1;
                                }))
                                .then(Commands.literal("ring").executes(c -> {
                                    testClientEffect(c, "ring");
                                    return 1;
                                }))
                                .then(Commands.literal("aura_vertical").executes(c -> {
                                    testClientEffect(c, "aura_vertical");
                                    return 1;
                                }))
                                .then(Commands.literal("flare").executes(c -> {
                                    testClientEffect(c, "flare");
                                    return 1;
                                }))
                        :
                        Commands.literal("test")
                                .requires(s -> false)
                                .executes(c -> 1))
                .then(DevConfig.isFeatureEnabled(DevConfig.OVERLOAD_DEBUG_COMMANDS) ?
                        Commands.literal("overload")
                                .requires(s -> s.hasPermission(2))
                                .then(Commands.literal("on").executes(c -> {
                                    overloadOn(c);
                                    return 1;
                                }))
                                .then(Commands.literal("off").executes(c -> {
                                    overloadOff(c);
                                    return 1;
                                }))
                                .then(Commands.literal("cancel").executes(c -> {
                                    overloadCancel(c);
                                    return 1;
                                }))
                                .then(Commands.literal("test").executes(c -> {
                                    overloadTest(c);
                                    return 1;
                                }))
                                        : Commands.literal("overload")
                                .requires(s -> false)
                                .executes(c -> 1))
                .then(DevConfig.isFeatureEnabled(DevConfig.PARTICLE_TEST_COMMANDS) ?
                        Commands.literal("particle")
                                .requires(s -> s.hasPermission(2))
                                .then(Commands.argument("type", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            String[] types = {"overload_activate", "overload_deactivate", "nuclear_blast", "gravity_compression", "laser_guidance", "quantum_activate", "quantum_deactivate", "sphere_glow", "ring", "aura_vertical", "flare"};
                                            for (String t : types) builder.suggest(t);
                                            return builder.buildFuture();
                                        })
                                        .executes(c -> {
                                            particleTest(c);
                                            return 1;
                                        }))
                        :
                        Commands.literal("particle")
                                .requires(s -> false)
                                .executes(c -> 1))
                .then(DevConfig.isFeatureEnabled(DevConfig.SKILL_DEBUG_COMMANDS) ?
                        Commands.literal("skill")
                                .requires(s -> s.hasPermission(2))
                                .then(Commands.literal("list").executes(c -> {
                                    skillList(c);
                                    return 1;
                                }))
                                .then(Commands.literal("get")
                                        .then(Commands.argument("name", StringArgumentType.word()).executes(c -> {
                                            skillGet(c);
                                            return 1;
                                        })))
                                .then(Commands.literal("set")
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .then(Commands.argument("level", IntegerArgumentType.integer(0, 10)).executes(c -> {
                                                    skillSet(c);
                                                    return 1;
                                                }))))
                                .then(Commands.literal("trigger")
                                        .then(Commands.argument("type", StringArgumentType.word()).executes(c -> {
                                            skillTrigger(c);
                                            return 1;
                                        })))
                        :
                        Commands.literal("skill")
                                .requires(s -> false)
                                .executes(c -> 1))
                .then(DevConfig.isFeatureEnabled(DevConfig.RADIATION_MANAGEMENT_COMMANDS) ?
                        Commands.literal("radiation")
                                .then(Commands.literal("get")
                                        .requires(s -> s.hasPermission(2))
                                        .executes(c -> {
                                            radiationGet(c);
                                            return 1;
                                        })
                                        .then(Commands.argument("target", EntityArgument.player()).executes(c -> {
                                            radiationGetOther(c);
                                            return 1;
                                        })))
                                .then(Commands.literal("set")
                                        .requires(s -> s.hasPermission(2))
                                        .then(Commands.argument("target", EntityArgument.player())
                                                .then(Commands.argument("value", IntegerArgumentType.integer(0, 100)).executes(c -> {
                                                    radiationSet(c);
                                                    return 1;
                                                }))))
                                .then(Commands.literal("reset")
                                        .requires(s -> s.hasPermission(2))
                                        .then(Commands.argument("target", EntityArgument.player()).executes(c -> {
                                            radiationReset(c);
                                            return 1;
                                        })))
                                .then(Commands.literal("info")
                                        .requires(s -> s.hasPermission(2))
                                        .executes(c -> {
                                            radiationInfo(c);
                                            return 1;
                                        }))
                                .then(Commands.literal("decay_chunks")
                                        .requires(s -> s.hasPermission(2))
                                        .executes(c -> {
                                            radiationDecayChunks(c);
                                            return 1;
                                        }))
                        :
                        Commands.literal("radiation_dev")
                                .requires(s -> false)
                                .executes(c -> 1));

        // Registering the finished literal makes "pud" a root command of the dispatcher.
        dispatcher.register(pud);
    }

    /**
     * help only prints fixed lines, and the op section appears only for sources that can also run
     * those branches.
     */
    private static int help(CommandContext<CommandSourceStack> c) {
        send(c, "§6=== Plutonium Dragon By ExampleAuthor ===§r");
        send(c, "§a/pud help§r - 查看本帮助");
        send(c, "§a/pud info§r - 钚龙模组信息");
        send(c, "§a/pud stats§r - 查看个人状态");
        send(c, "§a/pud achievements§r - 查看成就");
        send(c, "§a/pud progress§r - 查看成就进度");
        send(c, "§a/pud radiation check§r - 辐射值检测");
        send(c, "§a/pud radiation check <玩家>§r - 检测他人辐射值");

        // Level 2 is the same level the requires predicates ask for, so the listed op commands are
        // exactly the ones this source can run.
        if (c.getSource().hasPermission(2)) {
            send(c, "§6=== OP 管理命令 ===§r");
            send(c, "§a/pud reload§r - 重载配置");
            send(c, "§a/pud config list§r - 列出配置");
            send(c, "§a/pud config <key> [value]§r - 获取/设置配置");
            send(c, "§a/pud teleport§r - 传送到辐射世界");
            send(c, "§a/pud teleport overworld§r - 返回主世界");
            send(c, "§a/pud give <玩家> <物品>§r - 给予物品");
            send(c, "§a/pud toggle flight§r - 切换飞行");
            send(c, "§a/pud toggle overload§r - 切换超载");
            send(c, "§a/pud nuke§r - 触发核爆");
        }

        if (DevConfig.isDevMode() && c.getSource().hasPermission(2)) {
            send(c, "§6=== 开发调试命令 ===§r");
        }

        return 1;
    }

    /**
     * ModConfig.bake is called directly, and the success key is broadcast to operators because the
     * second argument is true.
     */
    private static int reload(CommandContext<CommandSourceStack> c) {
        ModConfig.bake();
        c.getSource().sendSuccess(() -> Component.translatable("command.pud.reload.success"), true);
        return 1;
    }

    /**
     * info reads live values on each call: the mod version, dragon status, the radiation level out
     * of 100, the master effect switch and flight.
     */
    private static int info(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        var player = c.getSource().getPlayerOrException();
        send(c, "§6=== 钚龙模组信息 ===");
        send(c, "§7作者: §eExampleAuthor");
        send(c, "§7版本: §e" + Pu_Dragon.getVersion());
        send(c, "§7钚龙状态: " + (PlutoniumDragonEvents.isPlutoniumDragon(player) ? "§a✔ 是" : "§7✘ 否"));
        send(c, "§7辐射值: §e" + RadiationManager.getRadiationLevel(player) + " / 100");
        send(c, "§7特效总开关: " + (ModConfig.effectsMasterEnabled ? "§a开" : "§c关"));
        // A null FlightData counts as no flight, so the line reads "no" instead of throwing.
        FlightData flightData = FlightData.getData(player);
        boolean canFly = flightData != null && flightData.hasFlight;
        send(c, "§7飞行可用: " + (canFly ? "§a是" : "§c否"));
        send(c, "§a使用 /pud help 查看全部命令");
        return 1;
    }

    /**
     * progress mixes vanilla advancement status with counters kept in the player's persistent
     * data.
     */
    private static int progress(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        var player = c.getSource().getPlayerOrException();
        send(c, "§6=== " + player.getName().getString() + " 的成就进度 ===");

        // List all known achievements with status
        send(c, "§7基础成就（通过游戏内进度界面查看具体进度）：");
        // This array and displayNames are matched by index. Adding an achievement means adding its
        // name at the same position, or the loop pairs names with the wrong ids.
        ResourceLocation[] allAchievements = {
                Pu_Dragon.res("mine_uranium_ore"),
                Pu_Dragon.res("get_plutonium_crystal"),
                Pu_Dragon.res("enter_radiation_world"),
                Pu_Dragon.res("wear_full_suit"),
                Pu_Dragon.res("nuclear_blast"),
                Pu_Dragon.res("doomsday"),
                Pu_Dragon.res("overload_first"),
                Pu_Dragon.res("radiation_breath_master"),
                Pu_Dragon.res("skill_master"),
                Pu_Dragon.res("ancient_dragon")
        };
        String[] displayNames = {
                "§6铀矿挖掘者",
                "§b钚晶收集者",
                "§5辐射探险家",
                "§a全副武装",
                "§c首次核爆",
                "§4末日审判",
                "§d超载初体验",
                "§2吐息大师",
                "§e技能大师",
                "§6远古钚龙"
        };

        // Ids the server has not loaded return null and are skipped without output. anyFound stays
        // false only if none of the ten are known, and that case ends with the hint line.
        boolean anyFound = false;
        for (int i = 0; i < allAchievements.length; i++) {
            AdvancementHolder adv = player.server.getAdvancements().get(allAchievements[i]);
            if (adv != null) {
                // getOrStartProgress gives the player's progress record, starting an empty one if
                // needed, and isDone is true only once every requirement of the advancement is
                // met.
                boolean done = player.getAdvancements().getOrStartProgress(adv).isDone();
                send(c, (done ? "§a✔ " : "§7✘ ") + displayNames[i]);
                anyFound = true;
            }
        }

        // Show internal progress counters
        send(c, "§7--- 隐藏进度 ---");

        // Nuke count
        int nukeCount = player.getPersistentData().getInt("pu_dragon_nuke_count");
        // getInt yields 0 for a missing key, so a player who never triggered a blast sees "0 /
        // 10". The reached tag appears from 10 on, so 7 shows "7 / 10" with no tag.
        send(c, "  §7核爆次数: §e" + nukeCount + " / 10" + (nukeCount >= 10 ? " §a(已达成)" : ""));

        // Radiation breath uses
        int breathCount = player.getPersistentData().getInt("pu_dragon_breath_use_count");
        // Breath uses are read the same way as the blast count, with a goal of 100, so 100 or more
        // adds the reached tag.
        send(c, "  §7吐息使用: §e" + breathCount + " / 100" + (breathCount >= 100 ? " §a(已达成)" : ""));

        // Dragon growth
        var opt = DragonStateProvider.getOptional(player);
        // The growth and skill lines appear only when the dragon capability is present and says
        // the player is a dragon.
        if (opt.isPresent() && opt.get().isDragon()) {
            double growth = opt.get().getGrowth();
            // Growth is a fraction scaled to a whole percent. For example, 0.873 shows as "87%".
            // The reached tag starts at 0.95, so a player at 95% already counts as done although
            // the line reads "/ 100%".
            send(c, "  §7成长进度: §e" + String.format("%.0f%%", growth * 100) + " / 100%" + (growth >= 0.95 ? " §a(已达成)" : ""));

            // Skill unlock count
            int unlocked = 0;
            // Unlocked counts the ACTIVE_SKILLS whose ability level is at least 1. The reached tag
            // needs all of them, so with 8 skills and 7 unlocked it shows "7 / 8" with no tag.
            int total = PuDragonAchievementHandler.ACTIVE_SKILLS.length;
            for (String skill : PuDragonAchievementHandler.ACTIVE_SKILLS) {
                if (SkillEffectHandler.getAbilityLevel(player, skill) >= 1) {
                    unlocked++;
                }
            }
            send(c, "  §7技能解锁: §e" + unlocked + " / " + total + (unlocked >= total ? " §a(已达成)" : ""));
        }

        if (!anyFound) {
            send(c, "§7（在成就界面查看详细进度）");
        }

        return 1;
    }

    /**
     * listCfg prints six fixed fields straight from ModConfig. It is not built from the keys that
     * getCfg and setCfg accept.
     */
    private static int listCfg(CommandContext<CommandSourceStack> c) {
        send(c, "§6=== 配置列表（部分） ===");
        send(c, "  enableOverloadHUD=" + ModConfig.enableOverloadHUD);
        send(c, "  showRenderModeIndicator=" + ModConfig.showRenderModeIndicator);
        send(c, "  radiationDamageEnabled=" + ModConfig.radiationDamageEnabled);
        send(c, "  radiationParticlesEnabled=" + ModConfig.radiationParticlesEnabled);
        send(c, "  flightEnabledNewborn=" + ModConfig.flightEnabledNewborn);
        send(c, "  nuclearBlastRadius=" + ModConfig.nuclearBlastRadius);
        send(c, "  ［使用 /pud config <键> 查看单个配置］");
        return 1;
    }

    private static int getCfg(CommandContext<CommandSourceStack> c) {
        String key = StringArgumentType.getString(c, "k");
        // getCfg accepts six keys. An unknown key does not stop the command: the red error text
        // becomes the value, giving a line of the form "key = <error>".
        String val = switch (key) {
            case "radiationDamageEnabled" -> String.valueOf(ModConfig.radiationDamageEnabled);
            case "radiationParticlesEnabled" -> String.valueOf(ModConfig.radiationParticlesEnabled);
            case "enableOverloadHUD" -> String.valueOf(ModConfig.enableOverloadHUD);
            case "flightEnabledNewborn" -> String.valueOf(ModConfig.flightEnabledNewborn);
            case "nuclearBlastRadius" -> String.valueOf(ModConfig.nuclearBlastRadius);
            case "radiationBaseEnv" -> String.valueOf(ModConfig.radiationBaseEnv);
            default -> "§c未知配置键，使用 /pud config list 查看全部";
        };
        send(c, "§a" + key + "§r = " + val);
        return 1;
    }

    private static int setCfg(CommandContext<CommandSourceStack> c) {
        String key = StringArgumentType.getString(c, "k");
        String val = StringArgumentType.getString(c, "v");
        try {
            // set starts true and only the default arm clears it, so the message branch below
            // tells a handled key from an unknown one.
            boolean set = true;
            switch (key) {
                // Boolean.parseBoolean never throws. Only "true" in any letter case gives true, so
                // a value such as "yes" or "1" silently stores false.
                case "radiationDamageEnabled" -> ModConfig.radiationDamageEnabled = Boolean.parseBoolean(val);
                case "radiationParticlesEnabled" -> ModConfig.radiationParticlesEnabled = Boolean.parseBoolean(val);
                case "enableOverloadHUD" -> ModConfig.enableOverloadHUD = Boolean.parseBoolean(val);
                case "flightEnabledNewborn" -> ModConfig.flightEnabledNewborn = Boolean.parseBoolean(val);
                // Only these two numeric keys can throw NumberFormatException. The exception is
                // raised before the assignment, so the field keeps its old value and the catch
                // reports the bad text.
                case "nuclearBlastRadius" -> ModConfig.nuclearBlastRadius = Double.parseDouble(val);
                case "radiationBaseEnv" -> ModConfig.radiationBaseEnv = Integer.parseInt(val);
                default -> set = false;
            }
            if (set) {
                // The assignment writes the static field in this JVM only, and nothing here saves
                // it to the config file.
                send(c, "§a" + key + " §r已设置为 §e" + val + "§r（仅内存，使用 /pud reload 持久化）");
            } else {
                send(c, "§c未知配置键或只读: " + key);
            }
        } catch (NumberFormatException e) {
            send(c, "§c无效数值: " + val);
        }
        return 1;
    }

    /**
     * debug asks for render-mode information from a class found by name at runtime, so this file
     * has no compile-time link to that class.
     */
    private static int debug(CommandContext<CommandSourceStack> c) {
        try {
            c.getSource().sendSuccess(() -> {
                try {
                    // Class.forName throws when the class is not on the classpath. That is a
                    // ReflectiveOperationException, so the supplier falls back to the client-only
                    // message.
                    var cls = Class.forName("by.FenriVex.pud.client.PuDragonIrisDetector");
                    // invoke(null) calls the method as static. Its result is cast to Component,
                    // and any other type would fail that cast instead of being caught as a
                    // reflective error.
                    Object info = cls.getMethod("getRenderModeInfo").invoke(null);
                    return (Component) info;
                } catch (ReflectiveOperationException ignored) {
                }
                return Component.literal("§c调试信息仅在客户端可用");
            }, false);
        } catch (Exception e) {
            // Any other exception raised while sendSuccess runs lands here, and the player gets a
            // second fallback message instead of a command error.
            c.getSource().sendSuccess(() -> Component.literal("§c无法获取调试信息（服务器环境）"), false);
        }
        return 1;
    }

    /**
     * stats picks one of two layouts. Dragons see their radiation and flight, and other players
     * see their radiation, protection and whether they wear the full suit.
     */
    private static int stats(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        var player = c.getSource().getPlayerOrException();
        send(c, "§6=== " + player.getName().getString() + " 的钚龙状态 ===");

        if (PlutoniumDragonEvents.isPlutoniumDragon(player)) {
            send(c, "§a✔ 你是钚龙，免疫辐射！");
            int rad = RadiationManager.getRadiationLevel(player);
            send(c, "  §7辐射值: §e" + rad + " / 100");
            // FlightData.getData is called twice here, and the second call runs only if the first
            // gave a non-null value, so a missing record shows flight as locked.
            boolean flight = FlightData.getData(player) != null && FlightData.getData(player).hasFlight;
            send(c, "  §7飞行: " + (flight ? "§a可用" : "§c锁定"));
        } else {
            send(c, "§7你不是钚龙。");
            int rad = RadiationManager.getRadiationLevel(player);
            send(c, "  §7辐射值: §e" + rad + " / 100");
            float prot = PlutoniumDragonEvents.getRadiationProtection(player);
            // Protection is a fraction shown as a whole percent. For example, 0.75 prints "75%".
            send(c, "  §7辐射防护: §b" + String.format("%.0f%%", prot * 100));
            boolean fullSuit = PlutoniumDragonEvents.isWearingFullRadiationSuit(player);
            send(c, "  §7全套防护服: " + (fullSuit ? "§a是" : "§c否"));
        }

        return 1;
    }

    private static int tpRad(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // getLevel returns null when the radiation dimension is not present on this server, and
        // the command then stops with a message instead of teleporting.
        ServerLevel targetLevel = c.getSource().getServer().getLevel(ModDimensions.RADIATION_LEVEL);
        if (targetLevel == null) {
            send(c, "§c辐射维度未加载！");
            return 1;
        }

        // The player keeps their block x and z. The y comes from the first solid block found
        // scanning down in the target level, and adding 0.5 to each coordinate centers them in
        // that block.
        BlockPos pos = player.blockPosition();
        int surfaceY = getSurfaceHeight(targetLevel, pos.getX(), pos.getZ());
        player.teleportTo(targetLevel, pos.getX() + 0.5, surfaceY + 0.5, pos.getZ() + 0.5, player.getYRot(), player.getXRot());
        c.getSource().sendSuccess(() -> Component.translatable("command.pud.teleport.success", "辐射世界"), true);
        return 1;
    }

    private static int tpOver(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        ServerLevel targetLevel = c.getSource().getServer().getLevel(Level.OVERWORLD);
        if (targetLevel == null) {
            send(c, "§c主世界未加载！");
            return 1;
        }

        BlockPos pos = player.blockPosition();
        int surfaceY = getSurfaceHeight(targetLevel, pos.getX(), pos.getZ());
        player.teleportTo(targetLevel, pos.getX() + 0.5, surfaceY + 0.5, pos.getZ() + 0.5, player.getYRot(), player.getXRot());
        c.getSource().sendSuccess(() -> Component.translatable("command.pud.teleport.success", "主世界"), true);
        return 1;
    }

    /**
     * getSurfaceHeight scans one column from the top of the build range down while blocks are
     * empty, then returns the y just above the first block that is not. Example: with the top at
     * 320 and the first solid block at 64, the loop stops at 64 and returns 65.
     */
    private static int getSurfaceHeight(ServerLevel level, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, level.getMaxBuildHeight(), z);
        // Only air counts as empty, so water or leaves also stop the scan, and the player lands on
        // top of them.
        while (pos.getY() > level.getMinBuildHeight() && level.isEmptyBlock(pos)) {
            pos.move(Direction.DOWN);
        }
        // If the whole column is air, the loop stops at the minimum build height and the result is
        // one block above it, never lower.
        return Math.max(level.getMinBuildHeight() + 1, pos.getY() + 1);
    }

    private static int give(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "t");
        ItemInput itemInput = ItemArgument.getItem(c, "i");
        // Exactly one item is created. The false flag skips the stack-size limit check, which a
        // count of 1 cannot exceed anyway.
        ItemStack stack = itemInput.createItemStack(1, false);
        // The name is read first, as Inventory.add empties the stack it places.
        String itemName = stack.getHoverName().getString();
        // add returns false when the inventory has no room. The item is then neither dropped nor
        // given, and only the fail message is sent.
        boolean added = target.getInventory().add(stack);
        if (added) {
            c.getSource().sendSuccess(() -> Component.translatable("command.pud.give.success",
                itemName, target.getName().getString()), true);
        } else {
            c.getSource().sendSuccess(() -> Component.translatable("command.pud.give.fail"), true);
        }
        return 1;
    }

    /**
     * toggle flips one state on the executing player and reports it. An unknown ability name gets
     * a translated error that includes the typed word.
     */
    private static int toggle(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String ability = StringArgumentType.getString(c, "a");
        ServerPlayer player = c.getSource().getPlayerOrException();

        switch (ability) {
            case "flight" -> {
                FlightData fd = FlightData.getData(player);
                if (fd != null) {
                    // The flag is flipped before sync, so the client gets the new value. The
                    // feedback lambda reads fd.hasFlight after the flip, so it reports the state
                    // just set.
                    fd.hasFlight = !fd.hasFlight;
                    fd.sync(player);
                    c.getSource().sendSuccess(() ->
                            Component.translatable("command.pud.toggle.flight",
                                fd.hasFlight ? "enabled" : "disabled"), true);
                } else {
                    send(c, "§c无法获取飞行数据");
                }
            }
            case "overload" -> {
                // Overload is toggled by the effect itself: if it is present it is removed,
                // otherwise it is added.
                boolean hasEffect = player.hasEffect(ModEffects.overloadHolder());
                if (hasEffect) {
                    player.removeEffect(ModEffects.overloadHolder());
                    c.getSource().sendSuccess(() -> Component.literal("§a超载: §c已关闭"), true);
                } else {
                    // 6000 ticks at 20 ticks per second is five minutes at amplifier 0. The flags
                    // mean not ambient, no particles, and the icon shown.
                    player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        ModEffects.overloadHolder(), 6000, 0, false, false, true));
                    c.getSource().sendSuccess(() -> Component.literal("§a超载: §a已启用"), true);
                }
            }
            default -> c.getSource().sendSuccess(() ->
                    Component.translatable("command.pud.toggle.unknown", ability), true);
        }
        return 1;
    }

    private static int achievements(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        send(c, "§6=== " + player.getName().getString() + " 的钚龙成就 ===");
        // achievements checks only these five ids. It takes the title from each advancement's
        // display data and falls back to the id path when the advancement has no display.
        ResourceLocation[] achievements = {
                Pu_Dragon.res("mine_uranium_ore"),
                Pu_Dragon.res("get_plutonium_crystal"),
                Pu_Dragon.res("enter_radiation_world"),
                Pu_Dragon.res("wear_full_suit"),
                Pu_Dragon.res("nuclear_blast")
        };

        boolean any = false;
        for (ResourceLocation rid : achievements) {
            AdvancementHolder adv = player.server.getAdvancements().get(rid);
            if (adv != null) {
                boolean done = player.getAdvancements().getOrStartProgress(adv).isDone();
                send(c, (done ? "§a✔ " : "§7✘ ") +
                        (adv.value().display().isPresent() ?
                                adv.value().display().get().getTitle().getString() : rid.getPath()));
                any = true;
            }
        }
        // any stays false only when none of the five ids exist on the server, so a player who has
        // earned nothing still sees the five crossed lines, not this message.
        if (!any) {
            send(c, "§7没有找到钚龙成就数据");
        }
        return 1;
    }

    // /pud test list
    private static int testList(CommandContext<CommandSourceStack> c) {
        // testList only prints text. The four non-entity commands appear twice: once in the main
        // list and again under their own header.
        send(c, "§6=== 可用特效测试列表 ===§r");
        send(c, "§a/pud test magic_circle [0-2]§r - 生成魔法阵");
        send(c, "  §7→ 图案: 0=默认 1=符文 2=六芒星");
        send(c, "§a/pud test aura§r - 生成光环");
        send(c, "  §7→ 绿色半透明光环效果");
        send(c, "§a/pud test shield§r - 生成护盾");
        send(c, "  §7→ 蓝色半透明护盾");
        send(c, "§a/pud test shockwave§r - 生成冲击波");
        send(c, "  §7→ 金色扩散冲击波");
        send(c, "§a/pud test beam§r - 生成光束");
        send(c, "  §7→ 绿色光束连接");
        send(c, "§a/pud test white_hole§r - 生成白洞");
        send(c, "  §7→ 带发光效果的白色球体");
        send(c, "§a/pud test gravity_field§r - 生成引力场");
        send(c, "  §7→ 牵引范围内实体");
        send(c, "§a/pud test laser§r - 生成激光");
        send(c, "  §7→ 跟随视线的激光射线");
        send(c, "§a/pud test sphere_glow§r - 球状光晕 (参考SphereGlow)");
        send(c, "§a/pud test ring§r - 环状冲击波");
        send(c, "§a/pud test aura_vertical§r - 竖立光环");
        send(c, "§a/pud test flare§r - 十字爆闪");
        send(c, "§a/pud test all§r - 同时生成所有实体特效");
        send(c, "  §7→ 全面测试实体渲染系统");
        send(c,"§6=== 非实体特效测试 ===§r");
        send(c, "§a/pud test sphere_glow§r - 球状光晕");
        send(c, "§a/pud test ring§r - 环状冲击波");
        send(c, "§a/pud test aura_vertical§r - 竖立光环");
        send(c, "§a/pud test flare§r - 十字爆闪");
        send(c, "§a/pud particle sphere_glow§r - 发送非实体特效包");
        return 1;
    }

    // /pud test all
    private static int testAll(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // test all spawns the eight entity effects around the player at fixed world offsets along
        // +X and +Z, not along the look direction, so the layout is the same whichever way the
        // player faces.
        ServerPlayer player = c.getSource().getPlayerOrException();
        Vec3 pos = player.position();

        send(c, "§e正在生成所有特效...");

        spawnMagicCircleAt(player.serverLevel(), pos.add(0, 1, 0), 5, 0.2f, 0.8f, 1.0f, 0.8f, 0);
        spawnAuraAt(player.serverLevel(), pos, 5, 0.0f, 1.0f, 0.3f, 0.6f);
        spawnShieldAt(player.serverLevel(), pos.add(3, 1, 0), 2.5f, 0.0f, 0.8f, 1.0f, 0.7f);
        spawnShockwaveAt(player.serverLevel(), pos.add(0, 0.5, 4), 0.5f, 1.0f, 0.8f, 0.2f, 1.0f);
        // The beam here runs 8 blocks along +Z from 1.6 above the feet. The single beam command
        // aims the same length along the player's look instead.
        spawnBeamAt(player.serverLevel(), pos.add(0, 1.6, 0), pos.add(0, 1.6, 8), 0.1f, 0.2f, 1.0f, 0.1f, 0.9f);
        spawnWhiteHoleAt(player.serverLevel(), pos.add(5, 1, 0));
        spawnGravityFieldAt(player.serverLevel(), pos.add(0, 0, 6), player);
        // The laser here starts 1.6 above the feet and points 12 blocks along +Z. The single laser
        // command uses the eye position and look vector instead.
        spawnLaserAt(player.serverLevel(), pos.add(0, 1.6, 0), pos.add(0, 1.6, 12), player);

        send(c, "§a✔ 已生成所有特效，请观察渲染效果！");
        return 1;
    }

    // /pud test magic_circle
    private static int spawnMagicCircle(CommandContext<CommandSourceStack> c, int pattern, float r, float g, float b, float a) throws CommandSyntaxException {
        // The circle is placed one block above the feet with radius 5. Pattern and color come from
        // the caller, which is either the default call or the parsed 0–2 pattern.
        ServerPlayer player = c.getSource().getPlayerOrException();
        Vec3 pos = player.position().add(0, 1, 0);
        spawnMagicCircleAt(player.serverLevel(), pos, 5, r, g, b, a, pattern);
        send(c, "§a✔ 已生成魔法阵 (图案=" + pattern + ", 颜色=" + r + "," + g + "," + b + ")");
        return 1;
    }

    private static void spawnMagicCircleAt(ServerLevel level, Vec3 pos, float radius, float r, float g, float b, float a, int pattern) {
        // Each spawn...At helper sets position, size and color on a new entity before
        // addFreshEntity puts it into the level. An entity that is never added is simply dropped.
        MagicCircleEntity entity = new MagicCircleEntity(ModEntities.MAGIC_CIRCLE.get(), level);
        entity.setPos(pos);
        entity.setRadius(radius);
        entity.setColor(r, g, b, a);
        entity.setPatternType(pattern);
        entity.setFade(0.15f, 0.2f);
        level.addFreshEntity(entity);
    }

    // /pud test aura
    private static int spawnAura(CommandContext<CommandSourceStack> c, float r, float g, float b, float a) throws CommandSyntaxException {
        // The aura sits at the feet with radius 5, and its green color comes from the fixed
        // arguments at the call site in the tree.
        ServerPlayer player = c.getSource().getPlayerOrException();
        Vec3 pos = player.position();
        spawnAuraAt(player.serverLevel(), pos, 5, r, g, b, a);
        send(c, "§a✔ 已生成光环");
        return 1;
    }

    private static void spawnAuraAt(ServerLevel level, Vec3 pos, float radius, float r, float g, float b, float a) {
        AuraEntity entity = new AuraEntity(ModEntities.AURA.get(), level);
        entity.setPos(pos);
        entity.setRadius(radius);
        entity.setColor(r, g, b, a);
        level.addFreshEntity(entity);
    }

    // /pud test shield
    private static int spawnShield(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // The shield sits three blocks along +X and one block up, with radius 2.5 and a cyan color
        // at alpha 0.7, the same values test all uses.
        ServerPlayer player = c.getSource().getPlayerOrException();
        Vec3 pos = player.position().add(3, 1, 0);
        spawnShieldAt(player.serverLevel(), pos, 2.5f, 0.0f, 0.8f, 1.0f, 0.7f);
        send(c, "§a✔ 已生成护盾");
        return 1;
    }

    private static void spawnShieldAt(ServerLevel level, Vec3 pos, float radius, float r, float g, float b, float a) {
        ShieldEntity entity = new ShieldEntity(ModEntities.SHIELD.get(), level);
        entity.setPos(pos);
        entity.setRadius(radius);
        entity.setColor(r, g, b, a);
        level.addFreshEntity(entity);
    }

    // /pud test shockwave
    private static int spawnShockwave(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // The shockwave starts four blocks along +Z and half a block up, with a small starting
        // radius of 0.5 and a gold color.
        ServerPlayer player = c.getSource().getPlayerOrException();
        Vec3 pos = player.position().add(0, 0.5, 4);
        spawnShockwaveAt(player.serverLevel(), pos, 0.5f, 1.0f, 0.8f, 0.2f, 1.0f);
        send(c, "§a✔ 已生成冲击波");
        return 1;
    }

    private static void spawnShockwaveAt(ServerLevel level, Vec3 pos, float radius, float r, float g, float b, float a) {
        ShockwaveEntity entity = new ShockwaveEntity(ModEntities.SHOCKWAVE.get(), level);
        entity.setPos(pos);
        entity.setRadius(radius);
        entity.setColor(r, g, b, a);
        level.addFreshEntity(entity);
    }

    // /pud test beam
    private static int spawnBeam(CommandContext<CommandSourceStack> c, float r, float g, float b, float a) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // Start is 1.6 above the feet. getLookAngle is a unit vector, so scaling it by 8 makes the
        // beam exactly 8 blocks long in the facing direction.
        Vec3 start = player.position().add(0, 1.6, 0);
        Vec3 end = start.add(player.getLookAngle().scale(8));
        spawnBeamAt(player.serverLevel(), start, end, 0.1f, r, g, b, a);
        send(c, "§a✔ 已生成光束");
        return 1;
    }

    private static void spawnBeamAt(ServerLevel level, Vec3 start, Vec3 end, float radius, float r, float g, float b, float a) {
        BeamEntity entity = new BeamEntity(ModEntities.BEAM.get(), level);
        // setBeam takes both ends, so no separate setPos call is made, unlike the helpers that
        // take a single position.
        entity.setBeam(start, end);
        entity.setRadius(radius);
        entity.setColor(r, g, b, a);
        level.addFreshEntity(entity);
    }

    // /pud test white_hole
    private static int spawnWhiteHole(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // The white hole is placed five blocks along +X and one block up, and gets no size or
        // color because its helper sets only the position.
        Vec3 pos = player.position().add(5, 1, 0);
        spawnWhiteHoleAt(player.serverLevel(), pos);
        send(c, "§a✔ 已生成白洞");
        return 1;
    }

    private static void spawnWhiteHoleAt(ServerLevel level, Vec3 pos) {
        WhiteHoleEntity entity = new WhiteHoleEntity(ModEntities.WHITE_HOLE.get(), level);
        entity.setPos(pos);
        level.addFreshEntity(entity);
    }

    // /pud test gravity_field
    private static int spawnGravityField(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        Vec3 pos = player.position().add(0, 0, 6);
        spawnGravityFieldAt(player.serverLevel(), pos, player);
        send(c, "§a✔ 已生成引力场");
        return 1;
    }

    private static void spawnGravityFieldAt(ServerLevel level, Vec3 pos, ServerPlayer owner) {
        GravityFieldEntity entity = new GravityFieldEntity(ModEntities.GRAVITY_FIELD.get(), level);
        entity.setPos(pos);
        // The executing player is recorded as owner before the field is added to the level.
        entity.setOwner(owner);
        level.addFreshEntity(entity);
    }

    // /pud test laser
    private static int spawnLaser(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // getEyePosition gives the true eye height for the current pose, and the end point lies 12
        // blocks along the look vector.
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(12));
        spawnLaserAt(player.serverLevel(), start, end, player);
        send(c, "§a✔ 已生成激光");
        return 1;
    }

    private static void spawnLaserAt(ServerLevel level, Vec3 start, Vec3 end, ServerPlayer owner) {
        LaserBeamEntity entity = new LaserBeamEntity(ModEntities.LASER_BEAM.get(), level);
        // The laser gets its owner together with both end points in a single setBeam call before
        // it is added to the level.
        entity.setBeam(owner, start, end);
        level.addFreshEntity(entity);
    }

    // Skill names accepted by /pud skill
    private static final String[] SKILL_NAMES = {
        "night_vision", "molten_core", "plutonium_scales", "nuclear_absorption",
        "radioactive_decay", "atomic_tenacity", "atomic_claws", "overload"
    };

    // /pud skill list
    private static int skillList(CommandContext<CommandSourceStack> c) {
        // skillList walks SKILL_NAMES in order, pairing each with a fixed display name. The
        // default arm only matters if a name is added to the array without a case here.
        send(c, "§6=== 钚龙技能列表 ===§r");
        for (String name : SKILL_NAMES) {
            String display = switch (name) {
                case "night_vision" -> "夜视";
                case "molten_core" -> "熔岩核心";
                case "plutonium_scales" -> "钚龙鳞甲";
                case "nuclear_absorption" -> "核能吸收";
                case "radioactive_decay" -> "放射性衰变";
                case "atomic_tenacity" -> "原子韧性";
                case "atomic_claws" -> "原子利爪";
                case "overload" -> "超载";
                default -> name;
            };
            send(c, "§e" + name + "§r - " + display);
        }
        send(c, "§7--- 可用触发器 ---");
        send(c, "§a/pud skill trigger nuke§r - 核爆");
        send(c, "§a/pud skill trigger gravity§r - 重力压缩");
        send(c, "§a/pud skill trigger laser§r - 激光制导");
        send(c, "§a/pud skill trigger quantum§r - 量子化");
        return 1;
    }

    // /pud skill get <name>
    private static int skillGet(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(c, "name");

        // The name must exactly match one SKILL_NAMES entry, letter case included. Otherwise the
        // command stops with a hint and SkillEffectHandler is never called.
        boolean valid = false;
        for (String s : SKILL_NAMES) {
            if (s.equals(name)) { valid = true; break; }
        }
        if (!valid) {
            send(c, "§c未知技能名，使用 /pud skill list 查看所有技能");
            return 1;
        }

        // The level is read fresh from SkillEffectHandler and shown against a maximum of 10, the
        // same upper bound the set branch's parser enforces.
        int level = SkillEffectHandler.getAbilityLevel(player, name);
        send(c, "§a" + name + "§r 等级: §e" + level + "§r / 10");
        return 1;
    }

    // /pud skill set <name> <level>
    private static int skillSet(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(c, "name");
        int level = IntegerArgumentType.getInteger(c, "level");

        // set validates the name the same way as get. The level needs no check here because the
        // parser already limited it to 0–10.
        boolean valid = false;
        for (String s : SKILL_NAMES) {
            if (s.equals(name)) { valid = true; break; }
        }
        if (!valid) {
            send(c, "§c未知技能名，使用 /pud skill list 查看所有技能");
            return 1;
        }

        SkillEffectHandler.setAbilityLevel(player, name, level);
        send(c, "§a" + name + "§r 已设置为 §e" + level + "§r 级");
        return 1;
    }

    // /pud skill trigger <type>
    private static int skillTrigger(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        String type = StringArgumentType.getString(c, "type");

        // Each known trigger runs its effect on the executing player, and any other word gets a
        // reply listing the four valid choices.
        switch (type) {
            case "nuke" -> {
                NuclearBlastHandler.triggerNuclearBlast(player);
                send(c, "§a✔ 已触发核爆");
            }
            case "gravity" -> {
                SkillEffectHandler.triggerGravityCompression(player);
                send(c, "§a✔ 已触发重力压缩（效果持续约5分钟）");
            }
            case "laser" -> {
                SkillEffectHandler.triggerLaserGuidance(player);
                send(c, "§a✔ 已触发激光制导");
            }
            case "quantum" -> {
                // 200 ticks at 20 ticks per second is the ten seconds the reply mentions. The
                // flags hide particles but keep the icon.
                player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    ModEffects.quantumizedHolder(), 200, 0, false, false, true));
                send(c, "§a✔ 已触发量子化（效果持续10秒）");
            }
            default -> {
                send(c, "§c未知触发器类型，可选: nuke, gravity, laser, quantum");
            }
        }
        return 1;
    }

    // /pud overload on
    private static int overloadOn(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // Overload is added for 200 ticks, which is ten seconds, the short test duration the reply
        // mentions.
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            ModEffects.overloadHolder(), 200, 0, false, false, true));
        send(c, "§a✔ 超载已激活（测试模式，持续10秒）");
        return 1;
    }

    // /pud overload off
    private static int overloadOff(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // The reply is sent whether or not the effect was present, so running off twice gives the
        // same message.
        if (player.hasEffect(ModEffects.overloadHolder())) {
            player.removeEffect(ModEffects.overloadHolder());
        }
        send(c, "§a✔ 超载已关闭");
        return 1;
    }

    // /pud overload cancel
    private static int overloadCancel(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // cancel leaves the effect handling to OverloadStackManager instead of removing the effect
        // directly, as off does.
        OverloadStackManager.cancelOverload(player);
        send(c, "§a✔ 超载已取消");
        return 1;
    }

    // /pud overload test
    private static int overloadTest(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // 600 ticks is thirty seconds. The overload_activate trigger is sent at the player's feet
        // right after the effect is added, so the client can start its visuals at once.
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
            ModEffects.overloadHolder(), 600, 0, false, false, true));
        ModNetwork.sendParticleTrigger(player, "overload_activate", player.getX(), player.getY(), player.getZ());
        send(c, "§a✔ 超载测试已启动！（持续30秒，按Shift取消）");
        send(c, "§7观察：左上角HUD、火焰粒子、魔法阵、自定义辉光粒子");
        return 1;
    }

    // /pud particle <type>
    private static int particleTest(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        String type = StringArgumentType.getString(c, "type");
        // Any typed word is sent as the trigger name, one block above the feet. The reply only
        // confirms that the packet was sent, not that the client knew the name.
        ModNetwork.sendParticleTrigger(player, type, player.getX(), player.getY() + 1, player.getZ());
        send(c, "§a✔ 已发送粒子触发包: §e" + type);
        send(c, "§7观察客户端是否渲染对应粒子效果");
        return 1;
    }

    // /pud test sphere_glow / ring / aura_vertical / flare -- 测试非实体特效
    private static int testClientEffect(CommandContext<CommandSourceStack> c, String type) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // The packet goes out before the display name is chosen, and an unlisted type still echoes
        // its raw word.
        ModNetwork.sendParticleTrigger(player, type, player.getX(), player.getY() + 1, player.getZ());
        String displayName = switch (type) {
            case "sphere_glow" -> "球状光晕 (参考SphereGlow)";
            case "ring" -> "环状冲击波";
            case "aura_vertical" -> "竖立光环";
            case "flare" -> "十字爆闪";
            default -> type;
        };
        send(c, "§a✔ 已生成非实体特效: §e" + displayName);
        send(c, "§7观察客户端屏幕上的特效渲染");
        return 1;
    }

    // 辐射检测（自己）
    private static int radiationCheck(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // Both check commands share showRadiationInfo and differ only in whose data they read.
        return showRadiationInfo(c, player);
    }

    // 辐射检测（指定玩家）
    private static int radiationCheckOther(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "target");
        return showRadiationInfo(c, target);
    }

    /**
     * showRadiationInfo reads each value at call time and prints it. The source section is added
     * only when the player's level is a ServerLevel.
     */
    private static int showRadiationInfo(CommandContext<CommandSourceStack> c, ServerPlayer player) {
        send(c, "§6=== 辐射状态: " + player.getName().getString() + " ===");

        // 辐射值
        int rad = RadiationManager.getRadiationLevel(player);
        send(c, "  §7辐射值: §e" + rad + " §7/ 100");

        // 防护值
        float prot = PlutoniumDragonEvents.getRadiationProtection(player);
        // Unlike stats, protection is shown to one decimal place. For example, 0.755 prints
        // "75.5%".
        send(c, "  §7辐射防护: §b" + String.format("%.1f%%", prot * 100));

        // 钚龙状态
        boolean isDragon = PlutoniumDragonEvents.isPlutoniumDragon(player);
        send(c, "  §7是否是钚龙: " + (isDragon ? "§a是" : "§c否"));

        // 全套防护服
        boolean fullSuit = PlutoniumDragonEvents.isWearingFullRadiationSuit(player);
        send(c, "  §7全套防护服: " + (fullSuit ? "§a是" : "§c否"));

        // 超载免疫
        boolean immune = OverloadStackManager.isOverloadImmune(player);
        send(c, "  §7超载免疫: " + (immune ? "§a是" : "§c否"));

        // 环境辐射源
        if (player.level() instanceof ServerLevel serverLevel) {
            // Both scan results are divided by 100 and shown to two decimals. For example, a scan
            // of 250 prints "2.50".
            double blockRad = PlutoniumDragonEvents.scanBlockRadiationForPlayer(player) / 100.0;
            double itemRad = PlutoniumDragonEvents.scanInventoryRadiationForPlayer(player) / 100.0;
            // Environmental radiation is ModConfig.radiationBaseEnv only in the radiation
            // dimension and 0 everywhere else.
            int envRad = player.level().dimension() == ModDimensions.RADIATION_LEVEL
                    ? ModConfig.radiationBaseEnv : 0;
            send(c, "§7--- 辐射源 ---");
            send(c, "  §7方块辐射: §e" + String.format("%.2f", blockRad));
            send(c, "  §7物品辐射: §e" + String.format("%.2f", itemRad));
            send(c, "  §7环境辐射: §e" + envRad);
        }

        return 1;
    }

    // /pud radiation get — 原始辐射值查询
    private static int radiationGet(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        return showRadiationRaw(c, player);
    }

    // /pud radiation get <玩家> — 原始辐射值查询（指定玩家）
    private static int radiationGetOther(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "target");
        return showRadiationRaw(c, target);
    }

    private static int showRadiationRaw(CommandContext<CommandSourceStack> c, ServerPlayer player) {
        int rad = RadiationManager.getRadiationLevel(player);
        // showRadiationRaw sends one unbroadcast line with the bare level out of 100.
        c.getSource().sendSuccess(() -> Component.literal("§a" + player.getName().getString() + " §7的辐射值: §e" + rad + " / 100"), false);
        return 1;
    }

    // /pud radiation set <玩家> <值>
    private static int radiationSet(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "target");
        int value = IntegerArgumentType.getInteger(c, "value");
        // The parser has already limited the value to 0–100 before it is handed to
        // RadiationManager.
        RadiationManager.setRadiationLevel(target, value);
        c.getSource().sendSuccess(() -> Component.literal("§a已将 " + target.getName().getString() + " 的辐射值设置为 §e" + value + " / 100"), true);
        return 1;
    }

    // /pud radiation reset <玩家>
    private static int radiationReset(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(c, "target");
        // The reply states that the value went to 0, since reset takes no value argument.
        RadiationManager.resetRadiation(target);
        c.getSource().sendSuccess(() -> Component.literal("§a已重置 " + target.getName().getString() + " 的辐射值至 0"), true);
        return 1;
    }

    // /pud radiation info — 服务器辐射系统信息
    private static int radiationInfo(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // Config values are read from ModConfig as they are now, so values changed with /pud
        // config show here too.
        if (player.level() instanceof ServerLevel serverLevel) {
            send(c, "§6=== 辐射系统信息 ===");
            send(c, "§7辐射伤害: " + (ModConfig.radiationDamageEnabled ? "§a启用" : "§c禁用"));
            send(c, "§7粒子效果: " + (ModConfig.radiationParticlesEnabled ? "§a启用" : "§c禁用"));
            send(c, "§7影响玩家: " + (ModConfig.radiationAffectsPlayers ? "§a是" : "§c否"));
            send(c, "§7检查间隔: §e" + ModConfig.radiationCheckInterval + " tick");
            send(c, "§7方块扫描半径: §e" + ModConfig.radiationBlockScanRadius);
            send(c, "§7基础方块伤害: §e" + ModConfig.radiationBaseBlockDamage);
            send(c, "§7基础物品伤害: §e" + ModConfig.radiationBaseItemDamage);
            send(c, "§7最大每tick伤害: §e" + ModConfig.radiationMaxDamagePerTick);
            send(c, "§7环境基础辐射值: §e" + ModConfig.radiationBaseEnv);

            // 区块辐射统计
            RadiationWorldData data = RadiationWorldData.get(serverLevel);
            // Chunk data is per level, so only chunks of the executing player's current dimension
            // are counted.
            Map<Long, Integer> chunks = data.getAllChunkData();
            send(c, "§7当前辐射区块数: §e" + chunks.size());

            // 区块辐射值分布
            if (!chunks.isEmpty()) {
                // Min, max and total each stream the values again. orElse(0) cannot be reached
                // because the empty case is excluded just above.
                int minVal = chunks.values().stream().mapToInt(Integer::intValue).min().orElse(0);
                int maxVal = chunks.values().stream().mapToInt(Integer::intValue).max().orElse(0);
                int total = chunks.values().stream().mapToInt(Integer::intValue).sum();
                send(c, "§7区块辐射范围: §e" + minVal + " ~ " + maxVal);
                send(c, "§7总辐射量: §e" + total);
            }
            return 1;
        }
        send(c, "§c仅服务器端可用");
        return 1;
    }

    // /pud radiation decay_chunks — 手动触发区块辐射衰减
    private static int radiationDecayChunks(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        if (player.level() instanceof ServerLevel serverLevel) {
            RadiationWorldData data = RadiationWorldData.get(serverLevel);
            Map<Long, Integer> chunks = data.getAllChunkData();
            // before serves only the empty check, which ends the command early without touching
            // the data.
            int before = chunks.size();
            if (before == 0) {
                send(c, "§e没有需要衰减的辐射区块");
                return 1;
            }
            int removed = 0;
            int changed = 0;
            // 遍历所有区块，手动执行10%衰减
            for (Map.Entry<Long, Integer> entry : new HashMap<>(chunks).entrySet()) {
                long key = entry.getKey();
                int current = entry.getValue();
                // Each value drops by 10% and is rounded down. For example, 25 becomes 22, 10
                // becomes 9, and 1 becomes 0, so any chunk at 1 is removed, not kept.
                int newVal = (int) Math.floor(current * 0.9);
                if (newVal <= 0) {
                    data.removeChunkRadiationByKey(key);
                    removed++;
                } else {
                    data.setChunkRadiationByKey(key, newVal);
                    changed++;
                }
            }
            send(c, "§a手动衰减完成: 移除 " + removed + " 个区块，更新 " + changed + " 个区块");
            return 1;
        }
        send(c, "§c仅服务器端可用");
        return 1;
    }

    /**
     * send is the plain reply path. The text is literal, so it is not translated, and false means
     * it goes only to the command's source, with no operator broadcast or log line.
     */
    private static void send(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().sendSuccess(() -> Component.literal(text), false);
    }
}
