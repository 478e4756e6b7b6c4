package by.FenriVex.pud.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import by.FenriVex.pud.GameTest;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class RadiationDamageTest extends GameTest {

    private static LivingEntity mob(EntityType<?> type) {
        return (LivingEntity) game.server().overworld().getAllEntities().stream()
                .filter(e -> e.getType() == type).findFirst().orElseThrow();
    }

    /** What the player, a zombie, a creeper and a skeleton lose in one check interval (20 ticks). */
    private static float[] losses() {
        LivingEntity[] all = {game.player(), mob(EntityType.ZOMBIE), mob(EntityType.CREEPER), mob(EntityType.SKELETON)};
        float[] loss = new float[all.length];
        for (int i = 0; i < all.length; i++) loss[i] = all[i].getHealth();
        run("wait 20");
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
        assertEquals(0.324f, loss[0], 1e-4f, "cave dragon");
        assertEquals(0.162f, loss[1], 1e-4f, "zombie near a cave dragon");
    }
}
