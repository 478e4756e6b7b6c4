/*
 * When a living entity finishes eating this item, vanilla eating runs first and its result is
 * returned unchanged. The extra steps run only on the server, only for a player, and only for one
 * that is not a plutonium dragon. They also need a positive radiation value, looked up per item in
 * PlutoniumDragonEvents. If so, eight existing effects are stripped, and a radiation effect scaled
 * by that value is added. The player's stored radiation level is raised toward a cap of 100, and
 * confusion and hunger are added at values 5 and 10.
 */
package by.FenriVex.pud.item;

import by.FenriVex.pud.PlutoniumDragonEvents;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.radiation.RadiationManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 放射性食物 — 吃入后污染玩家
 * 辐射值越高对玩家越有害
 */
public class RadiationFoodItem extends Item {

    public RadiationFoodItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
        // The super call consumes the stack and applies normal food before any radiation logic, so
        // the non-player and client paths behave exactly like a plain food item.
        ItemStack result = super.finishUsingItem(stack, level, livingEntity);

        if (!level.isClientSide() && livingEntity instanceof ServerPlayer player) {
            if (!PlutoniumDragonEvents.isPlutoniumDragon(player)) {
                int radValue = PlutoniumDragonEvents.getRadiationValue(this);
                if (radValue > 0) {
                    // 血肉之躯承受不住 — 先清除现有效果，再叠加负面
                    player.removeEffect(MobEffects.DAMAGE_BOOST);
                    player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
                    player.removeEffect(MobEffects.REGENERATION);
                    player.removeEffect(MobEffects.NIGHT_VISION);
                    player.removeEffect(MobEffects.DIG_SPEED);
                    player.removeEffect(MobEffects.MOVEMENT_SPEED);
                    player.removeEffect(MobEffects.GLOWING);
                    player.removeEffect(MobEffects.CONFUSION);

                    // 设置辐射污染 — radValue 越高污染越重
                    int duration = Math.min(radValue * 120, 6000);
                    int amplifier = Math.min(radValue / 4, 3);
                    player.addEffect(new MobEffectInstance(
                        ModEffects.radiationHolder(),
                        duration,
                        amplifier
                    ));

                    // 直接给辐射值
                    int currentRad = RadiationManager.getRadiationLevel(player);
                    // The gain is clamped so the level never passes 100. With current 95 and
                    // radValue 5, increase is min(10, 5) = 5, giving 100. At 100 or above,
                    // increase is not positive and nothing is written.
                    int increase = Math.min(radValue * 2, 100 - currentRad);
                    if (increase > 0) {
                        RadiationManager.setRadiationLevel(player, currentRad + increase);
                    }

                    // 高辐射值额外效果
                    if (radValue >= 5) {
                        // Confusion was removed above, so this adds a fresh instance lasting
                        // radValue × 100 ticks, capped at 3000.
                        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, Math.min(radValue * 100, 3000), 0));
                    }
                    if (radValue >= 10) {
                        // Hunger reuses the radiation effect's amplifier, so its strength rises
                        // with radValue up to level 3.
                        player.addEffect(new MobEffectInstance(MobEffects.HUNGER, Math.min(radValue * 100, 4000), amplifier));
                    }

                    // Passing true shows the message above the hotbar rather than in chat.
                    player.displayClientMessage(
                        Component.literal("§c☢ 放射性食物！辐射值 +" + radValue), true);
                }
            }
        }
        return result;
    }

}
