/*
 * Teleports into the mod's radiation dimension and checks the advancement and the dimension id. It
 * then measures one second of environment radiation on a zombie and a skeleton summoned next to
 * the player. The player stays unharmed, and the check command reports a base of 5.
 */
package by.FenriVex.pud.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class RadiationDimensionTest extends GameTest {

    @Test
    void job11_teleportIntoTheRadiationWorldAwardsItsAdvancementAndItsAirHurtsMobs() {
        String out = run("/pud teleport");
        assertTrue(out.contains("has made the advancement [Radiation Explorer]"), out);
        ServerLevel world = game.player().serverLevel();
        assertEquals("pu_dragon:radiation_world", world.dimension().location().toString());

        // The positions are relative to the player, who is already in the radiation world.
        run("/summon minecraft:zombie ~1 ~ ~", "/summon minecraft:skeleton ~-1 ~ ~");
        LivingEntity zombie = null, skeleton = null;
        // Keeps the last zombie and the last skeleton found, which are taken to be the ones just
        // summoned.
        for (var e : world.getAllEntities()) {
            if (e.getType() == EntityType.ZOMBIE) zombie = (LivingEntity) e;
            if (e.getType() == EntityType.SKELETON) skeleton = (LivingEntity) e;
        }
        float zombieBefore = zombie.getHealth();
        run("wait 20");
        // Once a second the base environment radiation (5) deals 5 / 20 = 0.25 around each player,
        // less the zombie's quarter resistance; skeletons are immune, the player itself is left out.
        assertEquals(0.1875f, zombieBefore - zombie.getHealth(), 1e-4f);
        assertEquals(skeleton.getMaxHealth(), skeleton.getHealth());
        assertEquals(game.player().getMaxHealth(), game.player().getHealth());
        assertTrue(run("/pud radiation check").contains("环境辐射: 5"));
    }
}
