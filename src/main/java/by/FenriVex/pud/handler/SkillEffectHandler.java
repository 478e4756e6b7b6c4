/*
 * Grants and strips the plutonium dragon's server-side abilities. On each player post-tick it
 * checks whether the player is a dragon of the plutonium species. If so, it refreshes night vision
 * and periodic healing using ability levels stored in the player's persistent NBT. If not, it
 * tears down every modifier, effect and cache tied to the species, but only on the first tick it
 * sees the player or on the tick the player leaves that state. The damage hook adds melee claw
 * effects for plutonium attackers and cuts projectile and explosion damage for plutonium victims,
 * while public helpers apply or remove modifiers by id and start ultimate effects.
 */
package by.FenriVex.pud.handler;

import by.FenriVex.pud.PlutoniumDragonEvents;
import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.registry.ModParticles;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateHandler;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.registry.DSAttributes;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 技能效果处理器
 * 核心功能：应用/清除钚龙属性修饰符和能力效果
 */
@EventBusSubscriber(modid = "pu_dragon")
public class SkillEffectHandler {

    // 钚龙种族 ID
    private static final ResourceLocation PLUTONIUM_DRAGON_ID = Pu_Dragon.res("plutonium_dragon");

    // ========== 属性修饰符 ID 常量 ==========
    // 原版属性修饰符
    private static final ResourceLocation SCALES_ARMOR = Pu_Dragon.res("plutonium_scales_armor");
    /**
     * removeAllPlutoniumModifiers removes modifiers by these exact ids on their matching
     * attributes, so a modifier added under another id or on another attribute is not covered by
     * its explicit list.
     */
    private static final ResourceLocation SCALES_TOUGHNESS = Pu_Dragon.res("plutonium_scales_toughness");
    private static final ResourceLocation ATOMIC_TENACITY_KNOCKBACK = Pu_Dragon.res("atomic_tenacity_knockback");
    private static final ResourceLocation PLUTONIUM_SPEED = Pu_Dragon.res("plutonium_speed");

    // DS 属性修饰符
    private static final ResourceLocation PLUTONIUM_FLIGHT_SPEED = Pu_Dragon.res("plutonium_flight_speed");
    private static final ResourceLocation PLUTONIUM_MANA = Pu_Dragon.res("plutonium_magic");
    private static final ResourceLocation PLUTONIUM_MANA_REGEN = Pu_Dragon.res("plutonium_mana_regen");

    // 大招属性修饰符
    private static final ResourceLocation FISSION_SCALE = Pu_Dragon.res("fission_scale");
    private static final ResourceLocation FUSION_SCALE = Pu_Dragon.res("fusion_scale");
    private static final ResourceLocation OVL_ATTACK = Pu_Dragon.res("ovl_atk");
    private static final ResourceLocation OVL_SPEED = Pu_Dragon.res("ovl_spd");
    private static final ResourceLocation OVL_FLIGHT = Pu_Dragon.res("ovl_flt");

    // 成长型盔甲属性修饰符（盔甲值和韧性）
    private static final ResourceLocation GROWTH_ARMOR = Pu_Dragon.res("growth_armor");
    private static final ResourceLocation GROWTH_ARMOR_TOUGH = Pu_Dragon.res("growth_armor_toughness");

    // 玩家龙状态缓存（用于检测状态切换）
    private static final Map<UUID, Boolean> LAST_DRAGON_STATE = new ConcurrentHashMap<>();

    // ========== 每 tick 处理 ==========

    /**
     * 玩家每 tick：检测状态切换+应用能力效果
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Only server players are handled, so the client-side tick never touches modifiers,
        // effects or the state map.
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        UUID uuid = player.getUUID();

        // A player with no dragon state capability counts as not a plutonium dragon.
        boolean isDragon = DragonStateProvider.getOptional(serverPlayer)
                .map(h -> h.isDragon() && isPlutoniumDragon(h))
                .orElse(false);

        // A null result means this player has not been seen since the map was filled, which forces
        // one cleanup pass below even if the player was never a plutonium dragon.
        Boolean wasDragon = LAST_DRAGON_STATE.get(uuid);

        if (isDragon) {
            // ===== 钚龙：发放能力效果 =====
            int nightVisionLevel = getAbilityLevel(serverPlayer, "night_vision");
            int tenacityLevel = getAbilityLevel(serverPlayer, "atomic_tenacity");

            // The 400-tick effect is re-added every tick while the condition holds, so it keeps
            // being topped up and is hidden as non-ambient with no particles but a visible icon.
            if (nightVisionLevel >= 0) {
                serverPlayer.addEffect(new MobEffectInstance(
                        MobEffects.NIGHT_VISION, 400, 0, false, false, true));
            }

            // Healing fires once every 100 ticks of the player's own tick counter; for example,
            // tenacity level 2 heals 0.5 × 2 = 1.0 health per 100 ticks.
            if (tenacityLevel > 0 && serverPlayer.tickCount % 100 == 0) {
                serverPlayer.heal(0.5f * tenacityLevel);
            }

        } else {
            // ===== 非钚龙：彻底清除所有修饰符和效果 =====
            if (wasDragon == null || wasDragon) {
                // Cleanup runs only on the first non-dragon tick after being a dragon, or when the
                // state is unknown, so it is not repeated every tick for ordinary players.
                removeAllPlutoniumModifiers(serverPlayer);
                if (wasDragon == null) {
                    Pu_Dragon.LOGGER.debug("首次检测到非钚龙状态，清除残留效果: {}",
                            serverPlayer.getName().getString());
                } else {
                    Pu_Dragon.LOGGER.info("已清除玩家 {} 的钚龙残留效果",
                            serverPlayer.getName().getString());
                }
            }
        }

        // The state is stored after the branch so the next tick can detect a true-to-false
        // transition.
        LAST_DRAGON_STATE.put(uuid, isDragon);
    }

    // ========== 伤害处理 ==========

    @SubscribeEvent
    public static void onLivingHurt(LivingDamageEvent.Pre event) {
        DamageSource damageSource = event.getSource();

        // --- 原子利爪 ---
        // Only a plutonium attacker gets claws; the victim section below runs either way.
        if (damageSource.getEntity() instanceof ServerPlayer attacker && DragonStateProvider.getOptional(attacker)
                .filter(d -> d.isDragon() && isPlutoniumDragon(d)).isPresent()) {
            // 从玩家 NBT 动态读取 claws 等级
            int clawsLevel = getAbilityLevel(attacker, "atomic_claws");

            // Claws require a melee hit, meaning the attacker itself is the direct entity and the
            // damage is not tagged as a projectile; arrows and thrown items fall through to the
            // victim section only.
            if (clawsLevel > 0 && damageSource.getDirectEntity() == attacker
                    && !damageSource.is(DamageTypeTags.IS_PROJECTILE)) {
                if (attacker.serverLevel() instanceof ServerLevel sl) {
                    // Weakness amplifier is clawsLevel − 1 capped at 3, so level 1 gives amplifier
                    // 0 and level 5 or more gives amplifier 3.
                    LivingEntity target = event.getEntity();

                    // 目标周围的辐射爆发粒子
                    for (int i = 0; i < 8; i++) {
                        // Each of the 8 burst particles lands at a random angle, 0.5–1.5 blocks
                        // out horizontally and 0.5–1.0 blocks above the target's feet.
                        double a = sl.random.nextDouble() * Math.PI * 2;
                        double r = 0.5 + sl.random.nextDouble() * 1.0;
                        sl.sendParticles(
                                ModParticles.RADIATION_BURST.get(),
                                target.getX() + Math.cos(a) * r,
                                target.getY() + 0.5 + sl.random.nextDouble() * 0.5,
                                target.getZ() + Math.sin(a) * r,
                                1, 0.0, 0.0, 0.0, 0.01);
                    }

                    // 附加燃烧
                    target.setRemainingFireTicks(60);

                    // 短暂虚弱，强度随等级提升（最多 IV 级）
                    target.addEffect(new MobEffectInstance(
                            MobEffects.WEAKNESS, 40, Math.min(3, clawsLevel - 1), false, false, true));

                    // 攻击者到目标的粒子连线
                    Vec3 start = attacker.getEyePosition();
                    // The beam aims at the target's mid-height; for example, a 6-block distance
                    // places particles at 0, 1.5, 3 and 4.5 blocks from the eye.
                    Vec3 end = target.position().add(0, target.getBbHeight() / 2, 0);
                    Vec3 dir = end.subtract(start).normalize();
                    double dist = start.distanceTo(end);
                    for (double d = 0; d < dist; d += 1.5) {
                        Vec3 p = start.add(dir.scale(d));
                        sl.sendParticles(ParticleTypes.END_ROD,
                                p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0);
                    }
                }
            }
        }

        // --- 原子韧性 ---
        if (event.getEntity() instanceof ServerPlayer victim) {
            Optional<DragonStateHandler> opt = DragonStateProvider.getOptional(victim);
            // This return ends the whole handler, so any code later added after this block would
            // be skipped for non-plutonium victims.
            if (opt.isEmpty() || !opt.get().isDragon() || !isPlutoniumDragon(opt.get())) return;

            int tenacityLevel = getAbilityLevel(victim, "atomic_tenacity");

            // Projectile cut is 0.15 + 0.15 × level capped at 0.7; level 1 keeps 70% of the
            // damage, and level 4 (0.75) is capped, keeping 30%.
            if (damageSource.is(DamageTypeTags.IS_PROJECTILE) && tenacityLevel > 0) {
                event.setNewDamage(event.getNewDamage()
                        * (1.0f - Math.min(0.7f, 0.15f + 0.15f * tenacityLevel)));
            }

            // Explosion cut is 0.25 + 0.15 × level capped at 0.7; level 1 keeps 60%, and level 3
            // reaches the cap. A source carrying both tags gets both multipliers in turn.
            if (damageSource.is(DamageTypeTags.IS_EXPLOSION) && tenacityLevel > 0) {
                event.setNewDamage(event.getNewDamage()
                        * (1.0f - Math.min(0.7f, 0.25f + 0.15f * tenacityLevel)));
            }
        }
    }

    // ========== 工具方法 ==========

    /** 从玩家 NBT 动态读取指定能力的等级（服务端权威，永不缓存） */
    public static int getAbilityLevel(ServerPlayer player, String abilityName) {
        // A key that was never written reads as 0 through CompoundTag.getInt, which every caller
        // here treats as the ability being absent.
        return player.getPersistentData().getInt(
                "pu_dragon_ability_level_" + abilityName);
    }

    /** 将能力等级写入玩家 NBT（最小为 0） */
    public static void setAbilityLevel(ServerPlayer player, String abilityName, int level) {
        // Negative levels are stored as 0, so callers cannot write a level below the disabled
        // value.
        player.getPersistentData().putInt(
                "pu_dragon_ability_level_" + abilityName, Math.max(0, level));
    }

    private static boolean isPlutoniumDragon(DragonStateHandler handler) {
        // A species holder without a resource key, or no species at all, counts as not plutonium.
        if (handler.species() == null) return false;
        return handler.species().unwrapKey()
                .map(key -> PLUTONIUM_DRAGON_ID.equals(key.location()))
                .orElse(false);
    }

    /** 应用属性修饰符（先移除旧的，再添加新的） */
    public static void applyModifier(ServerPlayer player, Holder<Attribute> attribute,
            ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;

        // Removing first makes re-applying the same id replace the old modifier instead of
        // stacking a second one.
        instance.removeModifier(id);

        // Amounts within ±0.001 leave the modifier removed, so passing 0 works as a removal.
        if (Math.abs(amount) > 0.001) {
            instance.addTransientModifier(new AttributeModifier(id, amount, operation));
        }
    }

    /** 移除指定属性上的修饰符 */
    public static void removeModifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(id);
        }
    }

    /** 移除所有钚龙属性修饰符和大招效果（非钚龙时彻底清除） */
    public static void removeAllPlutoniumModifiers(ServerPlayer player) {
        removeModifier(player, Attributes.ARMOR, SCALES_ARMOR);
        removeModifier(player, Attributes.ARMOR_TOUGHNESS, SCALES_TOUGHNESS);
        removeModifier(player, Attributes.ARMOR, GROWTH_ARMOR);
        removeModifier(player, Attributes.ARMOR_TOUGHNESS, GROWTH_ARMOR_TOUGH);
        removeModifier(player, Attributes.KNOCKBACK_RESISTANCE, ATOMIC_TENACITY_KNOCKBACK);
        removeModifier(player, Attributes.MOVEMENT_SPEED, PLUTONIUM_SPEED);
        removeModifier(player, DSAttributes.FLIGHT_SPEED, PLUTONIUM_FLIGHT_SPEED);
        removeModifier(player, DSAttributes.MANA, PLUTONIUM_MANA);
        removeModifier(player, DSAttributes.MANA_REGENERATION, PLUTONIUM_MANA_REGEN);
        removeModifier(player, Attributes.SCALE, FISSION_SCALE);
        removeModifier(player, Attributes.SCALE, FUSION_SCALE);
        removeModifier(player, Attributes.ATTACK_DAMAGE, OVL_ATTACK);
        removeModifier(player, Attributes.MOVEMENT_SPEED, OVL_SPEED);
        removeModifier(player, DSAttributes.FLIGHT_SPEED, OVL_FLIGHT);

        // Radiation boost teardown is delegated to PlutoniumDragonEvents and runs before the armor
        // sweep below.
        PlutoniumDragonEvents.removeRadiationBoost(player);

        // 清除量子化装甲抹煞修饰符（防御）
        AttributeInstance armorAttr = player.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) {
            // This id is built inline rather than held as a constant, so it must match the id used
            // wherever the quantum armor removal is applied.
            armorAttr.removeModifier(Pu_Dragon.res("quantum_armor_removal"));
        }

        // 兜底：清除盔甲和韧性上所有 pu_dragon 命名空间的残留修饰符
        for (Holder<Attribute> attr :
                List.of(Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS)) {
            // Fallback sweep: any ARMOR or ARMOR_TOUGHNESS modifier whose id namespace is
            // pu_dragon is removed, including ids missing from the explicit list above.
            AttributeInstance inst = player.getAttribute(attr);
            if (inst != null) {
                Set<AttributeModifier> mods = inst.getModifiers();
                for (var mod : mods) {
                    if (mod.id().getNamespace().equals("pu_dragon")) {
                        inst.removeModifier(mod.id());
                        Pu_Dragon.LOGGER.debug("移除残留修饰符 {} 从属性 {}",
                                mod.id(), attr.getRegisteredName());
                    }
                }
            }
        }

        // 清除所有大招效果（防御被动状态残留）
        player.removeEffect(ModEffects.overloadHolder());
        // Each ultimate effect is removed so its state does not linger after the player stops
        // being a plutonium dragon.
        player.removeEffect(ModEffects.quantumizedHolder());
        player.removeEffect(ModEffects.nuclearBlastHolder());
        player.removeEffect(ModEffects.gravityCompressionHolder());
        player.removeEffect(ModEffects.laserGuidanceHolder());
        player.removeEffect(ModEffects.decayNovaHolder());
        player.removeEffect(ModEffects.radiationHolder());

        // 清除量子化残留：恢复飞行/碰撞/无敌/可见/声音
        if (!player.hasEffect(ModEffects.quantumizedHolder())) {
            // 创造/旁观模式自带飞行能力，不能收回
            if (!player.isCreative() && !player.isSpectator()) {
                // Flight is revoked only for survival and adventure players, since creative and
                // spectator players rely on these flags themselves.
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
            }
            // 0.05 is the vanilla default flying speed; onUpdateAbilities sends the changed
            // abilities to the client.
            player.getAbilities().setFlyingSpeed(0.05f);
            player.onUpdateAbilities();
            player.noPhysics = false;
            player.setInvisible(false);
            player.setInvulnerable(false);
            player.setSilent(false);
        }

        // 清除锁定目标和保护缓存
        TargetTrackingHandler.clearTarget(player);
        // Clearing the target also stops TargetTrackingHandler's gravity pull, which depends on a
        // stored target.
        PlutoniumDragonEvents.clearProtectionCache(player.getUUID());

        Pu_Dragon.LOGGER.debug("已彻底清除玩家 {} 的所有钚龙修饰符和效果",
                player.getName().getString());
    }

    // ========== 大招触发方法 ==========

    /** 触发核爆炸 */
    public static void triggerNuclearBlast(ServerPlayer player) {
        // The 2-tick duration makes this effect last only briefly once added.
        player.addEffect(new MobEffectInstance(
                ModEffects.nuclearBlastHolder(),
                2, 0, false, false, true));
    }

    /** 触发引力坍缩 */
    public static void triggerGravityCompression(ServerPlayer player) {
        // 6200 ticks is 310 seconds of the effect; TargetTrackingHandler pulls the player toward
        // any locked target for as long as the effect lasts.
        player.addEffect(new MobEffectInstance(
                ModEffects.gravityCompressionHolder(),
                6200, 0, false, false, true));
    }

    /** 触发激光制导 */
    public static void triggerLaserGuidance(ServerPlayer player) {
        // The effect is added for 200 ticks, that is 10 seconds.
        player.addEffect(new MobEffectInstance(
                ModEffects.laserGuidanceHolder(),
                200, 0, false, false, true));
    }
}
