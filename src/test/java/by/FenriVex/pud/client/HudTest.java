/*
 * Screenshot checks of the HUD panels. Each takes a screenshot, samples pixels at GUI coordinates
 * scaled for GUI scale 2, and sorts colours by rough channel ranges. One test checks that the
 * top-left panel border turns yellow under overload and lavender when quantumized. It also checks
 * that the top-right radiation panel shows green and grows taller once suit pieces are worn. The
 * other measures the render-mode indicator's box by scanning from inside it to the left until sky.
 */
package by.FenriVex.pud.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class HudTest extends GameTest {

    /**
     * The screenshot is written into the game folder under the given name and read back.
     */
    private static BufferedImage shot(String name) throws IOException {
        run("shot " + name);
        return ImageIO.read(game.gameDir().resolve(name).toFile());
    }

    /** The colour at a GUI point of the screenshot (GUI scale 2). */
    private static Color at(BufferedImage img, int x, int y) {
        // Doubles for GUI scale 2 and adds 1 so the sample sits inside the 2x2 block of screen
        // pixels; GUI (6, 20) reads pixel (13, 41).
        return new Color(img.getRGB(x * 2 + 1, y * 2 + 1));
    }

    /**
     * The sky is the background wherever no panel is drawn. It shows that a panel is absent and
     * marks a panel's edges.
     */
    private static final Predicate<Color> SKY = c -> c.getBlue() > 240;
    private static final Predicate<Color> YELLOW = c -> c.getRed() > 130 && c.getGreen() > 130 && c.getBlue() < 90;
    private static final Predicate<Color> LAVENDER = c -> c.getRed() < 110 && c.getBlue() > 140 && c.getBlue() < 220;
    private static final Predicate<Color> GREEN = c -> c.getGreen() > 130 && c.getRed() < 60 && c.getBlue() < 80;

    private static void assertColour(Predicate<Color> expected, BufferedImage img, int x, int y) {
        Color c = at(img, x, y);
        assertTrue(expected.test(c), "pixel " + x + "," + y + " is " + c);
    }

    @Test
    void job33_overloadQuantumAndRadiationPanelsAppearWithTheirStates() throws IOException {
        // (6, 20) lies on the left border of the top-left panels, (420, 30) on the right border of
        // the radiation panel at the top right.
        BufferedImage calm = shot("calm.png");
        assertColour(SKY, calm, 6, 20);
        assertColour(SKY, calm, 420, 30);

        // /effect durations are in seconds, so the effect lasts 30 s.
        run("/effect give Dev pu_dragon:overload 30", "wait 1");
        assertColour(YELLOW, shot("overload.png"), 6, 20);
        // A Shift tap first ends overload, as KeyBindingsTest shows, so the border then reflects
        // only the quantum state.
        run("hold LEFT_SHIFT", "release LEFT_SHIFT", "/effect give Dev pu_dragon:quantumized 30", "wait 1");
        assertColour(LAVENDER, shot("quantum.png"), 6, 20);

        // Eating the cookie makes the radiation panel draw green at (420, 30).
        run("/pud give Dev pu_dragon:uranium_cookie", "use");
        BufferedImage radiation = shot("radiation.png");
        assertColour(GREEN, radiation, 420, 30);

        // Two suit pieces on the server's player reach the client's: the panel gets its protection line.
        run("/pud give Dev pu_dragon:radiation_helmet", "use", "/pud give Dev pu_dragon:radiation_chestplate", "use", "wait 1");
        // A taller panel means its border runs further down before sky appears.
        assertTrue(panelBottom(shot("suit.png")) > panelBottom(radiation));
    }

    /** The first sky pixel below the radiation panel's right border. */
    private static int panelBottom(BufferedImage img) {
        // Starts on the row of the earlier colour check and walks down the border.
        int y = 30;
        while (!SKY.test(at(img, 420, y))) y++;
        return y;
    }

    @Test
    void job38_withoutIrisTheIndicatorShowsTheCoreShaderMode() throws IOException {
        // The indicator's dark box at the top right is as wide as its text plus 2 on each side and
        // ends 6 from the right edge.
        int textWidth = game.minecraft().font.width("▸ 渲染: [内置着色器] (8程序)");
        BufferedImage img = shot("indicator.png");
        // Scans left along row 2 until the pixel to the left is sky, so left ends on the box's
        // first column.
        int left = 420;
        while (left > 0 && !SKY.test(at(img, left - 1, 2))) left--;
        // With 427 as the GUI width (854 / 2), subtracting the 6 gap and 2 right padding gives the
        // text's right end. Subtracting the text width and 2 left padding gives the box's left
        // edge; a text width of 120 gives 297.
        assertEquals(427 - 8 - 2 - textWidth, left);
    }
}
