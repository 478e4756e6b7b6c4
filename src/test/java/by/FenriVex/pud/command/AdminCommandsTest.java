/*
 * Runs the /pud admin commands as the test player and checks what they change: the player's
 * dimension, inventory and effects on the server, and the flight data on the client. dimension and
 * itemsHeld give the before and after values that are compared. asNonOp removes op rights around a
 * single command and restores them, so the refusal test can try every op command and then confirm
 * that nothing changed.
 */
package by.FenriVex.pud.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.effect.ModEffects;
import by.dragonsurvivalteam.dragonsurvival.registry.attachments.FlightData;


import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class AdminCommandsTest extends GameTest {

    private static String dimension() {
        return game.player().level().dimension().location().toString();
    }

    /**
     * Adds up stack counts over all slots, so giving one item raises the total by exactly 1
     * whatever slot it lands in.
     */
    private static long itemsHeld() {
        var inv = game.player().getInventory();
        long n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) n += inv.getItem(i).getCount();
        return n;
    }

    /** The command as Dev sends it without op rights (deopped, then made op again). */
    private static String asNonOp(String command) {
        // Op is restored in the same run, so later commands and tests keep op rights; the output
        // of all three lines is returned.
        return run("/deop Dev", command, "/op Dev");
    }

    @Test
    void job05_adminTeleportsGivesTogglesAndNukes() {
        run("/pud teleport");
        ServerPlayer dev = game.player();
        assertEquals("pu_dragon:radiation_world", dimension());
        assertTrue(dev.level().getBlockState(dev.blockPosition()).isAir());            // on the surface,
        assertFalse(dev.level().getBlockState(dev.blockPosition().below()).isAir());   // not in it
        run("/pud teleport overworld");
        assertEquals("minecraft:overworld", dimension());

        long held = itemsHeld();
        String out = run("/pud give Dev pu_dragon:uranium_ingot");
        assertTrue(out.contains("Gave Uranium Ingot to Dev"), out);
        assertEquals(held + 1, itemsHeld());

        // The flag is read from the client's player, so the toggle on the server must reach the
        // client.
        boolean flight = FlightData.getData(game.minecraft().player).hasFlight;
        run("/pud toggle flight");
        assertEquals(!flight, FlightData.getData(game.minecraft().player).hasFlight);   // synced to the client
        run("/pud toggle overload");
        assertTrue(dev.hasEffect(ModEffects.overloadHolder()));
        // The second toggle removes overload; jump is not an ability the toggle knows.
        out = run("/pud toggle overload", "/pud toggle jump");
        assertFalse(dev.hasEffect(ModEffects.overloadHolder()));
        assertTrue(out.contains("Unknown ability: jump"), out);

        out = run("/pud nuke", "wait 2");   // a human's trigger is dropped
        assertTrue(out.contains("Nuclear blast triggered") && !out.contains("set off a nuclear blast"), out);
        // Once the player is a plutonium dragon, the same trigger is no longer dropped and the
        // blast is announced.
        out = run("/dragon pu_dragon:plutonium_dragon 1.0", "/pud nuke", "wait 2");
        assertTrue(out.contains("☢ Dev set off a nuclear blast!"), out);
    }

    @Test
    void giveRejectsUnknownItemsAndPlayers() {
        long held = itemsHeld();
        String out = run("/pud give Dev pu_dragon:no_such_item", "/pud give Nobody pu_dragon:uranium_ingot");
        assertTrue(out.contains("Unknown item 'pu_dragon:no_such_item'") && out.contains("No player was found"), out);
        assertEquals(held, itemsHeld());
    }

    @Test
    void nonOpPlayerIsRefusedTheOpCommands() {
        String dim = dimension();
        long held = itemsHeld();
        boolean overload = game.player().hasEffect(ModEffects.overloadHolder());
        // None of these may take effect without op, which the three comparisons after the loop
        // confirm.
        for (String c : new String[] {"/pud reload", "/pud config list", "/pud config save", "/pud config sync", "/pud teleport",
                "/pud give Dev pu_dragon:uranium_ingot", "/pud toggle overload", "/pud nuke", "/pud log list"}) {
            String out = asNonOp(c);
            assertTrue(out.contains("you do not have permission"), c + ":\n" + out);
        }
        assertEquals(dim, dimension());
        assertEquals(held, itemsHeld());
        assertEquals(overload, game.player().hasEffect(ModEffects.overloadHolder()));
        // Open commands still answer, and help leaves the op section out.
        String help = asNonOp("/pud help") + asNonOp("/pud radiation check");
        assertTrue(help.contains("/pud radiation check") && help.contains("=== 辐射状态: Dev ==="), help);
        assertFalse(help.contains("OP 管理命令"), help);
        // A successful reload shows that asNonOp gave op rights back.
        assertTrue(run("/pud reload").contains("PU Dragon config reloaded"));
    }
}
