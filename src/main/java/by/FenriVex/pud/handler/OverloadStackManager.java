/*
 * Tracks, once per server player tick, whether the overload effect is present, and compares it
 * with the previous tick to find the start and end. On start it adds fall immunity, strips eight
 * listed harmful effects, triggers the achievement, broadcasts particles and syncs the client.
 * While the effect lasts it resyncs every second, and a fresh crouch press cancels it through
 * cancelOverload. On end, modifiers and immunity are removed. The three per-player collections are
 * shared by the tick, fall, logout and query handlers, and logout clears them.
 */
package by.FenriVex.pud.handler;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.effect.OverloadEffect;
import by.FenriVex.pud.network.ModNetwork;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "pu_dragon")
public class OverloadStackManager {

    // 超载期间的免疫状态（摔落免疫由 LivingFallEvent 处理）
    private static final Set<UUID> OVERLOAD_IMMUNE = ConcurrentHashMap.newKeySet();

    // 蹲下取消逻辑
    private static final Set<UUID> WAS_CROUCHING = ConcurrentHashMap.newKeySet();

    /**
     * Effect presence on the previous tick. A missing entry reads as false, so the first tick a
     * player is seen with the effect counts as activation.
     */
    private static final ConcurrentHashMap<UUID, Boolean> PREV_ACTIVE = new ConcurrentHashMap<>();

    // ═══════════════════════════════════════════════════════
    //  每tick检测超载状态变化
    // ═══════════════════════════════════════════════════════
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID id = player.getUUID();
        boolean isActive = player.hasEffect(ModEffects.overloadHolder());
        boolean prev = PREV_ACTIVE.getOrDefault(id, false);

        if (isActive) {
            boolean crouching = player.isCrouching();
            boolean wasCrouching = WAS_CROUCHING.contains(id);

            // 检测：按下蹲下 → 取消超载
            if (crouching && !wasCrouching) {
                // Only a fresh press cancels; holding crouch across ticks keeps WAS_CROUCHING set
                // and is ignored. Because the set is emptied while inactive, a player already
                // crouching when the effect appears counts as pressing. That cancels overload on
                // its first tick, before immunity is added.
                cancelOverload(player);
                WAS_CROUCHING.add(id);
                // Returning here skips the final PREV_ACTIVE write and keeps it false. Since the
                // effect is gone, the next tick takes the inactive branch with prev false and does
                // not repeat the deactivate particles.
                PREV_ACTIVE.put(id, false);
                return;
            }

            // 更新蹲下状态
            if (crouching) WAS_CROUCHING.add(id);
            else WAS_CROUCHING.remove(id);

            // ── 超载刚激活 ──
            if (!prev) {
                // Immunity is added first, so the fall handler protects the player from this tick
                // onward.
                OVERLOAD_IMMUNE.add(id);
                clearNegativeEffects(player);

                PuDragonAchievementHandler.onOverloadFirstActivated(player);

                // 广播粒子 + 同步客户端
                ModNetwork.broadcastParticleTrigger(player, "overload_activate",
                        player.getX(), player.getY(), player.getZ(), 64);
                syncToClient(player, true);

                Pu_Dragon.LOGGER.debug("超载激活(管理): {}", player.getName().getString());
            }

            // 每1秒同步一次剩余时间
            if (player.tickCount % 20 == 0) {
                // tickCount % 20 is zero once every 20 ticks, which is one second at the normal
                // tick rate. On the activation tick this can fire right after the activation sync.
                syncToClient(player, true);
            }
        } else {
            WAS_CROUCHING.remove(id);
            // Reached when the effect expired or was removed somewhere other than cancelOverload,
            // which does its own teardown and leaves prev false.
            if (prev) {
                // ── 超载刚结束 ──
                OverloadEffect.removeAll(player);
                OVERLOAD_IMMUNE.remove(id);

                // 广播退出粒子 + 同步客户端
                ModNetwork.broadcastParticleTrigger(player, "overload_deactivate",
                        player.getX(), player.getY(), player.getZ(), 64);
                syncToClient(player, false);

                Pu_Dragon.LOGGER.debug("超载结束: {}", player.getName().getString());
            }
        }
        // Written on every tick, inactive ones included, so the next tick compares against this
        // one.
        PREV_ACTIVE.put(id, isActive);
    }

    // ═══════════════════════════════════════════════════════
    //  取消超载 + 还原所有修改
    // ═══════════════════════════════════════════════════════
    public static void cancelOverload(ServerPlayer player) {
        UUID id = player.getUUID();
        player.removeEffect(ModEffects.overloadHolder());
        OverloadEffect.removeAll(player);
        OVERLOAD_IMMUNE.remove(id);
        PREV_ACTIVE.put(id, false);
        WAS_CROUCHING.remove(id);

        // 显示取消消息
        player.displayClientMessage(Component.translatable("hud.pud.overload.cancelled"), true);

        // 广播退出粒子 + 同步客户端
        ModNetwork.broadcastParticleTrigger(player, "overload_deactivate",
                player.getX(), player.getY(), player.getZ(), 64);
        syncToClient(player, false);

        Pu_Dragon.LOGGER.info("超载已取消还原: {}", player.getName().getString());
    }

    /** 同步超载状态到客户端 */
    private static void syncToClient(ServerPlayer player, boolean active) {
        int duration = 0;
        // Remaining time goes out in whole seconds by integer division, so 250 ticks becomes 12.
        // When the effect is absent, as after cancelOverload removes it, the value is 0.
        var effect = player.getEffect(ModEffects.overloadHolder());
        if (effect != null) {
            duration = effect.getDuration() / 20;
        }
        ModNetwork.sendOverloadSync(player, active, 0, duration);
    }

    private static void clearNegativeEffects(ServerPlayer p) {
        // Rebuilt on every call. Only these eight vanilla effects are stripped; any other harmful
        // effect stays.
        Set<Holder<MobEffect>> NEGATIVE = Set.of(
                MobEffects.WEAKNESS, MobEffects.MOVEMENT_SLOWDOWN,
                MobEffects.POISON, MobEffects.WITHER, MobEffects.BLINDNESS,
                MobEffects.DIG_SLOWDOWN, MobEffects.CONFUSION,
                MobEffects.HUNGER);
        // 遍历副本，避免移除效果时修改正在遍历的集合
        for (MobEffectInstance e : new ArrayList<>(p.getActiveEffects())) {
            if (NEGATIVE.contains(e.getEffect())) p.removeEffect(e.getEffect());
        }
    }

    // ═══════════════════════════════════════════════════════
    //  摔落免疫
    // ═══════════════════════════════════════════════════════
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Cancelling LivingFallEvent drops the fall's effects entirely. Only players who passed
        // the activation step are in the set.
        if (OVERLOAD_IMMUNE.contains(p.getUUID())) event.setCanceled(true);
    }

    // ═══════════════════════════════════════════════════════
    //  清理
    // ═══════════════════════════════════════════════════════
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this, the next login could read stale PREV_ACTIVE and treat the first tick as an
        // end or a continuation.
        UUID id = event.getEntity().getUUID();
        OVERLOAD_IMMUNE.remove(id);
        PREV_ACTIVE.remove(id);
        WAS_CROUCHING.remove(id);
    }

    // ═══════════════════════════════════════════════════════
    //  查询接口（供其他系统调用）
    // ═══════════════════════════════════════════════════════
    public static boolean isOverloadImmune(Player player) {
        // Null-safe, returning false for null.
        return player != null && OVERLOAD_IMMUNE.contains(player.getUUID());
    }
}
