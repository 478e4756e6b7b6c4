/*
 * Kills zombies with one hit each, first as a dragon and then as a human, and checks what they
 * drop. A dragon sometimes gets items from a fixed set of the mod's loot, while a human gets
 * nothing.
 */
package by.FenriVex.pud.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MonsterLootTest extends GameTest {
    /**
     * Item paths in the pu_dragon namespace that count as valid dragon loot.
     */
    private static final Set<String> LOOT = Set.of("plutonium_crystal", "radiation_ingot", "radiation_activator",
            "radiation_essence", "uranium_ingot", "radiation_shard", "raw_uranium", "glowing_carrot", "radiation_berry",
            "uranium_cookie");

    @BeforeAll
    static void strongEnoughToKillAZombieInOneHit() {
        // Strength at amplifier 6 for 1000 seconds lasts the whole class. killZombies asserts that
        // each attack leaves health 0.
        run("/effect give Dev minecraft:strength 1000 6");
    }

    /** Kills this many zombies, one hit each, and returns the items they left (then cleared). */
    private static List<ItemEntity> killZombies(int n) {
        for (int i = 0; i < n; i++) assertTrue(run("/summon zombie ~3 ~ ~", "attack zombie").contains("(health 0.0)"));
        List<ItemEntity> items = new ArrayList<>();
        // Collects every live item entity in the level, then discards them so the next call counts
        // only its own drops.
        for (var e : game.player().serverLevel().getAllEntities()) if (e instanceof ItemEntity item && e.isAlive()) items.add(item);
        items.forEach(ItemEntity::discard);
        return items;
    }

    @Test
    void job26_zombiesKilledByADragonSometimesDropTheModsLoot() {
        run("/dragon pu_dragon:plutonium_dragon 0.5");
        // Forty kills make it likely that at least one drop appears. Every stack must come from
        // LOOT and hold at most 3 items.
        List<ItemEntity> loot = killZombies(40);
        assertTrue(!loot.isEmpty());
        for (ItemEntity item : loot) {
            var id = BuiltInRegistries.ITEM.getKey(item.getItem().getItem());
            assertTrue(id.getNamespace().equals("pu_dragon") && LOOT.contains(id.getPath()), id.toString());
            assertTrue(item.getItem().getCount() <= 3);
        }
    }

    @Test
    void zombiesKilledByAHumanDropNothing() {
        run("/dragon human");
        // Twenty kills as a human must leave no item at all.
        assertEquals(0, killZombies(20).size());
    }
}
