/*
 * Turns a server player into a flying, no-clip, invisible, invulnerable and silent form,
 * reapplying all of it every tick. Flight speed rises with the amplifier, and armor is cut by 20
 * points. Other living entities get only invisibility, no-clip, no gravity and silence. Every
 * change is written straight onto the entity, so it stays after the effect ends unless something
 * resets it.
 */
package by.FenriVex.pud.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class QuantumizedEffect extends MobEffect {

    /**
     * A fixed id lets each tick remove and re-add the same armor modifier instead of stacking a
     * new one.
     */
    private static final ResourceLocation QUANTUM_ARMOR_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("pu_dragon", "quantum_armor_removal");

    public QuantumizedEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x88AAFF);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (entity instanceof ServerPlayer p) {
            // 开启飞行 - 为所有等级启用基础飞行能力
            if (!p.getAbilities().mayfly) {
                p.getAbilities().mayfly = true;
            }

            // 确保飞行状态始终开启（所有等级都可以飞行）
            if (!p.getAbilities().flying) {
                p.getAbilities().flying = true;
            }

            // 设置飞行速度（比原版快，等级越高速度越快）
            // 原版飞行速度是 0.05
            p.getAbilities().setFlyingSpeed(0.15F + amplifier * 0.05F);
            // Amplifier 0 gives a flight speed of 0.15, and amplifier 2 gives 0.15 + 2 * 0.05 =
            // 0.25. onUpdateAbilities sends the changed abilities to the client.
            p.onUpdateAbilities();

            // 启用穿墙
            p.noPhysics = true;

            // 完全隐身
            p.setInvisible(true);

            // 无敌
            p.setInvulnerable(true);

            // 临时移除盔甲 - 使用唯一的 ResourceLocation
            AttributeInstance armorAttr = p.getAttribute(Attributes.ARMOR);
            // Because the old modifier is removed before the flat -20 is added, the total
            // reduction stays at 20 however many ticks pass.
            if (armorAttr != null) {
                // 先移除可能存在的旧修饰符
                armorAttr.removeModifier(QUANTUM_ARMOR_MODIFIER);
                // 添加新的修饰符
                armorAttr.addTransientModifier(new AttributeModifier(
                        QUANTUM_ARMOR_MODIFIER,
                        -20.0,  // 移除 20 点盔甲
                        AttributeModifier.Operation.ADD_VALUE));
            }

            // 不播放音效 - 完全静音
            p.setSilent(true);
        } else {
            // 其他实体应用基础效果
            entity.setInvisible(true);
            // Non-players get only invisibility, no-clip without gravity (so they don't sink through
            // the ground) and silence: no flight, invulnerability or armor change.
            entity.noPhysics = true;
            entity.setNoGravity(true);
            entity.setSilent(true);
        }
        return true;
    }

    // 保留父类的修饰符移除行为
    @Override
    public void removeAttributeModifiers(AttributeMap attributeMap) {
        super.removeAttributeModifiers(attributeMap);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }
}
