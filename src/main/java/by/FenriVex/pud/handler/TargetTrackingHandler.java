/*
 * Keeps, on the server only, one locked target per player, keyed by the player's UUID, with a
 * colour and scan range stored alongside. The target is looked up live by UUID in the player's
 * level. The entry is dropped when that lookup fails, when the player has neither the quantumized
 * nor the gravity compression effect, or when the player joins a level. While gravity compression
 * is active, each post-tick nudges the player's velocity toward the target.
 */
package by.FenriVex.pud.handler;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.effect.ModEffects;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 目标锁定追踪系统
 *
 * 服务端按玩家记录锁定的目标；量子化或引力坍缩结束、目标消失时自动清除，
 * 引力坍缩期间每 tick 将玩家拉向目标。
 */
@EventBusSubscriber(modid = "pu_dragon")
public class TargetTrackingHandler {

    /** 追踪数据记录 */
    public record TargetData(UUID targetId, int highlightColor, double scanRange) {}

    /** 玩家 UUID → 目标追踪数据 */
    private static final Map<UUID, TargetData> PLAYER_TARGETS = new ConcurrentHashMap<>();

    // ========== 公共 API ==========

    /** 设置追踪目标 */
    public static void setTarget(ServerPlayer player, UUID targetId, int highlightColor, double scanRange) {
        // A later call replaces any earlier target for the same player.
        PLAYER_TARGETS.put(player.getUUID(), new TargetData(targetId, highlightColor, scanRange));
        Pu_Dragon.LOGGER.debug("玩家 {} 锁定目标: {}", player.getName().getString(), targetId);
    }

    /** 获取当前追踪的目标实体（实时查找，避免缓存） */
    public static LivingEntity getTargetEntity(ServerPlayer player) {
        TargetData data = PLAYER_TARGETS.get(player.getUUID());
        if (data == null) return null;

        // ServerLevel.getEntity only searches this level, so a target in another dimension counts
        // as gone and its entry is removed.
        if (player.level() instanceof ServerLevel sl) {
            Entity entity = sl.getEntity(data.targetId());
            if (entity instanceof LivingEntity le && le.isAlive()) {
                return le;
            }
            // 目标消失，自动清除
            PLAYER_TARGETS.remove(player.getUUID());
            return null;
        }

        // Outside a ServerLevel the entry is kept and null is returned.
        return null;
    }

    /** 获取追踪数据 */
    public static TargetData getTargetData(ServerPlayer player) {
        return PLAYER_TARGETS.get(player.getUUID());
    }

    /** 清除追踪目标 */
    public static void clearTarget(ServerPlayer player) {
        PLAYER_TARGETS.remove(player.getUUID());
    }

    /** 检查是否有追踪目标 */
    public static boolean hasTarget(ServerPlayer player) {
        // Calling getTargetEntity here can remove a stale entry as a side effect.
        return PLAYER_TARGETS.containsKey(player.getUUID()) &&
                getTargetEntity(player) != null;
    }

    // ========== 每 tick 追踪逻辑 ==========

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID puid = player.getUUID();

        TargetData data = PLAYER_TARGETS.get(puid);
        if (data == null) return;

        LivingEntity target = getTargetEntity(player);
        if (target == null) {
            PLAYER_TARGETS.remove(puid);
            return;
        }

        boolean hasQuantum = player.hasEffect(ModEffects.quantumizedHolder());
        boolean hasGravity = player.hasEffect(ModEffects.gravityCompressionHolder());

        // The effect must already be active when setTarget is called, or the target is dropped on
        // the player's next post-tick.
        if (!hasQuantum && !hasGravity) {
            PLAYER_TARGETS.remove(puid);
            return;
        }

        // 引力坍缩：拉动玩家靠近目标
        if (hasGravity) {
            applyGravityPull(player, target);
        }
    }

    // ========== 引力拉动 ==========

    /** 引力拉动：每tick施加向目标的加速度 */
    private static void applyGravityPull(ServerPlayer player, LivingEntity target) {
        double dist = player.distanceTo(target);
        // No pull is applied within 2 blocks or at 64 or more. Strength grows with distance; at 32
        // blocks it is 0.05 + 32/64 × 0.10 = 0.10 per tick.
        if (dist > 2 && dist < 64) {
            Vec3 dir = target.position().subtract(player.position()).normalize();
            // 拉力随距离增加而增强（上限 0.15）
            double strength = Math.min(0.15, 0.05 + dist / 64.0 * 0.10);
            player.setDeltaMovement(player.getDeltaMovement().add(dir.scale(strength)));
            // Marking the player makes the server send the changed velocity to the client.
            player.hurtMarked = true;
        }
    }

    // ========== 事件监听 ==========

    /** 玩家加入世界（登录/重生/切换维度）时清除追踪目标 */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Joining a level also covers respawn and dimension change, so a target never carries
            // across those events.
            PLAYER_TARGETS.remove(player.getUUID());
        }
    }

    /** 清除所有追踪目标 */
    public static void clearAll() {
        PLAYER_TARGETS.clear();
    }
}
