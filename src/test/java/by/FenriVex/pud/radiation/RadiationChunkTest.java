package by.FenriVex.pud.radiation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.GameSession;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Job 10 in a world made with a chosen seed (as a player types one in when creating the world):
 * with seed 31897 the mod's dice make the spawn chunk (0, 0) radioactive at 90 and leave the eight
 * chunks around it clean. Two starts of the same game folder.
 */
class RadiationChunkTest {

    private static final long SEED = 31897L;
    private static GameSession game;

    @AfterAll
    static void stopGame() {
        if (game != null) game.stop();
    }

    private static String run(String... lines) {
        int from = game.output().size();
        for (String line : lines) game.line(line);
        List<String> out = game.output();
        return String.join("\n", out.subList(from, out.size()));
    }

    @Test
    void job10_spawnChunkTurnsRadioactiveIsConvertedBuffsDragonsDecaysAndIsKept() throws IOException {
        Path dir = Files.createTempDirectory("pud-chunks");
        CompoundTag levelDat = new CompoundTag();
        levelDat.putLong("Seed", SEED);
        NbtIo.write(levelDat, dir.resolve("saves").resolve("world").resolve("level.dat"));
        game = GameSession.start(Dist.CLIENT, dir);

        // A stone floor over the chunk: the flat ground lies below where the mod looks for a surface.
        String out = run("/fill 0 -50 0 15 -50 15 minecraft:stone", "wait 140", "/pud radiation check");
        assertTrue(out.contains("has made the advancement [Hot Zone]"), out);
        // Chunk radiation adds 5% of its value to the block radiation where the player stands.
        assertTrue(out.contains("方块辐射: 4.50") && !out.contains("辐射值: 0 /"), out);
        ServerLevel overworld = game.server().overworld();
        int converted = 0, chests = 0;
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++) {
                if (!overworld.getBlockState(new BlockPos(x, -50, z)).is(Blocks.STONE)) converted++;
                if (overworld.getBlockState(new BlockPos(x, -49, z)).is(Blocks.CHEST)) chests++;
            }
        assertTrue(converted > 0, "no stone of the floor was converted");
        assertTrue(chests > 0, "no chest was placed on the floor");

        // A plutonium dragon in the chunk gets its buffs (full strength from 60 up) and the advancement.
        out = run("/dragon pu_dragon:plutonium_dragon", "wait 20");
        MobEffectInstance strength = game.player().getEffect(MobEffects.DAMAGE_BOOST);
        assertTrue(strength != null && strength.getAmplifier() == 3, "strength " + strength);
        assertTrue(game.player().hasEffect(MobEffects.REGENERATION));
        assertTrue(out.contains("has made the advancement [Radiation Immunity]"), out);

        // Every 600 player ticks each radioactive chunk loses 1 (90 -> 89); the value is saved with the world.
        out = run("wait 440", "/pud radiation check");
        assertTrue(out.contains("方块辐射: 4.45"), out);
        game.stop();
        game = GameSession.start(Dist.CLIENT, dir);
        out = run("/pud radiation check");
        assertTrue(out.contains("方块辐射: 4.45"), out);
    }
}
