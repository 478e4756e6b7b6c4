/*
 * Checks that growth sets tiered attribute modifiers, that they return after death and respawn,
 * and that turning human removes them. A table test pins the growth value at which each tier
 * starts.
 */
package by.FenriVex.pud.growth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import by.FenriVex.pud.GameTest;

import java.io.IOException;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GrowthTiersTest extends GameTest {

    /** Reopens the world with a seed that turns no chunk radioactive where the player stands (which would keep the wither from killing). */
    @BeforeAll
    static void seedWithoutRadiationChunks() throws IOException {
        reopen(dir -> writeSeed(dir, 240L));
    }

    private static double armor() {
        return game.player().getAttributeValue(Attributes.ARMOR);
    }

    @Test
    void job16_growthTierModifiersFollowGrowthAndSurviveDeath() {
        run("/dragon pu_dragon:plutonium_dragon 0.6", "wait 1");
        ServerPlayer before = game.player();
        // Growth 0.6 falls in the tier that starts at 0.5: armor 7, toughness 4, and speed 0.1 ×
        // 1.22.
        assertEquals(7.0, armor(), 1e-9);
        assertEquals(4.0, before.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-9);
        assertEquals(0.1 * 1.22, before.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);

        // The hurt cooldown lets one wither hit through every 10 ticks: 20 health take 200 ticks.
        run("/effect give Dev minecraft:wither 60 5", "wait 210", "click Respawn");
        ServerPlayer after = game.player();
        // Respawn yields a new ServerPlayer object, so equal values show that the modifiers were
        // applied again to it. The stored tier name must be level_2.
        assertNotSame(before, after);
        assertEquals("level_2", after.getPersistentData().getString("pu_dragon_last_growth_level"));
        assertEquals(7.0, armor(), 1e-9);
        assertEquals(0.1 * 1.22, after.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);

        // Back to human, the growth bonuses go.
        run("/dragon human", "wait 1");
        // The after object stays current here because no respawn happens in between.
        assertEquals(0.1, after.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(0.0, after.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
    }

    @Test
    void growthThresholdsSplitTheFourTiersAtTheirLowerBound() {
        // Each growth value pairs with an expected armor: none below 0.25, 3 from 0.25, 7 from
        // 0.5, and 12 from 0.75. The final 0.1 checks that dropping back down removes the armor.
        String[] growth = {"0.0", "0.2499", "0.25", "0.4999", "0.5", "0.7499", "0.75", "1.0", "0.1"};
        double[] armor = {0.0, 0.0, 3.0, 3.0, 7.0, 7.0, 12.0, 12.0, 0.0};
        for (int i = 0; i < growth.length; i++) {
            run("/dragon pu_dragon:plutonium_dragon " + growth[i], "wait 1");
            assertEquals(armor[i], armor(), 1e-9, "growth " + growth[i]);
        }
    }
}
