/*
 * Checks the laser-guidance skill on the server. A cast places one LaserGuidanceEntity column
 * where the player's look meets a block, and LaserBeamEntity beams fire down that column. Mobs
 * standing in it are hurt, while those outside and the caster are not. Entities are found by
 * scanning the level each time, and a second cast must replace the first column rather than add
 * another.
 */
package by.FenriVex.pud.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.entity.LaserBeamEntity;
import by.FenriVex.pud.entity.LaserGuidanceEntity;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LaserGuidanceTest extends GameTest {

    /**
     * Returns a fresh snapshot on each call, so a list taken earlier does not hold entities
     * spawned later.
     */
    private static <T extends Entity> List<T> all(Class<T> type) {
        return game.player().serverLevel().getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static LivingEntity zombieAt(String pos) {
        run("/summon minecraft:zombie " + pos);
        List<LivingEntity> zombies = all(LivingEntity.class).stream()
                .filter(e -> e.getType().toString().equals("entity.minecraft.zombie")).toList();
        // The last zombie in the level's order is taken as the one just summoned.
        return zombies.get(zombies.size() - 1);
    }

    @Test
    void job21_guidanceColumnStandsWhereThePlayerLooksFiresBeamsAndHurtsMobsInIt() {
        ServerPlayer p = game.player();
        // the player, at 0.5 -60 0.5, looks along +z at eye height (-58.38): a wall there stops the look
        run("/dragon pu_dragon:plutonium_dragon 1.0", "/setblock 0 -59 12 minecraft:dirt");
        // Both stand past the wall at z 14.5. Only this one, 6 blocks off the column's x, is
        // expected to be hurt.
        LivingEntity inside = zombieAt("6.5 -60 14.5");
        LivingEntity outside = zombieAt("20.5 -60 14.5");
        String out = run("/tag Dev add pu_dragon_laser_guidance", "wait 11");
        assertTrue(out.contains("Added tag"), out);
        // The cast is instant: 11 ticks later no laser-guidance effect is left on the player, only
        // the column.
        assertFalse(p.hasEffect(ModEffects.laserGuidanceHolder()));

        List<LaserGuidanceEntity> columns = all(LaserGuidanceEntity.class);
        assertEquals(1, columns.size());
        Vec3 lock = columns.get(0).getLockPosition();
        assertEquals(0.5, lock.x, 1e-4);
        assertEquals(12.0, lock.z, 1e-4);
        // The lock keeps the eye height, so it is the point where the look ray meets the wall's
        // face at z 12, not the block's centre.
        assertEquals(-58.38, lock.y, 1e-4);
        assertTrue(all(LaserBeamEntity.class).size() >= 5);
        // the beams run down the column, not along the player's look
        for (LaserBeamEntity beam : all(LaserBeamEntity.class)) assertEquals(12.0, beam.getEnd().z, 1e-3);

        assertTrue(inside.getHealth() < inside.getMaxHealth());
        assertEquals(outside.getMaxHealth(), outside.getHealth());
        // The caster takes no damage from its own beams.
        assertEquals(p.getMaxHealth(), p.getHealth());

        // However many beams cross it, the hurt cooldown lets one hit through every 10 ticks at most.
        int lastHit = -10;
        for (int tick = 0; tick < 30; tick++) {
            float health = inside.getHealth();
            run("wait 1");
            // Ticks without a drop in health are skipped, and any drop counts as one hit.
            if (inside.getHealth() == health) continue;
            assertTrue(tick - lastHit >= 10, "hit at tick " + tick + " after " + lastHit);
            lastHit = tick;
        }
        // Requires at least one hit in the 30 ticks, so the loop cannot pass just because no
        // damage happened.
        assertTrue(lastHit >= 0, "no hit in 30 ticks");
    }

    @Test
    void job21_aSecondCastReplacesThePlayersColumn() {
        // Giving the effect directly casts the same way the tag does; one tick lets the column
        // spawn.
        run("/dragon pu_dragon:plutonium_dragon 1.0", "/effect give Dev pu_dragon:laser_guidance 10", "wait 1");
        List<LaserGuidanceEntity> first = all(LaserGuidanceEntity.class);
        assertEquals(1, first.size());
        run("/effect give Dev pu_dragon:laser_guidance 10", "wait 1");
        List<LaserGuidanceEntity> second = all(LaserGuidanceEntity.class);
        assertEquals(1, second.size());
        // Same count but a different object: the first column was removed, not kept.
        assertNotSame(first.get(0), second.get(0));
    }
}
