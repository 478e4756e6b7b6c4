/*
 * Drives the log-level subcommands through the shared game and checks the chat output. It covers
 * listing, setting a level by subsystem name and number, resetting to defaults, and rejecting an
 * unknown subsystem or an out-of-range level.
 */
package by.FenriVex.pud.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import org.junit.jupiter.api.Test;

class LogCommandsTest extends GameTest {

    @Test
    void job06_logLevelsAreListedSetAndReset() {
        String out = run("/pud log list");
        assertTrue(out.contains("RADIATION: DEBUG") && out.contains("CLIENT: DEBUG"), out);
        // Levels are picked by number, so 3 shows as WARN and 0 as TRACE. The subsystem name is
        // matched regardless of case, since lowercase radiation is accepted.
        out = run("/pud log set radiation 3", "/pud log set CLIENT 0", "/pud log list");
        assertTrue(out.contains("RADIATION 日志级别已设为 WARN"), out);
        assertTrue(out.contains("RADIATION: WARN") && out.contains("CLIENT: TRACE") && out.contains("CORE: DEBUG"), out);
        out = run("/pud log reset", "/pud log list");
        assertTrue(out.contains("所有日志级别已重置为默认") && out.contains("RADIATION: DEBUG") && out.contains("CLIENT: DEBUG"), out);
    }

    @Test
    void logSetRejectsUnknownSubsystemsAndLevelsOutside0To4() {
        // The two range errors come from the integer argument's 0 to 4 bounds before the command
        // runs, so none of the four commands may reach the success message.
        String out = run("/pud log set DRAGONS 2", "/pud log set CORE 5", "/pud log set CORE -1", "/pud log list");
        assertTrue(out.contains("未知子系统: DRAGONS"), out);
        assertTrue(out.contains("Integer must not be more than 4, found 5"), out);
        assertTrue(out.contains("Integer must not be less than 0, found -1"), out);
        assertFalse(out.contains("已设为"), out);
    }
}
