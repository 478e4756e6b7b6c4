/*
 * Grants the mod's achievements through PuDragonAchievements.grant from three kinds of source.
 * Static entry points are called by other handlers: OverloadStackManager calls
 * onOverloadFirstActivated. A periodic tick check, limited to plutonium-dragon players, covers
 * skill mastery and full growth. An equipment-change listener covers the full armour set. Use
 * counters live in the player's persistent data, while per-session flags in two concurrent maps
 * stop repeated tick checks and are dropped on logout.
 */
package by.FenriVex.pud.handler;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.registry.ModItems;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateHandler;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 钚龙专属成就触发处理器。
 * 所有跨系统事件通过此静态类分发，确保逻辑统一。
 */
@EventBusSubscriber(modid = "pu_dragon")
public class PuDragonAchievementHandler {

    // ── 技能key列表 ──
    public static final String[] ACTIVE_SKILLS = {
            "plutonium_magic", "plutonium_athletics", "radiation_wings",
            "atomic_claws", "atomic_tenacity", "plutonium_scales",
            "radiation_breath", "plutonium_projectile", "radiation_aura",
            "nuclear_blast", "fission", "fusion", "overload",
            "radiation_heal", "quantum_leap", "decay_nova",
            "radiation_shield", "night_vision", "gravity_compression",
            "laser_guidance", "quantumization"
    };

    // NBT 持久化键名常量
    private static final String TAG_BREATH_COUNT = "pu_dragon_breath_use_count";
    /**
     * Counters are stored in the player's persistent data under these keys. An absent key reads as
     * 0, so the first use stores 1.
     */
    private static final String TAG_NUKE_COUNT   = "pu_dragon_nuke_count";

    // ── 内部状态 ──
    private static final Map<UUID, Boolean> SKILL_MASTER_GRANTED = new ConcurrentHashMap<>();
    /**
     * Per-session flags that stop the tick checks once granted. Logout clears them, so each new
     * login runs the checks again until they pass.
     */
    private static final Map<UUID, Boolean> ANCIENT_GRANTED      = new ConcurrentHashMap<>();

    // ═══════════════════════════════════════════════════════════
    //  静态触发点（供其他系统内部调用）
    // ═══════════════════════════════════════════════════════════

    /** 核爆技能使用 → 核爆英雄 / 末日审判 */
    public static void onNuclearBlastUsed(ServerPlayer player) {
        // nuclear_blast is granted on every use before counting. A stored 9 becomes 10 and grants
        // doomsday, and every later use calls grant again because the count stays at or above 10.
        PuDragonAchievements.grant(player, "nuclear_blast");
        // 末日审判：累积使用10次（通过持久化NBT计数）
        int count = player.getPersistentData().getInt(TAG_NUKE_COUNT) + 1;
        player.getPersistentData().putInt(TAG_NUKE_COUNT, count);
        if (count >= 10) PuDragonAchievements.grant(player, "doomsday");
    }

    /** 超载首次激活 → 临界过载 */
    public static void onOverloadFirstActivated(ServerPlayer player) {
        // Called on each start edge of the overload effect, so the grant is attempted on every
        // activation, not only the first.
        PuDragonAchievements.grant(player, "overload_first");
    }

    /** 辐射吐息使用 → 吐息大师（累积100次） */
    public static void onRadiationBreathUsed(ServerPlayer player) {
        // Same counting pattern: the 100th use grants radiation_breath_master, and every later use
        // attempts it again.
        int count = player.getPersistentData().getInt(TAG_BREATH_COUNT) + 1;
        player.getPersistentData().putInt(TAG_BREATH_COUNT, count);
        if (count >= 100) {
            PuDragonAchievements.grant(player, "radiation_breath_master");
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  tick 事件触发（技能大师/远古巨龙）
    // ═══════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID uuid = player.getUUID();

        // State comes from the DragonStateProvider capability. Players who are not dragons, have
        // no species, or whose species key is not this mod's plutonium_dragon stop here, before
        // the interval check.
        Optional<DragonStateHandler> opt = DragonStateProvider.getOptional(player);
        if (opt.isEmpty() || !opt.get().isDragon()) return;
        DragonStateHandler handler = opt.get();
        if (handler.species() == null) return;
        if (!handler.species().unwrapKey()
                .map(k -> Pu_Dragon.res("plutonium_dragon").equals(k.location()))
                .orElse(false)) return;

        // 每5秒检测一次
        if (player.tickCount % 100 != 0) return;

        // ── 技能大师：所有主动技能≥1级 ──
        if (!SKILL_MASTER_GRANTED.getOrDefault(uuid, false)) {
            // Reached only when tickCount is a multiple of 100, once per 5 seconds at 20 ticks per
            // second. The loop stops at the first of the 21 ACTIVE_SKILLS whose level is below 1.
            boolean allUnlocked = true;
            for (String skill : ACTIVE_SKILLS) {
                int level = SkillEffectHandler.getAbilityLevel(player, skill);
                if (level < 1) { allUnlocked = false; break; }
            }
            if (allUnlocked) {
                PuDragonAchievements.grant(player, "skill_master");
                SKILL_MASTER_GRANTED.put(uuid, true);
            }
        }

        // ── 远古巨龙：成长期达到100%成熟 ──
        if (!ANCIENT_GRANTED.getOrDefault(uuid, false)) {
            // Growth is compared with 1.0, so only full maturity counts.
            if (handler.getGrowth() >= 1.0) {
                PuDragonAchievements.grant(player, "ancient_dragon");
                ANCIENT_GRANTED.put(uuid, true);
            }
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  装备变化（穿全套套装）
    // ═══════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Any equipment change rereads all four armour slots, so the grant is attempted on every
        // change while the full set is worn. Each slot must hold exactly the matching radiation
        // piece.
        ItemStack helmet    = player.getItemBySlot(EquipmentSlot.HEAD);
        ItemStack chest     = player.getItemBySlot(EquipmentSlot.CHEST);
        ItemStack legs      = player.getItemBySlot(EquipmentSlot.LEGS);
        ItemStack feet      = player.getItemBySlot(EquipmentSlot.FEET);

        boolean hasHelmet = helmet.is(ModItems.RADIATION_HELMET.get());
        boolean hasChest  = chest.is(ModItems.RADIATION_CHESTPLATE.get());
        boolean hasLegs   = legs.is(ModItems.RADIATION_LEGGINGS.get());
        boolean hasFeet   = feet.is(ModItems.RADIATION_BOOTS.get());

        if (hasHelmet && hasChest && hasLegs && hasFeet) {
            PuDragonAchievements.grant(player, "wear_full_suit");
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  清理
    // ═══════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes both flags so they start unset on the next login.
        SKILL_MASTER_GRANTED.remove(event.getEntity().getUUID());
        ANCIENT_GRANTED.remove(event.getEntity().getUUID());
    }

    // ═══════════════════════════════════════════════════════════
    //  触发点：进入辐射区块
    // ═══════════════════════════════════════════════════════════

    /** 玩家进入辐射区域时调用 */
    public static void onEnterRadiationChunk(ServerPlayer player) {
        // Each call attempts the grant directly; no counter or flag is kept here.
        PuDragonAchievements.grant(player, "enter_radiation_chunk");
    }

    /** 授予“辐射免疫”成就 */
    public static void onRadiationFullBuff(ServerPlayer player) {
        // Same direct grant as above, with nothing stored in this class.
        PuDragonAchievements.grant(player, "radiation_immunity");
    }
}
