/*
 * Tests the decay nova effect on a plutonium dragon player, run in a fixed order. The first test
 * counts on no zone existing yet. It checks the single server-side zone's radius and height, harm
 * and effects on a mob inside against one outside, and the client's particles and its own copy of
 * the zone. The second test counts zones relative to those already present and compares the radius
 * for a higher amplifier with the radius from the skill tag.
 */
package by.FenriVex.pud.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.entity.DecayZoneEntity;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The job runs first, before any other zone stands around the player. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DecayNovaTest extends GameTest {

    /**
     * Every zone entity in the player's server level.
     */
    private static List<DecayZoneEntity> zones() {
        return game.player().serverLevel().getAllEntities().stream()
                .filter(DecayZoneEntity.class::isInstance).map(DecayZoneEntity.class::cast).toList();
    }

    /**
     * Summons a zombie and returns the last zombie in the level's entity list, taken to be the new
     * one.
     */
    private static LivingEntity zombieAt(String pos) {
        run("/summon minecraft:zombie " + pos);
        List<LivingEntity> zombies = game.player().serverLevel().getAllEntities().stream()
                .filter(e -> e.getType().toString().equals("entity.minecraft.zombie")).map(LivingEntity.class::cast).toList();
        return zombies.get(zombies.size() - 1);
    }

    @Test
    @Order(1)
    void job22_decayNovaLeavesAZoneAroundThePlayerThatHurtsAndWithersMobsInside() {
        ServerPlayer p = game.player();
        run("/dragon pu_dragon:plutonium_dragon 1.0");
        // At x 4.5 and 8.5, about 4 and 8 blocks from Dev, on either side of the radius of 6.
        LivingEntity inside = zombieAt("4.5 -60 0.5");
        LivingEntity outside = zombieAt("8.5 -60 0.5");
        String out = run("/effect give Dev pu_dragon:decay_nova 10", "wait 10");
        assertTrue(out.contains("Applied effect"), out);
        // The effect is already gone after firing once.
        assertFalse(p.hasEffect(ModEffects.decayNovaHolder()));

        List<DecayZoneEntity> zones = zones();
        assertEquals(1, zones.size());
        assertEquals(6.0f, zones.get(0).getRadius());
        // 0.1 above the player's feet at -60.
        assertEquals(-59.9, zones.get(0).getY(), 1e-9);

        assertTrue(inside.getHealth() < inside.getMaxHealth());
        assertTrue(inside.hasEffect(MobEffects.WITHER));
        assertTrue(inside.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(outside.getMaxHealth(), outside.getHealth());
        assertFalse(outside.hasEffect(MobEffects.WITHER));
        // the client played the nova
        assertTrue(game.minecraft().level.recentEffects().stream().anyMatch(e -> e.id().toString().equals("minecraft:explosion_emitter")));
        // and its own copy of the zone draws the ambient particles: glow on the rim, at its feet (y + 0.1)
        DecayZoneEntity copy = game.minecraft().level.getAllEntities().stream().filter(DecayZoneEntity.class::isInstance)
                .map(DecayZoneEntity.class::cast).findFirst().orElseThrow();
        // The client holds its own copy, a different object with the same radius.
        assertNotSame(zones.get(0), copy);
        assertEquals(6.0f, copy.getRadius());
        assertTrue(game.minecraft().level.recentEffects().stream().anyMatch(e -> e.id().toString().equals("pu_dragon:radiation_glow")
                && Math.abs(e.y() - (copy.getY() + 0.1)) < 1e-9));
    }

    @Test
    @Order(2)
    void job22_theZoneGrowsWithTheLevelAndTheSkillTagLeavesALevelOneZone() {
        run("/dragon pu_dragon:plutonium_dragon 1.0");
        int before = zones().size();
        run("/effect give Dev pu_dragon:decay_nova 10 2", "wait 1");
        assertEquals(before + 1, zones().size());
        // Amplifier 2 gives a radius of 9, against 6 for amplifier 0.
        assertEquals(9.0f, zones().get(zones().size() - 1).getRadius());
        String out = run("/tag Dev add pu_dragon_spawn_decay_zone", "wait 1");
        assertTrue(out.contains("Added tag"), out);
        // The tag is removed once it has fired.
        assertFalse(game.player().getTags().contains("pu_dragon_spawn_decay_zone"));
        assertEquals(before + 2, zones().size());
        // The tag-made zone gets the level-one radius of 6.
        assertEquals(6.0f, zones().get(zones().size() - 1).getRadius());
    }
}
