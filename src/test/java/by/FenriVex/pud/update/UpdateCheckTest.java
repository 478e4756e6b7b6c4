/*
 * Checks the server's and the client's update checks against LocalUpdateServer. It covers the JSON
 * answers served, the status text shown by commands and by the settings screen, the chat notices,
 * and failures from an HTTP error or a closed port. A JUnit extension starts the server and sets
 * both URL properties before GameTest starts the game, so the checks at start already reach it.
 * Tests change the shared ANSWERS map and read the game's output. They wait with until while the
 * game runs, or with standStill while it stays still. The @Order(1) tests run before the
 * unannotated ones, which change the answers.
 */
package by.FenriVex.pud.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.client.UpdateChecker;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Jobs 7 and 37: the server's and the client's update checks against an update server of the test's own. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateCheckTest extends GameTest {

    /** Path -> "code body" the update server answers; "path User-Agent" of the requests. */
    static final Map<String, String> ANSWERS = LocalUpdateServer.ANSWERS;
    static final List<String> AGENTS = LocalUpdateServer.REQUESTS;
    /**
     * Set once by the extension and null until the server has started.
     */
    static String base;

    /** Serves the answers before GameTest starts the game: extension callbacks run before any @BeforeAll. */
    @RegisterExtension
    static final BeforeAllCallback UPDATE_SERVER = context -> {
        base = LocalUpdateServer.start();
        ANSWERS.put("/server.json", "200 {\"latest_version\": \"1.1.0\"}");
        ANSWERS.put("/client.json", "200 {\"latest_version\": \"1.1.0\"}");
        System.setProperty("pud.serverUpdateUrl", base + "/server.json");
        System.setProperty("pud.updateUrl", base + "/client.json");
    };

    @Test
    @Order(1)
    void job07_serverChecksAtStartAndTellsOpsOfANewVersion() {
        // The check at start found 1.1.0 without anyone asking.
        String status = until(() -> run("/pud update status").contains("v1.1.0 可用"), "/pud update status");
        assertTrue(status.contains("当前版本: 1.0.0") && status.contains("最新版本: v1.1.0"), status);
        assertTrue(run("/pud version").contains("服务端: ⚠ v1.1.0 可用"));

        // A forced check tells the op (Dev) in chat.
        int from = game.output().size();
        assertTrue(run("/pud update check").contains("正在检查更新"));
        String notice = "[CHAT] [服务端更新提醒] Pu Dragon 新版本 v1.1.0 已发布";
        until(() -> game.output().subList(from, game.output().size()).stream().anyMatch(l -> l.startsWith(notice)), notice);
    }

    @Test
    void job07_sameVersionIsUpToDateOtherKeysAreReadAndServerErrorsAreReported() {
        // A promos map is read too. Its 1.0.0 equals the running version, so the status becomes up
        // to date.
        ANSWERS.put("/server.json", "200 {\"promos\": {\"1.21.1-latest\": \"1.0.0\"}}");
        run("/pud update check");
        until(() -> run("/pud update status").contains("✔ 已是最新"), "up to date");

        // A tag_name of v1.0.10 is reported as v1.0.10, newer than the running 1.0.0.
        ANSWERS.put("/server.json", "200 {\"tag_name\": \"v1.0.10\"}");
        run("/pud update check");
        until(() -> run("/pud update status").contains("⚠ v1.0.10 可用"), "tag_name read, its v dropped");

        // Code 503 with an empty body, so the server sends no body and the status must name the
        // HTTP code.
        ANSWERS.put("/server.json", "503 ");
        run("/pud update check");
        until(() -> run("/pud update status").contains("状态: ⚠ HTTP 503"), "the server's error");
    }

    @Test
    @Order(1)
    void job37_clientChecksAtStartAndTellsThePlayerOnce() {
        // The client asked at mod construction, before the player pressed anything.
        until(() -> AGENTS.contains("/client.json PuDragon-Mod-UpdateChecker"), "the client's check at start");

        // Opening the settings (F4) checks again; the news reaches the player's chat once only, from
        // the game thread: nothing while the game stands still after the check.
        run("hold F4");
        // While F4 is held the game does not tick. The check finishing then must not yet put the
        // notice in chat, so the count is 0.
        standStill(UpdateChecker::isCheckDone);
        assertEquals(0, count("[CHAT] PU Dragon 1.1.0 is available!"));
        run("release F4");
        // After the release the game ticks again and the notice arrives, once.
        until(() -> count("[CHAT] PU Dragon 1.1.0 is available!") == 1, "the chat notice");
        closeScreen();
        run("key F4");
        // The second check finds the same version; the 5 extra ticks give any second notice time
        // to appear.
        until(UpdateChecker::isCheckDone, "the second check");
        run("wait 5");
        assertEquals(1, count("[CHAT] PU Dragon 1.1.0 is available!"));
        closeScreen();
    }

    @Test
    void job37_sameVersionIsUpToDateAndAStoppedServerFailsAtOnce() {
        // A version key is read as well, and 1.0.0 matches the running version.
        ANSWERS.put("/client.json", "200 {\"version\": \"1.0.0\"}");
        run("key F4");
        until(() -> UpdateChecker.getStatusText().equals("Up to date"), "up to date");
        closeScreen();

        String before = System.getProperty("pud.updateUrl");
        // Points the client at a port nothing listens on; the finally block restores the URL so
        // later tests reach the live server again.
        System.setProperty("pud.updateUrl", "http://127.0.0.1:" + closedPort() + "/client.json");
        try {
            long start = System.nanoTime();
            run("key F4");
            until(() -> UpdateChecker.getStatusText().startsWith("Check failed: "), "the failure text");
            // A refused connection must fail within 5 seconds rather than wait out a timeout.
            assertTrue(System.nanoTime() - start < 5_000_000_000L, "the stopped server made the check hang");
            // The error is put in words once.
            assertEquals("Check failed: 无法连接到更新服务器，请检查网络或代理设置", UpdateChecker.getStatusText());
        } finally {
            System.setProperty("pud.updateUrl", before);
            closeScreen();
        }
    }

    /** Waits, the game not ticking, until the condition holds (10 s at most), then a moment more. */
    private static void standStill(BooleanSupplier done) {
        try {
            // Up to 500 polls 20 ms apart, about 10 s, stopping early once the condition holds.
            for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(20);
            assertTrue(done.getAsBoolean(), "timed out standing still");
            // The extra 300 ms leaves room for an early notice to show up before the caller
            // counts.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeScreen() {
        // Escape is sent only while a screen is open, since Escape during play would open the
        // pause menu.
        if (game.minecraft().screen instanceof Screen) run("key ESCAPE");
    }

    private static long count(String line) {
        // Only whole-line matches count, so a line with extra text is not counted.
        return game.output().stream().filter(line::equals).count();
    }

    /** A port nothing listens on (the update server stopped). */
    private static int closedPort() {
        // Binds a free loopback port and releases it when the try ends, so the number returned has
        // no listener.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
