/*
 * Checks radioactive food. Eating it shows an action bar message with the food's value and raises
 * the level by twice that value. It also gives a radiation effect with amplifier value / 4
 * (integer division) and strips the food's own beneficial effects. A plutonium dragon eats the
 * same stew with none of this.
 */
package by.FenriVex.pud.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

class RadioactiveFoodTest extends GameTest {

    /**
     * Resolved from the registry when the class loads; it throws if the mod's effect is not
     * registered.
     */
    private static final Holder<MobEffect> RADIATION =
            BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse("pu_dragon:radiation")).orElseThrow();

    @Test
    void job12_radioactiveFoodIrradiatesHumansByItsValueButNotPlutoniumDragons() {
        ServerPlayer dev = game.player();
        // A uranium cookie (value 1): level +2, a weak radiation effect, its haste taken away.
        String out = run("/pud give Dev pu_dragon:uranium_cookie", "use");
        assertTrue(out.contains("[ACTIONBAR] ☢ 放射性食物！辐射值 +1"), out);
        // 1 / 4 = 0 in integer division.
        assertEquals(0, dev.getEffect(RADIATION).getAmplifier());
        // At value 1, neither the cookie's haste nor nausea or hunger remain.
        assertFalse(dev.hasEffect(MobEffects.DIG_SPEED) || dev.hasEffect(MobEffects.CONFUSION) || dev.hasEffect(MobEffects.HUNGER));

        // Plutonium stew (value 15): level +30, radiation amplifier 15 / 4 = 3, nausea and hunger,
        // and none of the stew's own resistance, regeneration and night vision.
        int before = RadiationLevelTest.level();
        out = run("/pud give Dev pu_dragon:plutonium_stew", "use");
        assertTrue(out.contains("[ACTIONBAR] ☢ 放射性食物！辐射值 +15"), out);
        // 29 rather than 30 leaves room for one step of decay between the two reads.
        assertTrue(RadiationLevelTest.level() >= before + 29);
        MobEffectInstance radiation = dev.getEffect(RADIATION);
        assertEquals(3, radiation.getAmplifier());
        // Hunger uses the same amplifier of 3.
        assertEquals(3, dev.getEffect(MobEffects.HUNGER).getAmplifier());
        assertTrue(dev.hasEffect(MobEffects.CONFUSION));
        assertFalse(dev.hasEffect(MobEffects.DAMAGE_RESISTANCE) || dev.hasEffect(MobEffects.REGENERATION)
                || dev.hasEffect(MobEffects.NIGHT_VISION));

        // A plutonium dragon just eats it.
        run("/dragon pu_dragon:plutonium_dragon", "wait 160");
        out = run("/pud give Dev pu_dragon:plutonium_stew", "use");
        assertFalse(out.contains("放射性食物"), out);
        // A level of 0 after eating shows the stew added nothing for a plutonium dragon.
        assertEquals(0, RadiationLevelTest.level());
        // The stew's own effects are kept this time.
        assertTrue(dev.hasEffect(MobEffects.DAMAGE_RESISTANCE) && dev.hasEffect(MobEffects.NIGHT_VISION));
    }
}
