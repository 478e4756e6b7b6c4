/*
 * Follows the player's radiation level through several stages: it rises near ore, falls away from
 * it, hurts above 80, and is reset by logging out and by dying and respawning. The level is read
 * by parsing the chat output of /pud radiation check. That static reader is also used by other
 * tests in the package. The steps run in order on one player, so each assertion depends on the
 * level the previous steps left behind.
 */
package by.FenriVex.pud.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RadiationLevelTest extends GameTest {

    /** Reopens the world with a seed that turns no chunk around spawn radioactive (which would keep the level up). */
    @BeforeAll
    static void seedWithoutRadiationChunksAtSpawn() throws IOException {
        // Seed 12345 is written before the world reopens.
        reopen(dir -> writeSeed(dir, 12345L));
    }

    /**
     * Captures the integer level printed before " / 100".
     */
    private static final Pattern LEVEL = Pattern.compile("辐射值: (\\d+) / 100");

    /** The level /pud radiation check reports. */
    static int level() {
        String out = run("/pud radiation check");
        Matcher m = LEVEL.matcher(out);
        // A missing level line fails the calling test instead of returning a default.
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    private static void eatStews(int n) {
        // Each stew is given and then eaten with "use", so it must be the item in hand.
        for (int i = 0; i < n; i++) run("/pud give Dev pu_dragon:plutonium_stew", "use");
    }

    @Test
    void job08_radiationRisesNearSourcesFallsHurtsAtHighLevelsAndResetsOnLogoutAndRespawn() {
        // At level 0, an effect from elsewhere is left alone.
        run("/effect give Dev minecraft:weakness 60", "wait 40");
        assertTrue(game.player().hasEffect(MobEffects.WEAKNESS));

        run("/setblock 1 -60 0 pu_dragon:radiation_ore", "wait 100");
        int near = level();
        // The level rises at most 1 a second, so 100 ticks give up to 5; 4 leaves one step of
        // slack.
        assertTrue(near >= 4, "level next to the ore " + near);
        run("/setblock 1 -60 0 minecraft:air", "wait 60");
        int away = level();
        assertTrue(away < near, near + " -> " + away);
        // The client's HUD shows the level the server sent it.
        assertEquals(away, game.minecraft().player.getPersistentData().getInt("pu_dragon_radiation_level"));

        // Above 80 it hurts once a second and the harmful effects reach their top amplifier.
        eatStews(3);
        run("wait 20");
        assertTrue(level() > 80);
        assertTrue(game.player().getHealth() < game.player().getMaxHealth());
        MobEffectInstance nausea = game.player().getEffect(MobEffects.CONFUSION);
        // Amplifier 2 is the top nausea level asserted for high radiation.
        assertTrue(nausea != null && nausea.getAmplifier() == 2, "nausea " + nausea);
        assertTrue(game.player().hasEffect(MobEffects.WEAKNESS) && game.player().hasEffect(MobEffects.DIG_SLOWDOWN));

        // Logging out (Save and Quit, then Singleplayer again) forgets it.
        run("stop", "click Singleplayer");
        assertEquals(0, level());

        // A plutonium crystal carried (next to the stew in hand) raises it too.
        run("/pud give Dev pu_dragon:plutonium_stew", "/pud give Dev pu_dragon:plutonium_crystal", "wait 40");
        assertTrue(level() > 0, "carrying a plutonium crystal");

        // Dying of it and respawning forgets it.
        run("use");
        eatStews(3);
        // Four stews plus 200 ticks next to the ore are expected to kill the player.
        run("/setblock 1 -60 0 pu_dragon:radiation_ore", "wait 200");
        assertInstanceOf(DeathScreen.class, game.minecraft().screen);
        // The ore is removed before respawning so the fresh level is not pushed up again.
        run("/setblock 1 -60 0 minecraft:air", "click Respawn");
        assertEquals(0, level());
    }
}
