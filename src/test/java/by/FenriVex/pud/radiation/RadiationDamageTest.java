/*
 * Measures how much health the carrier and nearby mobs lose to radioactive items in one check
 * interval, with species modifiers applied. It also checks that radiation reaches a player in a
 * crowded level. losses() records the health of the player and three mobs, waits one 20-tick
 * interval and subtracts, so every index of the result refers to a fixed entity.
 */
package by.FenriVex.pud.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.registry.ModItems;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RadiationDamageTest extends GameTest {

    /** Reopens the world with a seed that turns no chunk radioactive where the players stand (which would add to the damage). */
    @BeforeAll
    static void seedWithoutRadiationChunks() throws IOException {
        // Seed 240 is written into the world folder, and the world is restarted before any test in
        // the class runs.
        reopen(dir -> writeSeed(dir, 240L));
    }

    /**
     * Returns the first entity of that type in the overworld; it throws if there is none and
     * assumes that entity is living.
     */
    private static LivingEntity mob(EntityType<?> type) {
        return (LivingEntity) game.server().overworld().getAllEntities().stream()
                .filter(e -> e.getType() == type).findFirst().orElseThrow();
    }

    /** What the player, a zombie, a creeper and a skeleton lose in one check interval (20 ticks). */
    private static float[] losses() {
        // Index 0 is the player, 1 the zombie, 2 the creeper and 3 the skeleton; the asserts below
        // depend on this order.
        LivingEntity[] all = {game.player(), mob(EntityType.ZOMBIE), mob(EntityType.CREEPER), mob(EntityType.SKELETON)};
        float[] loss = new float[all.length];
        for (int i = 0; i < all.length; i++) loss[i] = all[i].getHealth();
        run("wait 20");
        // Loss is the health before minus the health after the 20-tick wait.
        for (int i = 0; i < all.length; i++) loss[i] -= all[i].getHealth();
        return loss;
    }

    @Test
    void job09_radioactiveItemsHurtTheCarrierAndMobsAroundCutBySpecies() {
        // Six plutonium crystals (18 each) emit 6 x 18 / 100 = 1.08 per interval, fading to 0 three blocks away.
        for (int i = 0; i < 6; i++) run("/pud give Dev pu_dragon:plutonium_crystal");
        run("/summon minecraft:zombie 1.5 -60 0.5", "/summon minecraft:creeper 0.5 -60 1.5",
                "/summon minecraft:skeleton -0.5 -60 0.5");
        float[] loss = losses();
        assertEquals(1.08f, loss[0], 1e-4f, "player");
        // One block away: 1.08 x 2/3; zombies resist a quarter, creepers take half again, skeletons are immune.
        assertEquals(0.54f, loss[1], 1e-4f, "zombie");
        assertEquals(1.08f, loss[2], 1e-4f, "creeper");
        assertEquals(0f, loss[3], "skeleton");

        // A cave dragon resists 70% of it, and so does what it emits.
        run("/dragon dragonsurvival:cave_dragon", "wait 40");
        loss = losses();
        // 1.08 × 0.3 = 0.324 for the dragon, and 0.54 × 0.3 = 0.162 for the zombie next to it.
        assertEquals(0.324f, loss[0], 1e-4f, "cave dragon");
        assertEquals(0.162f, loss[1], 1e-4f, "zombie near a cave dragon");
    }

    @Test
    void theEleventhPlayerInABusyLevelIsCheckedTooWhileOtherLevelsHaveFewPlayers() {
        // Ten more players join the overworld; the last one, far off, carries the six crystals.
        List<ServerPlayer> joined = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            ServerPlayer p = new ServerPlayer(game.server(), game.server().overworld(), "Player" + i);
            // The ten players stand at x 110 to 200, z 100, far from Dev and 10 blocks apart, so
            // only the last one is near the crystals.
            p.teleportTo(100 + 10 * i, -60, 100);
            game.server().getPlayerList().placeNewPlayer(p);
            joined.add(p);
        }
        ServerPlayer last = joined.get(9);
        // The stack goes straight into the inventory, with no command output involved.
        last.getInventory().add(new ItemStack(ModItems.PLUTONIUM_CRYSTAL.get(), 6));
        run("wait 40");
        // One interval's loss from six crystals, 6 × 18 / 100 = 1.08, taken from full health of
        // 20.
        assertEquals(20.0f - 1.08f, last.getHealth(), 1e-4f);
        // The extra players leave so later tests see Dev alone again.
        joined.forEach(game.server().getPlayerList()::remove);
    }
}
