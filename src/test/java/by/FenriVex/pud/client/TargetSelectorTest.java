/*
 * Drives the target selector screen end to end through GameTest's scripted input. Each test
 * summons mobs, gives the player the quantumized effect and opens the selector with F9, then
 * clicks at coordinates computed from the screen centre. It then reads the lock the server holds
 * through TargetTrackingHandler.getTargetData. The helpers find entities by type, or by z offset
 * from the player, and compare the stored TargetData. Every test that locks ends with Cancel Lock
 * and Escape, so the shared game is left with no target and no screen open.
 */
package by.FenriVex.pud.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.client.gui.TargetSelectorScreen;
import by.FenriVex.pud.handler.TargetTrackingHandler;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

class TargetSelectorTest extends GameTest {

    /**
     * Takes the first overworld entity of this type in iteration order, so a type must be summoned
     * only once per test for the lookup to be unambiguous; orElseThrow fails the test when none
     * exists.
     */
    private static UUID idOf(EntityType<?> type) {
        return game.server().overworld().getAllEntities().stream().filter(e -> e.getType() == type)
                .map(Entity::getUUID).findFirst().orElseThrow();
    }

    /**
     * Compares the whole TargetData record, so the UUID, the ARGB colour and the range must all
     * match; once the lock is cancelled getTargetData returns null, which this comparison would
     * not accept.
     */
    private static void assertLocked(EntityType<?> type, int colour, double range) {
        assertEquals(new TargetTrackingHandler.TargetData(idOf(type), colour, range),
                TargetTrackingHandler.getTargetData(game.player()));
    }

    @Test
    void job32_selectorSearchesSortsColoursRangesAndLocksOnTheServer() {
        run("/summon minecraft:zombie ~3 ~ ~", "/summon minecraft:creeper ~6 ~ ~", "/summon minecraft:skeleton ~30 ~ ~",
                "/effect give Dev pu_dragon:quantumized 120", "key F9", "wait 1");
        // The screen is non-null here because F9 opened the selector a tick earlier; measuring
        // from its centre keeps the clicks on the same widgets at any window size.
        int cx = game.minecraft().screen.width / 2, cy = game.minecraft().screen.height / 2;
        run("click " + (cx - 110) + " " + (cy - 23)); // the name column header: Creeper now comes before the nearer Zombie
        // The server confirms a lock on the action bar with the name, the colour name and the
        // range, and 24 is the range before any arrow key is pressed.
        String out = run("click Lock Target");
        assertTrue(out.contains("[ACTIONBAR] Locked Creeper (Red, range 24)"), out);
        assertLocked(EntityType.CREEPER, 0xFFFF4444, 24.0);

        // Four steps of range reach the skeleton 30 blocks away; the search finds it; ▶ picks the next colour.
        run("key RIGHT", "key RIGHT", "key RIGHT", "key RIGHT", "click Search", "type skel", "wait 1");
        // Four RIGHT presses raised the range from 24 to 32, which is 2 per step as the next lock
        // message reports, so the skeleton 30 blocks away is now within reach.
        run("click " + (cx + 72) + " " + (cy - 48));
        out = run("click Lock Target");
        assertTrue(out.contains("[ACTIONBAR] Locked Skeleton (Green, range 32)"), out);
        assertLocked(EntityType.SKELETON, 0xFF44FF44, 32.0);

        // Cancel Lock clears the data the server holds, and Escape closes the screen for the next
        // test.
        out = run("click Cancel Lock", "key ESCAPE");
        assertTrue(out.contains("[ACTIONBAR] Target lock cancelled"), out);
        assertNull(TargetTrackingHandler.getTargetData(game.player()));
    }

    @Test
    void lockingWithNothingListedSendsNoTarget() {
        // The search matches nothing, so the list is empty, and Lock Target must then send no
        // target at all: no "Locked" message and no TargetData.
        String out = run("key F9", "click Search", "type nothing by this name", "wait 1", "click Lock Target", "key ESCAPE");
        assertFalse(out.contains("Locked"), out);
        assertNull(TargetTrackingHandler.getTargetData(game.player()));
    }

    /**
     * Withers are summoned at exact z offsets from the player, so the half-block window makes dz =
     * -9 pick only the wither summoned at ~ ~ ~-9.
     */
    private static UUID witherAt(int dz) {
        double z = game.player().getZ() + dz;
        return game.server().overworld().getAllEntities().stream()
                .filter(e -> e.getType() == EntityType.WITHER && Math.abs(e.getZ() - z) < 0.5)
                .map(Entity::getUUID).findFirst().orElseThrow();
    }

    /**
     * Only the locked UUID is compared here, not the colour or the range.
     */
    private static void assertLockedOn(UUID id) {
        assertEquals(id, TargetTrackingHandler.getTargetData(game.player()).targetId());
    }

    @Test
    void theSelectionStaysOnItsEntityAndAShorterListScrollsBack() {
        run("/effect give Dev pu_dragon:quantumized 120", "/summon minecraft:wither ~ ~ ~-5", "/summon minecraft:wither ~ ~ ~-9",
                "/summon minecraft:wither ~ ~ ~-20", "/summon minecraft:wither ~ ~ ~-21", "/summon minecraft:wither ~ ~ ~-22", "/summon minecraft:wither ~ ~ ~-23",
                "key F9", "click Search", "type wither", "wait 1");
        int cx = game.minecraft().screen.width / 2, cy = game.minecraft().screen.height / 2;
        try {
            run("click " + cx + " " + (cy + 10)); // the second row: the wither 9 blocks away
            run("/summon minecraft:wither ~ ~ ~-2", "wait 1"); // comes in nearer, above it in the list
            // The nearer wither pushed the selected one down a row, so locking the wither at -9
            // shows the selection follows the entity and not the row index.
            run("click Lock Target");
            assertLockedOn(witherAt(-9));

            // Scrolled to the end of seven, then the range drops to 8: two are left, shown from the top.
            run("scroll -5");
            for (int i = 0; i < 8; i++) run("click " + (cx + 172) + " " + (cy - 48));
            // Rows are 16 units apart (the second row is at cy + 10), so cy - 6 is the first row.
            // After the range drops, only the withers 2 and 5 blocks away remain, and the list
            // must have scrolled back to the top for this click to land on the one at -2.
            run("click " + cx + " " + (cy - 6), "click Lock Target");
            assertLockedOn(witherAt(-2));
        } finally {
            // Runs even when an assertion fails, so the lock and the open screen never carry over
            // into later tests.
            run("click Cancel Lock", "key ESCAPE");
        }
    }

    @Test
    void theBackgroundIsDrawnOncePerFrame() {
        // A one-element array lets the anonymous subclass below update a count it can only capture
        // as an effectively final local.
        int[] backgrounds = {0};
        // Setting the screen directly skips F9, so no quantumized effect is needed; the subclass
        // counts each background draw and then delegates.
        game.minecraft().setScreen(new TargetSelectorScreen() {
            @Override
            public void renderBackground(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
                backgrounds[0]++;
                super.renderBackground(gui, mouseX, mouseY, partialTick);
            }
        });
        // Exactly one frame is rendered, so any count above 1 means the background was drawn more
        // than once within that frame.
        game.minecraft().renderFrame(1f);
        // The screen is closed before the assertion, so a failure does not leave it open.
        run("key ESCAPE");
        assertEquals(1, backgrounds[0]);
    }
}
