/*
 * Checks the bundled radiation setup. It confirms the entity defaults (skeleton immune, zombie
 * resisting a quarter, creeper taking 1.5) and the block and item values reported by the check
 * command in the radiation dimension. Its two static helpers are also reused by
 * EntityRadiationOverrideTest.
 */
package by.FenriVex.pud.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class RadiationSetupTest extends GameTest {

    /** Mobs one block from Dev, then a stack of plutonium crystals in Dev's inventory radiating at them. */
    static void irradiateMobsNextToDev() {
        // The positions are relative to Dev, one block along x or z from Dev.
        run("/summon minecraft:zombie ~1 ~ ~", "/summon minecraft:creeper ~-1 ~ ~", "/summon minecraft:skeleton ~ ~ ~1");
        // Twelve crystals, which is why the item value below is 12 × 18 / 100.
        for (int i = 0; i < 12; i++) run("/pud give Dev pu_dragon:plutonium_crystal");
        run("wait 40");
    }

    /**
     * The damage counts from max health, so the mob must have spawned at full health; it matches
     * by registry id and takes the first hit.
     */
    static float damageTaken(String type) {
        LivingEntity mob = (LivingEntity) game.player().serverLevel().getAllEntities().stream()
                .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals(type))
                .findFirst().orElseThrow();
        return mob.getMaxHealth() - mob.getHealth();
    }

    @Test
    void job02_radioactiveBlocksItemValuesAndEntitySettingsAreSetUp() {
        irradiateMobsNextToDev();
        float creeper = damageTaken("minecraft:creeper");
        assertTrue(creeper > 0);
        assertEquals(0f, damageTaken("minecraft:skeleton"));                     // immune
        // Zombie 0.75 against creeper 1.5 gives a ratio of 0.5.
        assertEquals(0.5f, damageTaken("minecraft:zombie") / creeper, 1e-4f);   // resistance 0.25 vs multiplier 1.5

        // The radiation dimension rolls no radiation chunks (those are seeded per world), so the
        // scan there sees only the ore placed under Dev's feet.
        String check = run("/pud teleport", "/setblock ~ ~-1 ~ pu_dragon:uranium_ore", "/pud radiation check");
        assertTrue(check.contains("方块辐射: 0.33"), check);   // 0.5 × (1 − 1/3)
        assertTrue(check.contains("物品辐射: 2.16"), check);   // 12 × 18 / 100
    }
}
