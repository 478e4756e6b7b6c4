/*
 * Base class for tests that drive one game session through console lines. startGame opens a new
 * world in a fresh temp folder before the subclass's first test, and stopGame closes it after its
 * last. All tests in a class therefore share world and player state, so what one leaves behind can
 * affect the next. run and until slice the session's growing output list from its size before the
 * call, so each returns only what that call printed. reopen replaces the static game with a new
 * session in the same folder.
 */
package by.FenriVex.pud;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.GameSession;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the game once per test class the way stubs/launch does (single player, a new world in a
 * folder of its own) and drives it with the player's console lines.
 */
public abstract class GameTest {

    /**
     * Static and reassigned by reopen, so code must read it again after a reopen rather than keep
     * an earlier session.
     */
    protected static GameSession game;

    @BeforeAll
    static void startGame() throws IOException {
        // A new temp folder for each class, so no class opens another's world.
        game = GameSession.start(Dist.CLIENT, Files.createTempDirectory("pud-game"));
    }

    @AfterAll
    static void stopGame() {
        game.stop();
    }

    /** Something done to the game folder's files while the world is closed. */
    protected interface WhileClosed {
        void edit(Path gameDir) throws IOException;
    }

    /** Quits and reopens the world in the same game folder, as a player does; whileClosed edits its files in between. */
    protected static void reopen(WhileClosed whileClosed) throws IOException {
        Path dir = game.gameDir();
        // The session is stopped before the edit, so the running game is not writing the same
        // files while whileClosed changes them.
        game.stop();
        whileClosed.edit(dir);
        // Restarts in dir rather than a new temp folder, so the edited files are what the world
        // loads.
        game = GameSession.start(Dist.CLIENT, dir);
    }

    /** Gives the world a chosen seed (as typed in when a world is made): saves/world/level.dat. */
    protected static void writeSeed(Path gameDir, long seed) throws IOException {
        // The compound holds only the Seed key, and it is written as the whole of level.dat.
        CompoundTag level = new CompoundTag();
        level.putLong("Seed", seed);
        NbtIo.write(level, gameDir.resolve("saves/world/level.dat"));
    }

    /** Runs the console lines and returns what they printed. */
    protected static String run(String... lines) {
        // The output size before running marks where this call's text starts. For example, 40
        // lines before and 3 printed gives subList(40, 43).
        int from = game.output().size();
        for (String line : lines) game.line(line);
        List<String> out = game.output();
        return String.join("\n", out.subList(from, out.size()));
    }

    /**
     * Runs the game a few ticks at a time until the condition holds (update checks and the changelog
     * fetch run on threads of their own), 10 s at most; returns what was printed meanwhile.
     */
    protected static String until(BooleanSupplier done, String what) {
        // 10_000_000_000 ns is 10 s.
        long end = System.nanoTime() + 10_000_000_000L;
        int from = game.output().size();
        // The condition is checked before each step, so if it already holds, until returns at once
        // with empty text.
        while (!done.getAsBoolean()) {
            // Fails the test once the deadline passes instead of looping forever.
            assertTrue(System.nanoTime() < end, "timed out waiting for " + what);
            // Each round advances the game two ticks, then sleeps 20 ms so background threads also
            // get real time.
            run("wait 2");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so until needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
        List<String> out = game.output();
        return String.join("\n", out.subList(from, out.size()));
    }
}
