/*
 * Fires a one-shot nuclear blast on a server player: on the first effect tick it broadcasts a
 * marker particle one block above the feet, calls the blast handler, then removes itself.
 */
package by.FenriVex.pud.effect;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.handler.NuclearBlastHandler;
import by.FenriVex.pud.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * 核爆效果 - 生效时立即触发核爆并移除自身
 */
public class NuclearBlastEffect extends MobEffect {

    public NuclearBlastEffect() {
        super(MobEffectCategory.NEUTRAL, 0x3399FF);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Only server players react; on any other entity the effect does nothing and runs until it
        // expires.
        if (entity instanceof ServerPlayer player) {
            // 广播引爆标志特效
            ModNetwork.broadcastParticleTrigger(player, "nuclear_blast", player.getX(), player.getY() + 1, player.getZ(), 128.0);

            // 触发核爆
            NuclearBlastHandler.triggerNuclearBlast(player);

            // 移除效果
            player.removeEffect(ModEffects.nuclearBlastHolder());

            Pu_Dragon.LOGGER.info("核爆效果触发: {}", player.getName().getString());
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Returning true makes the blast fire on the first tick after the effect is applied rather
        // than on a timed interval.
        return true;
    }
}
