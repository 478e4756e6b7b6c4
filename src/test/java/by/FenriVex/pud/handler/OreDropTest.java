/*
 * Breaks the mod's ores as a human and as a dragon and checks the drops. A human gets the ore
 * block itself, a dragon gets raw uranium plus optional extras, fortune raises the radiation shard
 * count, and silk touch returns the ore block. Tests are ordered because the first one begins in
 * human form before transforming.
 */
package by.FenriVex.pud.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OreDropTest extends GameTest {
    /** What a dragon may get besides the ore's own drop: the bonus items and the crystal. */
    private static final Set<String> EXTRAS = Set.of("pu_dragon:radiation_essence", "pu_dragon:radiation_shard",
            "pu_dragon:uranium_ingot", "pu_dragon:radiation_ingot", "pu_dragon:glowing_carrot", "pu_dragon:plutonium_crystal");

    /** Places the ore three blocks away, breaks it and returns "count id" of each stack dropped (then cleared). */
    private static List<String> mine(String ore) {
        // The ore is placed three blocks along x and broken at 3, -60, 0, where ~3 ~ ~ lands when
        // the player stands at the origin at height -60. The air check confirms the break
        // happened.
        run("/setblock ~3 ~ ~ " + ore, "break 3 -60 0");
        assertTrue(game.player().serverLevel().getBlockState(new BlockPos(3, -60, 0)).isAir());
        List<String> drops = new ArrayList<>();
        for (var e : game.player().serverLevel().getAllEntities()) {
            if (!(e instanceof ItemEntity item) || !e.isAlive()) continue;
            ItemStack s = item.getItem();
            // Each stack is recorded as count and id, for example 1 pu_dragon:raw_uranium, and
            // then discarded.
            drops.add(s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem()));
            e.discard();
        }
        return drops;
    }

    @Test
    @Order(1)
    void job25_dragonMiningUraniumOreGetsRawUraniumAndSometimesBonusItems() {
        // As a human, uranium ore drops only itself.
        assertEquals(List.of("1 pu_dragon:uranium_ore"), mine("pu_dragon:uranium_ore"));
        run("/dragon pu_dragon:plutonium_dragon 0.5");
        int extras = 0;
        for (int i = 0; i < 40; i++) {
            List<String> drops = mine("pu_dragon:uranium_ore");
            // The first stack must be raw uranium. Everything after it must be an extra, checked
            // after substring(2) strips a one-digit count and its space.
            assertEquals("1 pu_dragon:raw_uranium", drops.get(0));
            for (String d : drops.subList(1, drops.size())) assertTrue(EXTRAS.contains(d.substring(2)), d);
            extras += drops.size() - 1;
        }
        assertTrue(extras > 0);
    }

    @Test
    @Order(2)
    void fortuneRaisesTheCountAndSilkTouchDropsTheOreItself() {
        run("/dragon pu_dragon:plutonium_dragon 0.5", "/pud give Dev pu_dragon:radiation_activator",
                "/enchant Dev minecraft:fortune 3");
        int most = 0;
        for (int i = 0; i < 40; i++) {
            String[] primary = mine("pu_dragon:radiation_ore").get(0).split(" ");
            assertEquals("pu_dragon:radiation_shard", primary[1]);
            int n = Integer.parseInt(primary[0]);
            // Counts of 1 to 4 are accepted. Over 40 mines, at least one count above 1 shows that
            // fortune acts.
            assertTrue(n >= 1 && n <= 4, "count " + n);
            most = Math.max(most, n);
        }
        assertTrue(most > 1);
        run("/enchant Dev minecraft:silk_touch");
        // With silk touch the deepslate ore drops itself instead of raw uranium.
        assertEquals(List.of("1 pu_dragon:deepslate_uranium_ore"), mine("pu_dragon:deepslate_uranium_ore"));
    }
}
