/*
 * Buffs a server player while the effect lasts, scaling the buffs by the player's "overload" skill
 * level instead of the effect amplifier. Every tick is eligible, and the tick body splits work by
 * the player's tickCount: modifiers are refreshed every 20 ticks, eight vanilla harmful effects
 * are cleared every 10, a circle is spawned every 40 and a flame particle every 3. Modifiers are
 * transient, multiply the base value and use fixed ids, so reapplying replaces them instead of
 * stacking; removeAll strips them by the same ids.
 */
package by.FenriVex.pud.effect;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.handler.AbilityEffectHandler;
import by.FenriVex.pud.handler.SkillEffectHandler;
import by.FenriVex.pud.network.ModNetwork;
import by.dragonsurvivalteam.dragonsurvival.registry.DSAttributes;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class OverloadEffect extends MobEffect {

    /**
     * Fixed ids let applyModifiers replace its own modifier on each refresh and let
     * removeModifiers find it. MOD_FLIGHT is used only on the Dragon Survival flight attribute.
     */
    private static final ResourceLocation MOD_ATTACK = Pu_Dragon.res("ovl_atk");
    private static final ResourceLocation MOD_SPEED = Pu_Dragon.res("ovl_spd");
    private static final ResourceLocation MOD_FLIGHT = Pu_Dragon.res("ovl_flt");

    // 加成系数 - 根据等级调整
    public static final double ATTACK_BOOST_BASE = 0.20;   // 基础 +20%
    public static final double ATTACK_BOOST_PER_LEVEL = 0.10; // 每级 +10%
    public static final double SPEED_BOOST_BASE = 0.15;     // 基础 +15%
    public static final double SPEED_BOOST_PER_LEVEL = 0.08; // 每级 +8%
    public static final double FLIGHT_BOOST_BASE = 0.15;    // 基础 +15% (Flight Speed)
    public static final double FLIGHT_BOOST_PER_LEVEL = 0.08; // 每级 +8%

    public OverloadEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFF3300);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (entity instanceof ServerPlayer p) {
            // 获取技能等级
            int overloadLevel = SkillEffectHandler.getAbilityLevel(p, "overload");
            // A missing or zero level falls back to 1, so the base boosts still apply.
            if (overloadLevel <= 0) overloadLevel = 1;

            // 持续BUFF
            if (p.tickCount % 20 == 0) applyModifiers(p, overloadLevel);

            // 清除负面
            if (p.tickCount % 10 == 0) clearNegativeEffects(p);

            // 生成阵法
            if (p.tickCount % 40 == 0) {
                // Spawned at the player's position at that moment, once every 40 ticks.
                AbilityEffectHandler.spawnOverloadCircle(p.serverLevel(), p.position());
            }

            // 粒子
            if (p.tickCount % 3 == 0) {
                ServerLevel sl = p.serverLevel();
                // Places one flame at a random point in a 1.5-block square centred on the player,
                // up to 2 blocks above the feet.
                sl.sendParticles(ParticleTypes.FLAME,
                        p.getX() + (sl.random.nextDouble() - 0.5) * 1.5,
                        p.getY() + sl.random.nextDouble() * 2.0,
                        p.getZ() + (sl.random.nextDouble() - 0.5) * 1.5,
                        1, 0, 0.02, 0, 0);
            }
            return true;
        }
        // Non-players get no buff, cleanup or visuals; returning true keeps the effect running for
        // them too.
        return true;
    }

    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        super.onEffectStarted(entity, amplifier);
        if (entity instanceof ServerPlayer p) {
            // 广播激活特效
            ModNetwork.broadcastParticleTrigger(p, "overload_activate", p.getX(), p.getY(), p.getZ(), 64.0);

            // 获取技能等级
            int overloadLevel = SkillEffectHandler.getAbilityLevel(p, "overload");
            if (overloadLevel <= 0) overloadLevel = 1;
            // Applying at once means the buff does not wait for the next tick divisible by 20.
            applyModifiers(p, overloadLevel);
        }
    }

    /**
     * Strips all four modifiers by their fixed ids; removing an id that is not present does
     * nothing.
     */
    public static void removeAll(ServerPlayer p) {
        removeModifiers(p);
    }

    private static void applyModifiers(ServerPlayer p, int level) {
        // Boost for level L is BASE + PER_LEVEL * (L - 1), taken as a fraction of the base value.
        // At level 3, attack gets 0.20 + 0.10 * 2 = 0.40, and speed and flight each get 0.15 +
        // 0.08 * 2 = 0.31.
        double attackBoost = ATTACK_BOOST_BASE + ATTACK_BOOST_PER_LEVEL * (level - 1);
        double speedBoost = SPEED_BOOST_BASE + SPEED_BOOST_PER_LEVEL * (level - 1);
        double flightBoost = FLIGHT_BOOST_BASE + FLIGHT_BOOST_PER_LEVEL * (level - 1);

        // 攻击加成
        addMod(p, Attributes.ATTACK_DAMAGE, MOD_ATTACK, attackBoost);

        // 移动速度
        addMod(p, Attributes.MOVEMENT_SPEED, MOD_SPEED, speedBoost);

        // 飞行速度属性 (vanilla)
        addMod(p, Attributes.FLYING_SPEED, Pu_Dragon.res("ovl_fly"), flightBoost);

        // 飞行速度 (Dragon Survival specific)
        var flight = p.getAttribute(DSAttributes.FLIGHT_SPEED);
        // The Dragon Survival attribute may be absent on this player, so it is only changed when
        // present. It uses MOD_FLIGHT, a separate id from the vanilla flying-speed modifier.
        if (flight != null) {
            flight.removeModifier(MOD_FLIGHT);
            flight.addTransientModifier(new AttributeModifier(MOD_FLIGHT, flightBoost,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }

        // The int casts truncate the percentages for the log.
        Pu_Dragon.LOGGER.debug("超载加成(等级{}): 攻击+{}% 速度+{}% 飞行+{}%",
                level, (int)(attackBoost * 100), (int)(speedBoost * 100), (int)(flightBoost * 100));
    }

    private static void removeModifiers(ServerPlayer p) {
        removeMod(p, Attributes.ATTACK_DAMAGE, MOD_ATTACK);
        removeMod(p, Attributes.MOVEMENT_SPEED, MOD_SPEED);
        // This id is built inline rather than held in a constant, so it must stay the same string
        // as in applyModifiers.
        removeMod(p, Attributes.FLYING_SPEED, Pu_Dragon.res("ovl_fly"));

        var flight = p.getAttribute(DSAttributes.FLIGHT_SPEED);
        if (flight != null) {
            flight.removeModifier(MOD_FLIGHT);
        }
    }

    private static void addMod(ServerPlayer p, Holder<Attribute> attr, ResourceLocation id, double val) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        // Removing first stops addTransientModifier from rejecting a second modifier with the same
        // id, so each refresh replaces the old value. Transient modifiers are not saved with the
        // player.
        inst.removeModifier(id);
        inst.addTransientModifier(new AttributeModifier(id, val, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    private static void removeMod(ServerPlayer p, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }

    private void clearNegativeEffects(ServerPlayer p) {
        // Only these eight vanilla effects are cleared; other harmful effects stay. The loop walks a
        // copy, since removing an effect changes the live collection.
        for (MobEffectInstance effect : List.copyOf(p.getActiveEffects())) {
            if (effect.getEffect().is(MobEffects.WEAKNESS)) p.removeEffect(MobEffects.WEAKNESS);
            if (effect.getEffect().is(MobEffects.MOVEMENT_SLOWDOWN)) p.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            if (effect.getEffect().is(MobEffects.POISON)) p.removeEffect(MobEffects.POISON);
            if (effect.getEffect().is(MobEffects.WITHER)) p.removeEffect(MobEffects.WITHER);
            if (effect.getEffect().is(MobEffects.BLINDNESS)) p.removeEffect(MobEffects.BLINDNESS);
            if (effect.getEffect().is(MobEffects.DIG_SLOWDOWN)) p.removeEffect(MobEffects.DIG_SLOWDOWN);
            if (effect.getEffect().is(MobEffects.CONFUSION)) p.removeEffect(MobEffects.CONFUSION);
            if (effect.getEffect().is(MobEffects.HUNGER)) p.removeEffect(MobEffects.HUNGER);
        }
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // applyEffectTick runs every tick; the tickCount checks inside it throttle the actual
        // work.
        return true;
    }
}
