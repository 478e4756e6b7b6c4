package by.FenriVex.pud.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class EffectEntitiesTest extends GameTest {

    private static final List<Class<?>> EFFECT_ENTITIES = List.of(WhiteHoleEntity.class, MagicCircleEntity.class,
            GravityFieldEntity.class, LaserBeamEntity.class, LaserGuidanceEntity.class, DecayZoneEntity.class,
            ShockwaveEntity.class, BeamEntity.class, AuraEntity.class, ShieldEntity.class);

    /** The simple names of the effect entities now in the player's level. */
    private static Set<String> present() {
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

        run("wait 60");
        Set<String> later = present();
        assertTrue(later.containsAll(Set.of("ShieldEntity", "DecayZoneEntity", "LaserGuidanceEntity", "WhiteHoleEntity")), later::toString);
        assertTrue(later.stream().noneMatch(Set.of("ShockwaveEntity", "BeamEntity", "AuraEntity")::contains), later::toString);

        String out = run("wait 400");
        assertEquals(Set.of(), present());
        assertTrue(out.contains("白洞弹射"), out);
    }
}
