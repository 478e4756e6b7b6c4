/*
 * Drives the settings screen opened with F4, the dragon species screen and the changelog screen as
 * a player would, clicking widgets by label or at their centre. It then parses the client TOML
 * config from the game directory to see what was saved. A BeforeAllCallback starts
 * LocalUpdateServer and points the update, changelog and releases URLs at it through system
 * properties. Tests then choose the responses by putting entries in ANSWERS. The helpers split
 * into input (open, set, enter, reveal, press) and inspection (widgets, widget, pixels, config);
 * pixels counts matching colours in a freshly rendered frame.
 */
package by.FenriVex.pud.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.update.LocalUpdateServer;
import by.FenriVex.pud.client.UpdateChecker;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Jobs 29, 30, 31: the settings screen (F4), the dragon species screen and the changelog screen. */
class SettingsScreensTest extends GameTest {

    /**
     * This is the map the local server answers from, so a put changes its next response; each
     * value is a status code, a space and the body.
     */
    static final Map<String, String> ANSWERS = LocalUpdateServer.ANSWERS;
    /**
     * The local server's base URL, set by the callback and compared with the link that gets
     * copied.
     */
    static String base;

    /** Serves the update answer and the changelog before GameTest starts the game (extension callbacks run first). */
    @RegisterExtension
    static final BeforeAllCallback UPDATE_SERVER = context -> {
        base = LocalUpdateServer.start();
        ANSWERS.put("/update.json", "200 {\"latest_version\": \"1.1.0\"}");
        // Each URL points to a path on the local server, so no request leaves the machine.
        System.setProperty("pud.updateUrl", base + "/update.json");
        System.setProperty("pud.changelogUrl", base + "/CHANGELOG.md");
        System.setProperty("pud.releasesUrl", base + "/releases");
    };

    @Test
    void job29_settingsTogglesNumbersAndPresetsAreSavedToTheClientConfig() {
        open();
        set("Radiation particles", "OFF");
        // On the Quantum page, box 0 is the maximum duration, as the saved quantum.max_duration
        // shows, and ✓ commits the box's text.
        run("click Quantum");
        enter(boxes().get(0), "120");
        run("click ✓");
        // The Performance preset also changes other settings: particle density shows Low, and the
        // file gets laser quality 0, density multiplier 0 and camera shake off.
        run("click Performance");
        set("Preset", "Performance");
        assertEquals("Particle density: Low", widget("Particle density").getMessage().getString());
        // Save writes the file, and config() then parses it afresh from disk.
        assertTrue(run("click Save").contains("[ACTIONBAR] Settings saved"));

        Config c = config();
        assertEquals(false, c.get("particles.enabled"));
        assertEquals(120, c.getInt("quantum.max_duration"));
        assertEquals("performance", c.get("visual_effects_quality.effects_quality_preset"));
        assertEquals(0, c.getInt("visual_effects_quality.effect_quality_laser"));
        assertEquals(0, c.getInt("performance.particle_density_multiplier"));
        assertEquals(false, c.get("performance.camera_shake_enabled"));
    }

    @Test
    void job29_pageResetAndResetAllPutTheDefaultsBack() {
        open();
        set("Radiation particles", "OFF");
        run("click Reset This Page");
        assertEquals("Radiation particles: ON", widget("Radiation particles").getMessage().getString());

        run("click Performance");
        set("Preset", "Performance");
        // No Save is clicked, yet the file already holds multiplier 2, so Reset All also writes
        // the defaults.
        assertTrue(run("click Reset All").contains("[ACTIONBAR] All settings reset to defaults"));
        assertEquals("Preset: Standard", widget("Preset").getMessage().getString());
        assertEquals("Particle density: High", widget("Particle density").getMessage().getString());
        assertEquals(2, config().getInt("performance.particle_density_multiplier"));
    }

    @Test
    void job29_numberFieldsKeepToTheConfigRangeAndIgnoreText() {
        open();
        run("click Quantum");
        // Box 1 on the Quantum page is the maximum stack count; 15 lies above its range, so
        // committing it leaves the top value 10 in the field.
        enter(boxes().get(1), "15");
        // There is one ✓ per box, and index 1 in children order is the second box's button.
        press(widgets(AbstractWidget.class).stream().filter(w -> w.getMessage().getString().equals("✓")).toList().get(1));
        assertEquals("10", boxes().get(1).getValue());
        String duration = boxes().get(0).getValue();
        // Text that is not a number must leave the duration unchanged, so the saved value equals
        // the one read before.
        enter(boxes().get(0), "abc");
        run("click ✓");
        run("click Save");
        assertEquals(10, config().getInt("quantum.max_stacks"));
        assertEquals(Integer.parseInt(duration), config().getInt("quantum.max_duration"));
    }

    @Test
    void job29_aDecimalFieldReadsBackWhatItShowsInACommaLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so the field shows and takes a comma
        // form that saving must still read as 0.24.
        Locale.setDefault(Locale.GERMANY);
        try {
            open();
            run("click Effects");
            reveal("Flight trail speed threshold");
            press(boxes().get(1));
            run("key END", "key BACKSPACE", "type 4");
            press(widgets(AbstractWidget.class).stream().filter(w -> w.getMessage().getString().equals("✓")).toList().get(1));
            run("click Save");
        } finally {
            // The JVM-wide default locale is restored even on failure, so other tests keep it.
            Locale.setDefault(locale);
        }
        assertEquals(0.24, config().<Double>get("visual_effects.effect_flight_trail_speed_threshold"));
    }

    @Test
    void job29_updateCheckAndReleaseLink() {
        ANSWERS.put("/update.json", "200 {\"latest_version\": \"1.1.0\"}");
        open();
        // open() waited for the check, so the status already reflects the served 1.1.0.
        assertEquals("New version: 1.1.0", UpdateChecker.getStatusText());
        // The status line at the bottom right links to the releases (copied: there is no browser).
        assertTrue(pressStatus().contains("[ACTIONBAR] Link copied to the clipboard"));
        assertEquals(base + "/releases", game.minecraft().keyboardHandler.getClipboard());

        ANSWERS.put("/update.json", "200 {\"latest_version\": \"1.0.0\"}");
        run("click Performance");
        reveal("Check for Updates");
        assertTrue(run("click Check for Updates").contains("[ACTIONBAR] Checking for updates..."));
        // The check answers some time after the click, so the status is polled with until.
        until(() -> UpdateChecker.getStatusText().equals("Up to date"), "up to date");
        // With nothing new, the status line checks again instead.
        ANSWERS.put("/update.json", "200 {\"latest_version\": \"1.2.0\"}");
        assertTrue(pressStatus().contains("[ACTIONBAR] Checking for updates..."));
        until(() -> UpdateChecker.getStatusText().equals("New version: 1.2.0"), "the new check");
    }

    @Test
    void job30_speciesSwitchesAreSavedToTheClientConfig() {
        open();
        run("click Effects");
        reveal("Dragon Species");
        run("click Dragon Species");
        // The first toggle switches off the first species; Save writes the list and returns to the
        // settings screen.
        press(toggles().get(0));
        run("click Save");
        assertInstanceOf(PuDragonSettingsScreen.class, screen());
        // Only the enabled species are saved, in display order: the first of the four rows is off
        // and the other three are on.
        assertEquals(List.of("dragonsurvival:sea_dragon", "dragonsurvival:cave_dragon", "pu_dragon:plutonium_dragon"),
                config().get("dragon_species.enabled_species"));

        // Shown again as saved; Close drops a change.
        run("click Dragon Species");
        assertEquals(List.of("OFF", "ON", "ON", "ON"), toggles().stream().map(t -> t.getMessage().getString()).toList());
        // Switching the fourth species off and then pressing Close must not write: the list keeps
        // 3 entries and the toggle shows ON again.
        press(toggles().get(3));
        run("click Close");
        assertEquals(3, config().<List<?>>get("dragon_species.enabled_species").size());
        run("click Dragon Species");
        assertEquals("ON", toggles().get(3).getMessage().getString());
    }

    @Test
    void job30_speciesRowsAreDrawnOnlyInsideTheirBand() {
        open();
        run("click Effects");
        reveal("Dragon Species");
        run("click Dragon Species");
        // A short window: the band is 30..100, so the fourth row (96..114) runs into the Save button
        // (105..125); scrolled, the second row (24..42) runs into the Close button (10..26).
        game.minecraft().getWindow().setSize(854, 260, 2);
        try {
            screen().resize(game.minecraft(), 427, 130);
            assertEquals(0, pixels(0xCCCCCC, 101, 105), "a species name is drawn below the band");
            run("scroll -1");
            assertEquals(0, pixels(0xCCCCCC, 27, 30), "a species name is drawn above the band");
        } finally {
            // The normal window and screen size come back even when an assertion fails.
            game.minecraft().getWindow().setSize(854, 480, 2);
            screen().resize(game.minecraft(), 427, 240);
        }
        run("click Close");
    }

    @Test
    void job31_changelogIsFetchedShownAndScrolled() {
        // 31 lines: a yellow heading, blue items, an orange last line.
        ANSWERS.put("/CHANGELOG.md", "200 # Top\n" + "- item\n".repeat(29) + "## End\n");
        openChangelog();
        // GUI rows 40 to 50 lie at the top of the text area, where the heading sits before any
        // scrolling.
        assertTrue(pixels(0xFFFF55, 40, 50) > 0, "the heading is not shown at the top");
        assertEquals(0, pixels(0xFFAA00, 40, 200), "the last line is shown before scrolling");

        // Twenty steps overshoot the 31 lines, and the last line then sits at rows 190 to 200, so
        // scrolling stops at the end.
        run("scroll -20");
        assertEquals(0, pixels(0xFFFF55, 0, 240), "the heading is still shown after scrolling to the end");
        assertTrue(pixels(0xFFAA00, 190, 200) > 0, "the last line is not shown at the bottom");
        run("click Close");
        assertInstanceOf(PuDragonSettingsScreen.class, screen());
    }

    @Test
    void job31_aChangelogThatCannotBeFetchedOpensWithTheError() {
        // A 404 with an empty body makes the fetch fail, and the screen still opens with an error
        // line drawn in 0xCCCCCC.
        ANSWERS.put("/CHANGELOG.md", "404 ");
        openChangelog();
        assertTrue(pixels(0xCCCCCC, 40, 50) > 0, "the error line is not shown");
    }

    // ---- the player's hands ----

    /** Opens the settings (F4) and lets its update check finish, so the screen is not rebuilt while typing. */
    private static void open() {
        // Up to three Escapes close whatever screens an earlier test left open, stopping as soon
        // as none is open.
        for (int i = 0; i < 3 && screen() != null; i++) run("key ESCAPE");
        run("key F4");
        assertInstanceOf(PuDragonSettingsScreen.class, screen());
        until(UpdateChecker::isCheckDone, "the settings screen's update check");
        run("wait 25");
    }

    /** From a new settings screen: the first click on Changelog fetches it, a click once it is there opens it. */
    private static void openChangelog() {
        open();
        run("click Performance");
        reveal("Changelog");
        // The lambda clicks only while the changelog is not open, so once the fetch has finished
        // and the screen is up, it is not clicked again.
        until(() -> {
            if (!(screen() instanceof ChangelogScreen)) run("click Changelog");
            return screen() instanceof ChangelogScreen;
        }, "the changelog screen");
    }

    /** Clicks the cycle button showing the label until it shows the value. */
    private static void set(String label, String value) {
        // At most six clicks, so a value that never comes up is caught by the assertion below
        // instead of looping forever.
        for (int i = 0; i < 6 && !widget(label).getMessage().getString().endsWith(": " + value); i++) run("click " + label);
        assertEquals(label + ": " + value, widget(label).getMessage().getString());
    }

    /** Clicks the box and replaces its text. */
    private static void enter(EditBox box, String text) {
        press(box);
        run("key END");
        // Eight backspaces remove up to eight characters from the end; a longer value would keep
        // its leading characters.
        for (int i = 0; i < 8; i++) run("key BACKSPACE");
        run("type " + text);
    }

    /** Scrolls the settings down until the row is above the bottom buttons. */
    private static void reveal(String text) {
        // Stops once the row's bottom is 4 units above Reset All, or after 20 scrolls, so reveal
        // itself never fails.
        for (int i = 0; i < 20 && widget(text).getY() + widget(text).getHeight() > widget("Reset All").getY() - 4; i++) {
            run("scroll -1");
        }
    }

    private static void press(AbstractWidget w) {
        // Clicks the widget's centre in GUI units: a widget at x 100 and width 20 is clicked at x
        // 110.
        pressAt(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    /** Clicks the update status line at the bottom right of the settings. */
    private static String pressStatus() {
        // 8 units in from the bottom-right corner, where the status line is drawn.
        return pressAt(screen().width - 8, screen().height - 8);
    }

    private static String pressAt(double x, double y) {
        return run("click " + x + " " + y);
    }

    // ---- what the player sees ----

    private static Screen screen() {
        return game.minecraft().screen;
    }

    private static <T> List<T> widgets(Class<T> type) {
        // Children come in the screen's own order, so index picks such as box 0 or the second ✓
        // depend on its layout.
        return screen().children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static List<EditBox> boxes() {
        return widgets(EditBox.class);
    }

    private static List<CycleButton<?>> toggles() {
        // widgets(CycleButton.class) yields the raw type, so each element is recast to
        // CycleButton<?>.
        return widgets(CycleButton.class).stream().<CycleButton<?>>map(c -> c).toList();
    }

    private static AbstractWidget widget(String text) {
        // startsWith matches labels by prefix, so "Preset" finds "Preset: Standard"; when two
        // labels share a prefix, the first in children order wins.
        AbstractWidget w = widgets(AbstractWidget.class).stream()
                .filter(x -> x.getMessage().getString().startsWith(text)).findFirst().orElse(null);
        assertNotNull(w, "no '" + text + "' on " + screen());
        return w;
    }

    /** Pixels of the colour in GUI rows y0..y1 of the frame now on screen. */
    private static int pixels(int rgb, int y0, int y1) {
        BufferedImage img = game.minecraft().renderFrame(1f).getImage();
        // The scale turns GUI rows into image rows: GUI rows 40 to 50 at scale 2 scan image rows
        // 80 to 99, capped at the image height.
        int scale = game.minecraft().getWindow().getGuiScale(), n = 0;
        for (int y = y0 * scale; y < Math.min(y1 * scale, img.getHeight()); y++)
            for (int x = 0; x < img.getWidth(); x++) if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
        return n;
    }

    private static Config config() {
        // Reads the file as saved on disk, so changes made on the screen but not yet saved do not
        // show here.
        try (Reader r = Files.newBufferedReader(game.gameDir().resolve("config/pu_dragon-client.toml"))) {
            return new TomlParser().parse(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
