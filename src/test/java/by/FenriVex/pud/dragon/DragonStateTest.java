/*
 * Plays through a plutonium dragon's life in one world. It checks the tag and flight, the
 * attribute boost that scales with radiation and goes away as radiation sheds, zombies hurt during
 * boosted flight, a dive that sets off a blast, and species and growth kept across a reopen.
 * Method order matters: test 1 ends as human and may leave the camera in third person, and test 2
 * reopens the world with a lowered blast threshold.
 */
package by.FenriVex.pud.dragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.CameraType;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DragonStateTest extends GameTest {

    /** The radiation level /pud stats shows. */
    private static int radiation() {
        // Reads the level from the stats line and fails the test if the line is missing.
        Matcher m = Pattern.compile("辐射值: (\\d+) / 100").matcher(run("/pud stats"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    private static double attribute(Holder<Attribute> a) {
        return game.player().getAttributeValue(a);
    }

    @Test
    @Order(1)
    void job14_plutoniumDragonGetsTagFlightRadiationBoostAndHurtsMobsInFastFlight() {
        // Eaten as a human, plutonium stew leaves radiation that the dragon then feeds on.
        run("/pud give Dev pu_dragon:plutonium_stew", "use");
        assertTrue(run("/pud info").contains("飞行可用: 否"));
        run("/dragon pu_dragon:plutonium_dragon 0.0", "wait 1");

        assertTrue(game.player().getTags().contains("pu_dragon"));
        assertTrue(run("/pud info").contains("飞行可用: 是"));
        int level = radiation();
        assertTrue(level > 0 && level <= 30, "radiation " + level);
        // Worked example at level 25: attack damage 1.0 + 0.4 × 25 / 100 = 1.1, armor 8 × 0.25 =
        // 2.0, and toughness 4 × 0.25 = 1.0.
        assertEquals(1.0 + 0.4 * level / 100.0, attribute(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(8.0 * level / 100.0, attribute(Attributes.ARMOR), 1e-6);
        assertEquals(4.0 * level / 100.0, attribute(Attributes.ARMOR_TOUGHNESS), 1e-6);

        // A dragon sheds its radiation, and the boost goes with it.
        run("wait 140");
        assertEquals(0, radiation());
        assertEquals(0.0, attribute(Attributes.ARMOR), 1e-9);
        assertEquals(0.0, attribute(Attributes.ARMOR_TOUGHNESS), 1e-9);

        // Spread wings (G), jump, and in third person a double-tapped W boosts the flight; every zombie
        // that appears just ahead is passed at speed, and those passed on a check tick are hurt.
        run("key G", "hold SPACE", "release SPACE", "key F5", "hold W", "release W", "hold W", "wait 3");
        assertTrue(game.player().getDeltaMovement().length() > 1.5);
        List<LivingEntity> passed = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Each zombie is summoned two blocks ahead of the moving player. The last entity in
            // the level's list is taken to be that zombie.
            run("/summon zombie ~ ~ ~2");
            List<Entity> all = game.player().serverLevel().getAllEntities();
            passed.add((LivingEntity) all.get(all.size() - 1));
        }
        // Only zombies passed on a check tick are hurt, so a single damaged zombie among the ten
        // is enough.
        assertTrue(passed.stream().anyMatch(z -> z.getHealth() < 20));
        run("release W", "key G");

        run("/dragon human", "wait 1");
        assertFalse(game.player().getTags().contains("pu_dragon"));
    }

    @Test
    @Order(2)
    void job14_aFastDiveIntoTheGroundSetsOffTheBlast() throws IOException {
        // The flight here tops out at 3 blocks a tick, so the admin lowers the blast's threshold.
        reopen(dir -> {
            Path cfg = dir.resolve("saves/world/serverconfig/PU Dragon/pu_dragon_server.toml");
            // The replace changes the file only if the line reads exactly speed_threshold = 3.0.
            // Otherwise the dive runs against the unchanged threshold.
            Files.writeString(cfg, Files.readString(cfg).replace("speed_threshold = 3.0", "speed_threshold = 2.0"));
        });
        // In third person, climb steeply with a boosted flight, then dive nearly straight down into the ground.
        if (game.minecraft().options.getCameraType() == CameraType.FIRST_PERSON) run("key F5");
        run("/dragon pu_dragon:plutonium_dragon 1.0", "wait 1", "key G", "hold SPACE", "release SPACE",
                "hold W", "release W", "hold W", "wait 3", "look 0 -80", "wait 60", "look 0 160");
        String out = run("wait 80", "release W");
        assertTrue(out.contains("[CHAT] ☢ Dev set off a nuclear blast!"), out);
    }

    @Test
    void theSpeciesAndGrowthAreSavedWithThePlayer() throws IOException {
        // Growth 0.6 must read back as 60% after the reopen, which shows that species and growth
        // are both stored with the player.
        run("/dragon pu_dragon:plutonium_dragon 0.6");
        reopen(dir -> {});
        assertTrue(run("/pud info").contains("钚龙状态: ✔ 是"));
        assertTrue(run("/pud progress").contains("成长进度: 60% / 100%"));
    }
}
