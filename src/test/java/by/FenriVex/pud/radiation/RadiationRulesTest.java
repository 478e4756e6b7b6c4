/*
 * Checks the rate rules of the player's level. The rise is capped at 1 a second whatever the
 * sources, it falls 1 a second, 2 in water, faster with a suit piece, and it stops at 100. Each
 * change is measured with changeOver100Ticks, which reads the level before and after a 99-tick
 * wait using RadiationLevelTest's parser.
 */
package by.FenriVex.pud.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import by.FenriVex.pud.GameTest;

import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RadiationRulesTest extends GameTest {

    /** Reopens the world with a seed that turns no chunk radioactive where the player stands (which would add to the level). */
    @BeforeAll
    static void seedWithoutRadiationChunks() throws IOException {
        // Seed 240 is written before the world reopens.
        reopen(dir -> writeSeed(dir, 240L));
    }

    /** The change of the level over the next 100 ticks (five updates). */
    private static int changeOver100Ticks() {
        // Five level updates, one every 20 ticks, fall between the two reads, so a rate of 1 a
        // second shows as ±5.
        int from = RadiationLevelTest.level();
        run("wait 99");
        return RadiationLevelTest.level() - from;
    }

    @Test
    void radiationRisesOneASecondFallsOneASecondTwoInWaterFasterInASuitAndStopsAt100() {
        // However strong the sources, the level rises by at most 1 a second.
        run("/setblock 1 -60 0 pu_dragon:radiation_ore", "/setblock -1 -60 0 pu_dragon:uranium_ore");
        // Two ores next to the player still give only +5.
        assertEquals(5, changeOver100Ticks());

        run("/setblock 1 -60 0 minecraft:air", "/setblock -1 -60 0 minecraft:air",
                "/pud give Dev pu_dragon:plutonium_stew", "use");
        assertEquals(-5, changeOver100Ticks());
        // Water at the player's own block doubles the decay.
        run("/setblock 0 -60 0 minecraft:water");
        assertEquals(-10, changeOver100Ticks());
        // One suit piece: 25% protection and 5% decay boost, 0.05 x 1.25 x 1.05 x 20 = 1.3125 a
        // second; the fractions add up to 6 in five seconds.
        run("/setblock 0 -60 0 minecraft:air", "/pud give Dev pu_dragon:radiation_chestplate", "use", "wait 40");
        assertEquals(-6, changeOver100Ticks());

        // Four stews add 120, and the level is clamped to 100.
        for (int i = 0; i < 4; i++) run("/pud give Dev pu_dragon:plutonium_stew", "use");
        assertEquals(100, RadiationLevelTest.level());
    }
}
