/*
 * Checks the quantumized effect. On a dragon player it turns on flying, no-clip and invisibility
 * on both server and client. After the first radiation scan, the client highlights mobs and chests
 * and draws the radioactive chunk's corner pillars. Shift+F4 ends it all, while plain F4 opens the
 * settings and leaves it on. The world is reopened with a seed whose spawn chunk turns
 * radioactive, and pillars are counted from the draw calls of one rendered tick. A mob given the
 * effect must not start flying.
 */
package by.FenriVex.pud.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.client.QuantumHighlightHandler;
import by.FenriVex.pud.client.gui.PuDragonSettingsScreen;
import by.FenriVex.pud.effect.ModEffects;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QuantumizedTest extends GameTest {

    /** Reopens the world with a seed whose spawn chunk turns radioactive (at the first chunk scan, 100 ticks in). */
    @BeforeAll
    static void seedWithARadiationChunkAtSpawn() throws IOException {
        reopen(dir -> writeSeed(dir, 83749L));
    }

    /** The chunk marker's corner pillars: beams 24 blocks tall, drawn in the last frame. */
    private static long markerPillars() {
        // Clears the record so that only draws from the next tick are counted.
        BufferUploader.clearRecent();
        run("wait 1");
        // A pillar is a four-vertex draw whose vertices span 24 in y, within 1e-3; a quad from y
        // -60 to -36 counts, while one spanning 23 does not.
        return BufferUploader.recentDraws().stream().map(d -> d.mesh().vertices()).filter(v -> v.size() == 4
                && Math.abs(v.stream().mapToDouble(MeshData.Vertex::y).max().orElse(0)
                        - v.stream().mapToDouble(MeshData.Vertex::y).min().orElse(0) - 24) < 1e-3).count();
    }

    @Test
    void job23_quantumizedFliesThroughWallsUnseenGetsHighlightsAndMarkersAndShiftF4EndsIt() {
        ServerPlayer p = game.player();
        LocalPlayer client = game.minecraft().player;
        run("/dragon pu_dragon:plutonium_dragon 1.0", "/summon minecraft:zombie ~5 ~ ~", "/setblock 3 -60 3 minecraft:chest");
        // No pillars are drawn before the effect is given.
        assertTrue(markerPillars() == 0);
        run("/effect give Dev pu_dragon:quantumized 60", "wait 1");
        assertTrue(p.getAbilities().flying && client.getAbilities().flying);
        assertTrue(p.noPhysics && client.noPhysics);
        assertTrue(p.isInvisible() && client.isInvisible());

        // 120 ticks take the game past the first chunk scan at tick 100, after which the highlight
        // counts and markers are filled.
        run("wait 120");
        assertTrue(QuantumHighlightHandler.getEntityCount() >= 1);
        assertTrue(QuantumHighlightHandler.getChestCount() >= 1);
        assertTrue(markerPillars() >= 4);

        // Shift is held across the F4 press, so the key reads as Shift+F4 and no settings screen
        // opens.
        run("hold LEFT_SHIFT", "key F4", "release LEFT_SHIFT", "wait 1");
        assertFalse(p.hasEffect(ModEffects.quantumizedHolder()));
        assertFalse(p.getAbilities().flying || client.getAbilities().flying);
        assertFalse(p.noPhysics || client.noPhysics);
        assertFalse(p.isInvisible() || client.isInvisible());
        assertTrue(game.minecraft().screen == null);

        // Once it has ended, an invisibility potion is left to do its work.
        run("/effect give Dev minecraft:invisibility 30", "wait 2");
        assertTrue(p.isInvisible() && client.isInvisible());
    }

    @Test
    void job23_f4WithoutShiftOpensTheSettingsAndKeepsQuantumOn() {
        run("/dragon pu_dragon:plutonium_dragon 1.0", "/effect give Dev pu_dragon:quantumized 60", "key F4", "wait 1");
        assertInstanceOf(PuDragonSettingsScreen.class, game.minecraft().screen);
        assertTrue(game.player().hasEffect(ModEffects.quantumizedHolder()));
        // Escape closes the settings screen, so the next test starts without it.
        run("key ESCAPE");
    }

    @Test
    void job23_aQuantumizedMobStaysOnTheGround() {
        run("/summon minecraft:zombie ~ ~ ~-5");
        List<LivingEntity> zombies = game.player().serverLevel().getAllEntities().stream()
                .filter(e -> e.getType().toString().equals("entity.minecraft.zombie")).map(LivingEntity.class::cast).toList();
        LivingEntity zombie = zombies.get(zombies.size() - 1);
        double y = zombie.getY();
        // what /effect give does to a mob
        zombie.addEffect(new MobEffectInstance(ModEffects.quantumizedHolder(), 60));
        run("wait 20");
        // The unchanged height after 20 ticks shows the mob was not put into flight or no-clip.
        assertEquals(y, zombie.getY(), 1e-9);
    }
}
