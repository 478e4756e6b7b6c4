/*
 * Puts on all four suit pieces and checks the advancement. It then checks full protection, which
 * keeps the level at 0 next to ore while the pieces do not wear. Finally it keeps the level above
 * 0 with stews for a while and checks that every piece wore by 1 to 19 points.
 */
package by.FenriVex.pud.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import net.minecraft.world.entity.EquipmentSlot;

import org.junit.jupiter.api.Test;

class RadiationSuitTest extends GameTest {

    /**
     * The four armour slots checked for wear.
     */
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * Gives a piece and equips it with "use", returning the output so the advancement line can be
     * searched.
     */
    static String putOn(String piece) {
        return run("/pud give Dev pu_dragon:radiation_" + piece, "use");
    }

    @Test
    void job13_fullSuitIsAwardedBlocksRadiationAndWearsWhileIrradiated() {
        // The outputs are joined so the advancement is found whichever piece completes the set.
        String out = putOn("helmet") + putOn("chestplate") + putOn("leggings") + putOn("boots");
        assertTrue(out.contains("has made the advancement [Fully Protected]"), out);

        run("wait 40", "/setblock 1 -60 0 pu_dragon:radiation_ore", "wait 100");
        out = run("/pud radiation check");
        assertTrue(out.contains("辐射防护: 100.0%") && out.contains("辐射值: 0 / 100"), out);
        // No piece wears while the level stays at 0.
        for (EquipmentSlot slot : ARMOR) assertEquals(0, game.player().getItemBySlot(slot).getDamageValue(), slot.name());

        // While the wearer's level is above 0, every piece wears: 1 point each 24000 / max damage
        // ticks at level 100, so a few points in a minute between levels 30 and 60.
        for (int i = 0; i < 2; i++) run("/pud give Dev pu_dragon:plutonium_stew", "use");
        // A stew after each 240-tick wait keeps the level above 0 for 1440 ticks in total.
        for (int i = 0; i < 6; i++) run("wait 240", "/pud give Dev pu_dragon:plutonium_stew", "use");
        for (EquipmentSlot slot : ARMOR) {
            int worn = game.player().getItemBySlot(slot).getDamageValue();
            assertTrue(worn > 0 && worn < 20, slot.name() + " " + worn);
        }
    }
}
