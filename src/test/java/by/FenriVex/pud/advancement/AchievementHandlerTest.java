/*
 * Checks that advancements appear in the game's chat output at the right moment. Breath Master
 * comes on the hundredth radiation breath and Ancient Plutonium Dragon only at full growth.
 * Uranium Miner and Plutonium Collector come when items enter the inventory. Skill Master comes
 * only once every entry of PuDragonAchievementHandler.ACTIVE_SKILLS is learned; skills are set by
 * editing the saved player file between closing and reopening the world.
 */
package by.FenriVex.pud.advancement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.handler.PuDragonAchievementHandler;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;

class AchievementHandlerTest extends GameTest {

    @Test
    void job27_breathMasterAfterTheHundredthBreathAndAncientDragonWhenFullyGrown() {
        // Starts just below full growth so the later check can show Ancient Plutonium Dragon is
        // not yet granted.
        run("/dragon pu_dragon:plutonium_dragon 0.99");
        StringBuilder out = new StringBuilder();
        // i runs from 1 to 99, so 99 breaths are cast. Their combined output must not mention
        // Breath Master.
        for (int i = 1; i < 100; i++) out.append(run("/cast pu_dragon:radiation_breath 2", "wait 1"));
        assertFalse(out.toString().contains("[Breath Master]"), out.toString());
        // The hundredth cast is the one whose output carries the grant.
        assertTrue(run("/cast pu_dragon:radiation_breath 2", "wait 1").contains("has made the advancement [Breath Master]"));

        assertFalse(run("wait 100").contains("[Ancient Plutonium Dragon]"));
        // Raising growth to 1.0 grants it within 100 ticks.
        assertTrue(run("/dragon pu_dragon:plutonium_dragon 1.0", "wait 100").contains("has made the advancement [Ancient Plutonium Dragon]"));
    }

    @Test
    void itemsEnteringTheInventoryGrantTheMinerAndCollectorAdvancements() {
        // A dragon mines uranium ore where it stands and picks the raw uranium up once the drop may be taken.
        run("/dragon pu_dragon:plutonium_dragon 0.5", "/setblock ~ ~ ~ pu_dragon:uranium_ore", "break 0 -60 0");
        // Twenty ticks give the drop time to become pickable and be collected.
        String out = run("wait 20");
        assertTrue(out.contains("has made the advancement [Uranium Miner]"), out);
        // out accumulates, so a failing assertion shows everything printed since the break.
        out += run("/pud give Dev pu_dragon:plutonium_crystal", "wait 1");
        assertTrue(out.contains("has made the advancement [Plutonium Collector]"), out);
    }

    /** Reopens the world with these skills learned at level 1 in the player's saved data (as the dev skill command leaves them). */
    private static void reopenWithSkills(List<String> skills) throws IOException {
        // The path is built before reopen stops the session, because game.server() and
        // game.player() refer to the running one.
        Path file = game.server().getWorldPath().resolve("playerdata").resolve(game.player().getUUID() + ".dat");
        reopen(dir -> {
            // Reads the whole saved player compound, changes only its NeoForgeData child, and
            // writes it back.
            CompoundTag saved = NbtIo.read(file);
            // getCompound returns an empty tag when the key is absent, which is why the child is
            // put back explicitly below.
            CompoundTag data = saved.getCompound("NeoForgeData");
            // Each key is pu_dragon_ability_level_ followed by the skill name, set to 1.
            for (String s : skills) data.putInt("pu_dragon_ability_level_" + s, 1);
            saved.put("NeoForgeData", data);
            NbtIo.write(saved, file);
        });
    }

    @Test
    void skillMasterOnlyOnceEveryActiveSkillIsLearned() throws IOException {
        // Taking the list from the handler's own array keeps the check in step with it.
        List<String> all = Arrays.asList(PuDragonAchievementHandler.ACTIVE_SKILLS);
        run("/dragon pu_dragon:plutonium_dragon 0.5");
        // Every skill but the last, so Skill Master must not appear.
        reopenWithSkills(all.subList(0, all.size() - 1));
        assertFalse(run("wait 100").contains("[Skill Master]"));
        // The full list overwrites the earlier edit and now grants it.
        reopenWithSkills(all);
        assertTrue(run("wait 100").contains("has made the advancement [Skill Master]"));
    }
}
