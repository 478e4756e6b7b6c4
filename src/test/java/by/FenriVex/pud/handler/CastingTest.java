/*
 * Casts abilities as a dragon at growth 0.5 and checks the charge magic circle shown while casting
 * and the radiation breath's damage along its beam. The dragon form is set once before all tests,
 * and each test discards its zombies and waits out its casts so the next test starts clean.
 */
package by.FenriVex.pud.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.entity.MagicCircleEntity;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CastingTest extends GameTest {

    @BeforeAll
    static void becomeDragon() {
        run("/dragon pu_dragon:plutonium_dragon 0.5");
    }

    private static List<MagicCircleEntity> circles() {
        // Only living circles count, so a finished circle still in the list is ignored.
        return game.player().serverLevel().getAllEntities().stream()
                .filter(e -> e instanceof MagicCircleEntity && e.isAlive()).map(e -> (MagicCircleEntity) e).toList();
    }

    /** Zombies standing at these offsets from the player, in summon order. */
    private static List<LivingEntity> zombies(String... offsets) {
        for (String o : offsets) run("/summon zombie " + o);
        List<Entity> all = game.player().serverLevel().getAllEntities();
        // Takes the last offsets.length entities as the new zombies, returned in summon order.
        return all.subList(all.size() - offsets.length, all.size()).stream().map(e -> (LivingEntity) e).toList();
    }

    @Test
    void job17_breathCastShowsAChargeCircleAndBurnsWhatItFaces() {
        LivingEntity zombie = zombies("~ ~ ~5").get(0);
        // The breath shows exactly one circle, of pattern type 3. It hurts the zombie 5 blocks
        // ahead within 10 ticks, and the circle is gone 25 ticks after the cast.
        run("/cast pu_dragon:radiation_breath 20");
        assertEquals(1, circles().size());
        assertEquals(3, circles().get(0).getPatternType());
        run("wait 10");
        assertTrue(zombie.getHealth() < 20, "health " + zombie.getHealth());
        run("wait 15");
        assertEquals(0, circles().size());
        zombie.discard();
    }

    @Test
    void breathHurtsOnlyAlongTheBeamAndLessFarther() {
        // Zombies stand 5 and 20 blocks ahead, 5 behind, 4 to the side, and 30 ahead. The first
        // two must be hurt, the nearer one more, and the last three must stay at full health.
        List<LivingEntity> z = zombies("~ ~ ~5", "~ ~ ~20", "~ ~ ~-5", "~4 ~ ~5", "~ ~ ~30");
        run("/cast pu_dragon:radiation_breath 4", "wait 6");
        float near = 20 - z.get(0).getHealth(), far = 20 - z.get(1).getHealth();
        assertTrue(far > 0 && near > far, "near " + near + ", far " + far);
        for (LivingEntity missed : z.subList(2, 5)) assertEquals(20f, missed.getHealth());
        z.forEach(Entity::discard);
    }

    @Test
    void noChargeCircleForOtherAbilitiesOrTheExcludedOnesOrWhileInvisible() {
        // None of these three abilities may show a circle. Each is given 10 ticks so its cast ends
        // before the next one.
        for (String ability : new String[] {"dragonsurvival:fire_breath", "pu_dragon:nuclear_blast", "pu_dragon:quantumization"}) {
            run("/cast " + ability + " 10");
            assertEquals(0, circles().size(), ability);
            run("wait 10");
        }
        // Two seconds of invisibility suppress the circle. After 40 ticks it has worn off, and the
        // same cast now shows one.
        run("/effect give Dev minecraft:invisibility 2", "/cast pu_dragon:decay_nova 10");
        assertEquals(0, circles().size());
        run("wait 40", "/cast pu_dragon:decay_nova 10");
        assertEquals(1, circles().size());
        run("wait 10");
    }
}
