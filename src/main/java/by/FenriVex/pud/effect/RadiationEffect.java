/*
 * Declares the harmful radiation status effect with a green display colour. It adds no behaviour
 * of its own beyond what MobEffect provides.
 */
package by.FenriVex.pud.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 辐射效果 - 辐射污染的标记
 *
 * RadiationManager keeps it on while a player's radiation level is above 0, with amplifier
 * level / 20, and radioactive food adds it directly. The harm itself comes from RadiationManager.
 */
public class RadiationEffect extends MobEffect {

    public RadiationEffect() {
        super(MobEffectCategory.HARMFUL, 0x4CFF00);
    }
}
