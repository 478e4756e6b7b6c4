/*
 * Tests the overload effect on a dragon. It raises attack damage by a fifth, clears weakness and
 * poison when given and while it lasts, is known to the client, and stops fall damage. Crouching
 * cancels it with a message and running out ends it silently; both remove the boost and the fall
 * immunity. Before the tests the world is reopened with a fixed seed, so no radioactive chunk
 * changes the attack value being compared.
 */
package by.FenriVex.pud.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.effect.ModEffects;

import java.io.IOException;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OverloadTest extends GameTest {

    /** Reopens the world with a seed that turns no chunk around spawn radioactive (whose buffs would change the attack). */
    @BeforeAll
    static void seedWithoutRadiationChunksAtSpawn() throws IOException {
        reopen(dir -> writeSeed(dir, 12345L));
    }

    /** Puts a block 10 above the ground, stands on it, breaks it and lets the player land; returns the health lost. */
    private static float fallTenBlocks() {
        ServerPlayer p = game.player();
        run("/setblock 0 -50 0 minecraft:dirt", "/pud teleport overworld");
        // Checks that the player stands on the new block before it is broken, so the fall is the
        // full height.
        assertEquals(-48.5, p.getY(), 1e-9);
        float health = p.getHealth();
        // 40 ticks cover the fall of about 11 blocks to the ground at -60.
        run("break 0 -50 0", "wait 40");
        assertEquals(-60, p.getY(), 1e-9);
        // Positive when the fall hurt; 0 under fall immunity.
        return health - p.getHealth();
    }

    private static double attack() {
        return game.player().getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    @Test
    void job19_overloadBoostsCleansesSyncsStopsFallDamageAndCrouchCancelsIt() {
        ServerPlayer p = game.player();
        run("/dragon pu_dragon:plutonium_dragon 1.0");
        double base = attack();
        run("/effect give Dev minecraft:weakness 60", "/effect give Dev minecraft:poison 60", "/effect give Dev pu_dragon:overload 60");
        // Exactly 1.2 times the base, so the weakness given just before has not lowered it.
        assertEquals(base * 1.2, attack(), 1e-9);
        assertFalse(p.hasEffect(MobEffects.WEAKNESS));
        assertFalse(p.hasEffect(MobEffects.POISON));
        // the client knows: it has the effect and played the activation burst
        assertTrue(game.minecraft().player.hasEffect(ModEffects.overloadHolder()));
        assertTrue(game.minecraft().level.recentEffects().stream().anyMatch(e -> e.id().toString().equals("minecraft:flash")));

        assertEquals(0f, fallTenBlocks());
        // still on after three seconds without crouching; a weakness taken meanwhile is cleared
        run("/effect give Dev minecraft:weakness 60", "wait 10");
        assertFalse(p.hasEffect(MobEffects.WEAKNESS));

        // A press and release of shift is enough; no holding time is needed.
        String out = run("hold LEFT_SHIFT", "release LEFT_SHIFT");
        assertTrue(out.contains("[ACTIONBAR] Overload cancelled"), out);
        assertFalse(p.hasEffect(ModEffects.overloadHolder()));
        assertEquals(base, attack(), 1e-9);
        // Losing more than 5 health shows the fall immunity went with the effect.
        assertTrue(fallTenBlocks() > 5f);
    }

    @Test
    void job19_overloadRunningOutTakesItsBoostAndFallImmunityAlong() {
        ServerPlayer p = game.player();
        run("/dragon pu_dragon:plutonium_dragon 1.0");
        double base = attack();
        // One second of effect is 20 ticks, so the 25 ticks waited below outlast it.
        run("/effect give Dev pu_dragon:overload 1");
        assertTrue(attack() > base);
        String out = run("wait 25");
        assertFalse(p.hasEffect(ModEffects.overloadHolder()));
        // Running out gives no cancel message, unlike crouching.
        assertFalse(out.contains("Overload cancelled"), out);
        assertEquals(base, attack(), 1e-9);
        assertTrue(fallTenBlocks() > 5f);
    }
}
