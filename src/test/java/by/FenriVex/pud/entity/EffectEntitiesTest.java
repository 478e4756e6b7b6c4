/*
 * Triggers the mod's skills and summons and tracks which effect entities are in the player's level
 * over time. Short-lived ones must go first, the rest must remain a while, and none may be left
 * after about 460 ticks. A second test checks that a white hole hurts zombies near its core.
 */
package by.FenriVex.pud.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class EffectEntitiesTest extends GameTest {

    /**
     * The classes counted as effect entities. present() reports only instances of these, by simple
     * name, so zombies, items and players are ignored.
     */
    private static final List<Class<?>> EFFECT_ENTITIES = List.of(WhiteHoleEntity.class, MagicCircleEntity.class,
            GravityFieldEntity.class, LaserBeamEntity.class, LaserGuidanceEntity.class, DecayZoneEntity.class,
            ShockwaveEntity.class, BeamEntity.class, AuraEntity.class, ShieldEntity.class);

    /** The simple names of the effect entities now in the player's level. */
    private static Set<String> present() {
        // A TreeSet keeps one name per class however many instances exist, so the result compares
        // directly with the expected Set.of.
        Set<String> out = new TreeSet<>();
        game.player().serverLevel().getAllEntities().forEach(e -> {
            if (EFFECT_ENTITIES.stream().anyMatch(c -> c.isInstance(e))) out.add(e.getClass().getSimpleName());
        });
        return out;
    }

    @Test
    void job24_effectEntitiesFromTheSkillsAndSummonsTickAndAreRemovedAfterTheirLifetimes() {
        // quantumized keeps the player out of harm's way (its own decay zone would hurt it)
        run("/dragon pu_dragon:plutonium_dragon 1.0", "/effect give Dev pu_dragon:quantumized 60",
                "/pud nuke", "/effect give Dev pu_dragon:decay_nova 10", "/effect give Dev pu_dragon:laser_guidance 10",
                "/summon pu_dragon:aura ~ ~ ~3", "/summon pu_dragon:shield ~3 ~ ~", "/summon pu_dragon:beam ~ ~1 ~-3",
                "/summon pu_dragon:gravity_field ~-3 ~ ~", "wait 2");
        // the gravity field has no owner when summoned, so it ends at once
        assertEquals(Set.of("AuraEntity", "BeamEntity", "DecayZoneEntity", "LaserBeamEntity", "LaserGuidanceEntity",
                "MagicCircleEntity", "ShieldEntity", "ShockwaveEntity", "WhiteHoleEntity"), present());

        // After 60 more ticks shockwave, beam and aura must be gone, while shield, decay zone,
        // laser guidance and white hole remain. Laser beam and magic circle are not checked at
        // this point.
        run("wait 60");
        Set<String> later = present();
        assertTrue(later.containsAll(Set.of("ShieldEntity", "DecayZoneEntity", "LaserGuidanceEntity", "WhiteHoleEntity")), later::toString);
        assertTrue(later.stream().noneMatch(Set.of("ShockwaveEntity", "BeamEntity", "AuraEntity")::contains), later::toString);

        // 462 ticks after the casts every effect entity has ended, and the white hole's ending has
        // left its message in the output.
        String out = run("wait 400");
        assertEquals(Set.of(), present());
        assertTrue(out.contains("白洞弹射"), out);
    }

    @Test
    void job24_theWhiteHoleHurtsEveryMobNearItsCore() {
        // two zombies summoned a tick apart, 60 blocks from the player (out of the pull's reach)
        run("/summon pu_dragon:white_hole ~ ~1 ~60", "/summon minecraft:zombie ~3 ~ ~60", "/summon minecraft:zombie ~-3 ~ ~60");
        // Zombies are picked by type key. The last two in the list are the ones just summoned,
        // which excludes any zombie that existed before.
        List<LivingEntity> zombies = game.player().serverLevel().getAllEntities().stream()
                .filter(e -> e.getType().toString().equals("entity.minecraft.zombie")).map(LivingEntity.class::cast).toList();
        run("wait 40");
        for (LivingEntity z : zombies.subList(zombies.size() - 2, zombies.size()))
            assertTrue(z.getHealth() < z.getMaxHealth(), "health " + z.getHealth());
    }
}
