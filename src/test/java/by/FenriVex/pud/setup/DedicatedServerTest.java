/*
 * Starts a dedicated server in a temporary folder whose server config was hand-edited with bad
 * values. It then drives the server only through console lines. run() returns just the output
 * lines the given commands added. One test checks that the mod loads and answers, the other that
 * the config file and the values read from it were corrected on load.
 */
package by.FenriVex.pud.setup;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.GameSession;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** net.minecraft.server.Main's start: a dedicated server, console commands only. */
class DedicatedServerTest {

    /**
     * Started once for the class and shared by both tests.
     */
    private static GameSession game;
    private static Path serverConfig;

    @BeforeAll
    static void startServer() throws IOException {
        Path dir = Files.createTempDirectory("pud-server");
        // Sits under the world's serverconfig folder, where the server reads it when the world
        // loads.
        serverConfig = dir.resolve("world/serverconfig/PU Dragon/pu_dragon_server.toml");
        Files.createDirectories(serverConfig.getParent());
        // An admin's edited file: one value past its range, one wrong type, one in range above the default.
        Files.writeString(serverConfig, """
                [radiation_damage]
                base_env_radiation = 500
                check_interval = "fast"
                [nuclear_blast]
                blast_radius = 300.0
                """);
        game = GameSession.start(Dist.DEDICATED_SERVER, dir);
    }

    @AfterAll
    static void stopServer() {
        game.stop();
    }

    private static String run(String... lines) {
        // Output size before the commands, so only new lines are returned.
        int from = game.output().size();
        for (String line : lines) game.line(line);
        List<String> out = game.output();
        return String.join("\n", out.subList(from, out.size()));
    }

    @Test
    void job01_dedicatedServerLoadsTheModAndAnswersAtTheConsole() {
        String out = run("/pud config list", "/pud help", "/pud info");
        // 300.0 is in range, so it is kept.
        assertTrue(out.contains("nuclearBlastRadius=300.0"), out);
        assertTrue(out.contains("=== OP 管理命令 ==="), out);
        // /pud info needs a player, and the console gets this error.
        assertTrue(out.contains("A player is required to run this command here"), out);
        // The client config belongs to the client only.
        assertFalse(Files.exists(game.gameDir().resolve("config/pu_dragon-client.toml")));
    }

    @Test
    void configValuesOutOfRangeOrOfTheWrongTypeAreCorrectedOnLoad() throws IOException {
        String file = Files.readString(serverConfig);
        // 500 is back to the default 5 and "fast" back to 20, which shows the file itself was
        // rewritten.
        assertTrue(file.contains("base_env_radiation = 5") && file.contains("check_interval = 20"), file);
        // ring_radii was absent from the edited file and is written with its default list.
        assertTrue(file.contains("blast_radius = 300.0") && file.contains("ring_radii = [40, 80, 120, 170, 225]"), file);
        String out = run("/pud config radiationBaseEnv");
        assertTrue(out.contains("radiationBaseEnv = 5"), out);
    }
}
