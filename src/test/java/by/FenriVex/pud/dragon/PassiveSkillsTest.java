/*
 * Checks a dragon's passive skills: night vision on transforming, weakness from claw hits,
 * tenacity healing every hundredth tick, and tenacity reducing a blast caused by a human. The
 * world is first reopened with both skill levels written straight into the player's saved NBT.
 */
package by.FenriVex.pud.dragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PassiveSkillsTest extends GameTest {

    /**
     * Skill levels live in the player's saved data (only the switched-off dev command writes them),
     * so the world is reopened with a save whose player has learned claws and tenacity at level 2.
     */
    @BeforeAll
    static void reopenWithLearnedSkills() throws IOException {
        Path file = game.server().getWorldPath().resolve("playerdata").resolve(game.player().getUUID() + ".dat");
        // The player file is rewritten inside the reopen callback, so these levels are in the file
        // when the world opens again.
        reopen(dir -> {
            CompoundTag saved = NbtIo.read(file);
            CompoundTag data = saved.getCompound("NeoForgeData");
            data.putInt("pu_dragon_ability_level_atomic_claws", 2);
            data.putInt("pu_dragon_ability_level_atomic_tenacity", 2);
            // The compound is put back explicitly, so the written levels still land in the file
            // even if getCompound returned a tag that is not attached to saved.
            saved.put("NeoForgeData", data);
            NbtIo.write(saved, file);
        });
    }

    @Test
    void job15_nightVisionClawsAndTenacityHealing() {
        assertFalse(game.player().hasEffect(MobEffects.NIGHT_VISION));
        run("/dragon pu_dragon:plutonium_dragon 0.5", "wait 1");
        assertTrue(game.player().hasEffect(MobEffects.NIGHT_VISION));

        run("/summon zombie ~2 ~ ~");
        var entities = game.player().serverLevel().getAllEntities();
        LivingEntity zombie = (LivingEntity) entities.get(entities.size() - 1);
        run("attack zombie");
        // With claws at level 2 the hit gives weakness amplifier 1, which is the effect's second
        // level.
        assertEquals(1, zombie.getEffect(MobEffects.WEAKNESS).getAmplifier());
        zombie.discard();

        // Tenacity heals on every hundredth tick of the player's.
        run("/effect give Dev minecraft:poison 3", "wait 60");
        float hurt = game.player().getHealth();
        assertTrue(hurt < 20);
        // Waits to the tick just before the next multiple of 100. For example, at tickCount 245 it
        // waits 99 − 45 = 54 ticks, health must stay the same, and the next tick heals exactly 1.
        run("wait " + (99 - game.player().tickCount % 100));
        assertEquals(hurt, game.player().getHealth());
        run("wait 1");
        assertEquals(hurt + 1.0f, game.player().getHealth(), 1e-6);

        // Tenacity also cuts a blast set off by another, human player: by 0.25 + 0.15 × 2.
        ServerPlayer human = new ServerPlayer(game.server(), game.player().serverLevel(), "Alex");
        game.player().hurt(human.damageSources().explosion(human, human), 10.0f);
        assertEquals(hurt + 1.0f - 4.5f, game.player().getHealth(), 1e-4);
    }
}
