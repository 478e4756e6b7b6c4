/*
 * Puts on three suit pieces one after another and checks the protection shown after each one. It
 * then checks how that protection stacks with a cave dragon's resistance.
 */
package by.FenriVex.pud.radiation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import org.junit.jupiter.api.Test;

class SuitProtectionTest extends GameTest {

    @Test
    void suitProtectsAQuarterPerPieceWithBonusesAndStacksWithSpecies() {
        String[] pieces = {"helmet", "chestplate", "leggings"};
        // 55% and 85% are 5 and 10 above 2 × 25 and 3 × 25, the bonuses for the second and third
        // piece.
        String[] shown = {"25.0%", "55.0%", "85.0%"};
        for (int i = 0; i < 3; i++) {
            RadiationSuitTest.putOn(pieces[i]);
            // Waits 40 ticks before each check so it reports the new piece.
            String out = run("wait 40", "/pud radiation check");
            assertTrue(out.contains("辐射防护: " + shown[i]), out);
        }
        // A cave dragon resists 70% on its own: 1 - 0.3 x 0.15.
        String out = run("/dragon dragonsurvival:cave_dragon", "wait 40", "/pud radiation check");
        assertTrue(out.contains("辐射防护: 95.5%"), out);
    }
}
