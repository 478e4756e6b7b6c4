package by.FenriVex.pud.effect;

import by.FenriVex.pud.PlutoniumDragonEvents;
import by.FenriVex.pud.registry.ModParticles;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * 辐射效果 - 辐射污染的标记
 *
 * RadiationManager keeps it on while a player's radiation level is above 0, with amplifier
 * level / 20, and radioactive food adds it directly. The effect itself gives off fumes and, from
 * amplifier 1, deals magic damage every 40 ticks (0.5 per amplifier level). Plutonium dragons are
 * unaffected.
 */
public class RadiationEffect extends MobEffect {

    private static final int DAMAGE_INTERVAL = 40;
    private static final int FUME_INTERVAL = 10;

    public RadiationEffect() {
        super(MobEffectCategory.HARMFUL, 0x4CFF00);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (!(entity.level() instanceof ServerLevel level)) return true;
        if (entity instanceof Player player && PlutoniumDragonEvents.isPlutoniumDragon(player)) return true;

        // 辐射烟雾
        if (entity.tickCount % FUME_INTERVAL == 0) {
            level.sendParticles(ModParticles.RADIATION_FUME.get(),
                    entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    1 + amplifier, 0.3, 0.5, 0.3, 0.01);
        }

        // 辐射伤害 - 等级越高伤害越大
        if (amplifier > 0 && entity.tickCount % DAMAGE_INTERVAL == 0) {
            entity.hurt(entity.damageSources().magic(), 0.5F * amplifier);
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Every tick; applyEffectTick spaces out its own work by the entity's tickCount.
        return true;
    }
}
