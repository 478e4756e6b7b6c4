package by.FenriVex.pud.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import org.junit.jupiter.api.Test;

class PlayerCommandsTest extends GameTest {

    @Test
    void helpListsThePlayerCommands() {
        String out = run("/pud help");
        assertTrue(out.contains("/pud radiation check"), out);
    }
}
