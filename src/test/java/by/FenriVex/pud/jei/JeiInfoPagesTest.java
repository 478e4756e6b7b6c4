/*
 * Asks the JEI plugin to list its information pages and checks that there are 22, each for a
 * distinct item of the mod, with two sample page texts.
 */
package by.FenriVex.pud.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class JeiInfoPagesTest extends GameTest {

    @Test
    void job40_jeiShowsAnInformationPageForEachOfTheModsBlocksAndItems() {
        String out = run("jei");
        assertTrue(out.contains("JEI: 22 information page(s)"), out);
        // Each page belongs to a distinct item of the mod (a block without its item would show as air).
        assertEquals(22, Arrays.stream(out.split("\n")).filter(l -> l.startsWith("[pu_dragon:jei_plugin] info pu_dragon:"))
                .distinct().count(), out);
        assertTrue(out.contains("info pu_dragon:radiation_ore:\n    辐射矿石，仅在辐射维度生成。"), out);
        assertTrue(out.contains("info pu_dragon:radiation_boots:\n    辐射防护靴子 — 辐射防护服组件。"), out);
    }
}
