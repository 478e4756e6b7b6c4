/*
 * Runs the player-facing /pud commands first as a human and then as a fully grown plutonium
 * dragon. Each expected line must appear in the combined output of the batch.
 */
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

    @Test
    void job03_informationCommandsReportThePlayersState() {
        // All commands in a batch feed one output string, so each expected line is searched for in
        // the whole text rather than per command.
        String out = run("/pud info", "/pud stats", "/pud achievements", "/pud progress", "/pud version",
                "/pud radiation check Dev", "/pud check radiation");
        for (String line : new String[] {"版本: 1.0.0", "钚龙状态: ✘ 否", "你不是钚龙。", "✘ Uranium Miner",
                "✘ 远古钚龙", "核爆次数: 0 / 10", "模组版本: 1.0.0", "=== 辐射状态: Dev ===", "辐射防护: 0.0%", "当前辐射值: "})
            assertTrue(out.contains(line), line + " missing in:\n" + out);

        // Becoming a dragon at growth 1.0 is what flips the status lines and brings the progress
        // line to 100%.
        out = run("/pud teleport", "/dragon pu_dragon:plutonium_dragon 1.0", "/pud info", "/pud stats",
                "/pud achievements", "/pud progress", "/pud radiation check");
        for (String line : new String[] {"钚龙状态: ✔ 是", "你是钚龙，免疫辐射！", "✔ Radiation Explorer", "✔ 辐射探险家",
                "成长进度: 100% / 100% (已达成)", "环境辐射: 5"})
            assertTrue(out.contains(line), line + " missing in:\n" + out);
    }
}
