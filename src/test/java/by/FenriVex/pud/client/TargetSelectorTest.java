package by.FenriVex.pud.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.handler.TargetTrackingHandler;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

class TargetSelectorTest extends GameTest {

    private static UUID idOf(EntityType<?> type) {
        return game.server().overworld().getAllEntities().stream().filter(e -> e.getType() == type)
                .map(Entity::getUUID).findFirst().orElseThrow();
    }

    private static void assertLocked(EntityType<?> type, int colour, double range) {
        assertEquals(new TargetTrackingHandler.TargetData(idOf(type), colour, range),
                TargetTrackingHandler.getTargetData(game.player()));
    }

    @Test
    void job32_selectorSearchesSortsColoursRangesAndLocksOnTheServer() {
        run("/summon minecraft:zombie ~3 ~ ~", "/summon minecraft:creeper ~6 ~ ~", "/summon minecraft:skeleton ~30 ~ ~",
                "/effect give Dev pu_dragon:quantumized 120", "key F9", "wait 1");
        int cx = game.minecraft().screen.width / 2, cy = game.minecraft().screen.height / 2;
        run("click " + (cx - 110) + " " + (cy - 23)); // the name column header: Creeper now comes before the nearer Zombie
        String out = run("click Lock Target");
        assertTrue(out.contains("[ACTIONBAR] Locked Creeper (Red, range 24)"), out);
        assertLocked(EntityType.CREEPER, 0xFFFF4444, 24.0);

        // Four steps of range reach the skeleton 30 blocks away; the search finds it; ▶ picks the next colour.
        run("key RIGHT", "key RIGHT", "key RIGHT", "key RIGHT", "click Search", "type skel", "wait 1");
        run("click " + (cx + 72) + " " + (cy - 48));
        out = run("click Lock Target");
        assertTrue(out.contains("[ACTIONBAR] Locked Skeleton (Green, range 32)"), out);
        assertLocked(EntityType.SKELETON, 0xFF44FF44, 32.0);

        out = run("click Cancel Lock", "key ESCAPE");
        assertTrue(out.contains("[ACTIONBAR] Target lock cancelled"), out);
        assertNull(TargetTrackingHandler.getTargetData(game.player()));
    }

    @Test
    void lockingWithNothingListedSendsNoTarget() {
        String out = run("key F9", "click Search", "type nothing by this name", "wait 1", "click Lock Target", "key ESCAPE");
        assertFalse(out.contains("Locked"), out);
        assertNull(TargetTrackingHandler.getTargetData(game.player()));
    }
}
