/*
 * One ordered scenario in a world reopened with a fixed seed. It lays a stone floor in the spawn
 * chunk and waits for the mod to convert it and award the advancement. It then checks dragon
 * buffs, the decay of the chunk value, that the value survives a restart, that a second online
 * player does not make the chunk decay twice, and the client flag after coming back. Each step
 * relies on the state the previous ones left behind, so the decay numbers assume the chunk started
 * at 90 and was already converted.
 */
package by.FenriVex.pud.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import java.io.IOException;

import by.FenriVex.pud.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/**
 * Job 10 in a world made with a chosen seed (as a player types one in when creating the world):
 * with seed 31897 the mod's dice make the spawn chunk (0, 0) radioactive at 90 and leave the eight
 * chunks around it clean. Two starts of the same game folder.
 */
class RadiationChunkTest extends GameTest {

    /**
     * Only this seed gives the chunk values asserted below.
     */
    private static final long SEED = 31897L;

    @Test
    void job10_spawnChunkTurnsRadioactiveIsConvertedBuffsDragonsDecaysAndIsKept() throws IOException {
        // The callback writes the seed into the world folder before the game starts from it.
        reopen(dir -> writeSeed(dir, SEED));

        // A stone floor over the chunk: the flat ground lies below where the mod looks for a surface.
        String out = run("/fill 0 -50 0 15 -50 15 minecraft:stone", "wait 140", "/pud radiation check");
        assertTrue(out.contains("has made the advancement [Hot Zone]"), out);
        // Chunk radiation adds 5% of its value to the block radiation where the player stands.
        assertTrue(out.contains("方块辐射: 4.50") && !out.contains("辐射值: 0 /"), out);
        ServerLevel overworld = game.server().overworld();
        // Scans the whole 16 by 16 floor of chunk (0, 0) at y -50, plus the layer above it for
        // chests.
        int converted = 0, chests = 0;
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++) {
                // Any floor block that is no longer stone counts as converted.
                if (!overworld.getBlockState(new BlockPos(x, -50, z)).is(Blocks.STONE)) converted++;
                if (overworld.getBlockState(new BlockPos(x, -49, z)).is(Blocks.CHEST)) chests++;
            }
        assertTrue(converted > 0, "no stone of the floor was converted");
        assertTrue(chests > 0, "no chest was placed on the floor");

        // A plutonium dragon in the chunk gets its buffs (full strength from 60 up) and the advancement.
        out = run("/dragon pu_dragon:plutonium_dragon", "wait 20");
        MobEffectInstance strength = game.player().getEffect(MobEffects.DAMAGE_BOOST);
        // Amplifier 3 is the effect's fourth level, the full-strength buff.
        assertTrue(strength != null && strength.getAmplifier() == 3, "strength " + strength);
        assertTrue(game.player().hasEffect(MobEffects.REGENERATION));
        assertTrue(out.contains("has made the advancement [Radiation Immunity]"), out);

        // Every 600 ticks each radioactive chunk loses 1 (90 -> 89); the value is saved with the world.
        out = run("wait 440", "/pud radiation check");
        assertTrue(out.contains("方块辐射: 4.45"), out);
        // A no-op callback restarts from the same folder, so the 4.45 read afterwards must come
        // from saved data.
        reopen(dir -> {});
        out = run("/pud radiation check");
        assertTrue(out.contains("方块辐射: 4.45"), out);

        // With a second player online, 600 ticks in the radiation world: the chunk still loses just 1.
        ServerPlayer alex = new ServerPlayer(game.server(), game.server().overworld(), "Alex");
        game.server().getPlayerList().placeNewPlayer(alex);
        RadiationWorldData data = RadiationWorldData.get(game.server().overworld());
        // Reads the chunk value directly from the saved data instead of going through the check
        // command.
        int before = data.getChunkRadiation(new BlockPos(0, -50, 0));
        run("/pud teleport", "wait 599");
        // Exactly one less, not one per online player.
        assertEquals(before - 1, data.getChunkRadiation(new BlockPos(0, -50, 0)));
        // Removing Alex leaves Dev as the only player for the step that follows.
        game.server().getPlayerList().remove(alex);
        // Back in the chunk, the HUD is told so again.
        run("/pud teleport overworld", "wait 20");
        assertTrue(RadiationManager.isClientInRadiationChunk(), "in the chunk again");
    }
}
