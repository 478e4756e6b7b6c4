package by.FenriVex.pud;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.GameSession;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the game once per test class the way stubs/launch does (single player, a new world in a
 * folder of its own) and drives it with the player's console lines.
 */
public abstract class GameTest {

    protected static GameSession game;

    @BeforeAll
    static void startGame() throws IOException {
        game = GameSession.start(Dist.CLIENT, Files.createTempDirectory("pud-game"));
    }

    @AfterAll
    static void stopGame() {
        game.stop();
    }

    /** Runs the console lines and returns what they printed. */
    protected static String run(String... lines) {
        int from = game.output().size();
        for (String line : lines) game.line(line);
        List<String> out = game.output();
        return String.join("\n", out.subList(from, out.size()));
    }
}
