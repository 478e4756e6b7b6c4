/*
 * Sets off the nuclear blast and checks what it leaves. On the server that means the broadcast and
 * action-bar messages, three ShockwaveEntity and one WhiteHoleEntity, ground broken down to
 * bedrock, a nearby zombie dead and the caster alive. On the client it means the client's own
 * copies of the effects. Before any test the world is reopened with break_blocks switched on in
 * the server config file, so the main explosion may break ground. The second test checks that the
 * blast tag only works on a dragon.
 */
package by.FenriVex.pud.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.entity.ShockwaveEntity;
import by.FenriVex.pud.entity.WhiteHoleEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The job's blast runs first, on untouched ground. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NuclearBlastTest extends GameTest {

    /** The admin switches block breaking on in the server config and reopens the world. */
    @BeforeAll
    static void breakBlocksOn() throws IOException {
        reopen(dir -> {
            Path cfg = dir.resolve("saves/world/serverconfig/PU Dragon/pu_dragon_server.toml");
            // A plain text replace: if the file does not hold exactly break_blocks = false,
            // nothing changes and the tests run with breaking off.
            Files.writeString(cfg, Files.readString(cfg).replace("break_blocks = false", "break_blocks = true"));
        });
    }

    private static long count(Class<? extends Entity> type) {
        // Counts server entities only; the client's copies are checked through the renderer below.
        return level().getAllEntities().stream().filter(type::isInstance).count();
    }

    private static ServerLevel level() {
        return game.player().serverLevel();
    }

    @Test
    @Order(1)
    void job18_nukeBroadcastsSpawnsShockwavesAndWhiteHoleKillsMobsAndBreaksGround() {
        // With radius 20, the zombie summoned 8 blocks east lies well inside the blast.
        run("/dragon pu_dragon:plutonium_dragon 1.0", "/summon minecraft:zombie ~8 ~ ~", "/pud config nuclearBlastRadius 20");
        // orElseThrow fails the test at once if the summon did not take.
        LivingEntity zombie = (LivingEntity) level().getAllEntities().stream()
                .filter(e -> e.getType().toString().equals("entity.minecraft.zombie")).findFirst().orElseThrow();
        String out = run("/pud nuke", "wait 1");
        assertTrue(out.contains("[CHAT] ☢ Dev set off a nuclear blast!"), out);
        assertTrue(out.contains("[ACTIONBAR] ☢ Nuclear blast!"), out);
        assertEquals(3, count(ShockwaveEntity.class));
        assertEquals(1, count(WhiteHoleEntity.class));
        // the main explosion (TNT, as block breaking is on) cleared the ground under the player
        assertTrue(level().getBlockState(new BlockPos(0, -61, 0)).isAir());
        // Bedrock at -64 stays, so the blast clears what lies above it but not the bedrock.
        assertTrue(level().getBlockState(new BlockPos(0, -64, 0)).is(Blocks.BEDROCK));
        assertFalse(zombie.isAlive());
        assertTrue(game.player().isAlive());
        // the client was told to play the blast, and draws its own copies of the white hole and shockwaves
        assertTrue(game.minecraft().level.recentEffects().stream()
                .anyMatch(e -> e.id().toString().equals("minecraft:explosion_emitter")));
        // getLastDrawn lists what the client rendered in its last frame. The level check keeps
        // only entities of the client world, not the server's objects.
        List<Entity> drawn = game.minecraft().levelRenderer.getLastDrawn();
        assertTrue(drawn.stream().anyMatch(e -> e instanceof WhiteHoleEntity && e.level() == game.minecraft().level));
        assertEquals(3, drawn.stream().filter(e -> e instanceof ShockwaveEntity && e.level() == game.minecraft().level).count());
    }

    @Test
    @Order(2)
    void job18_blastTagOnAHumanIsDroppedWhileTheEffectOnADragonSetsOffOneBlast() {
        run("/dragon human");
        // The tag is added while the player is human, and the player then becomes a dragon. By
        // then the tag must already be gone, and no blast may have happened.
        String out = run("/tag Dev add pu_dragon_nuclear_blast", "wait 1", "/dragon pu_dragon:plutonium_dragon 1.0", "wait 1");
        assertFalse(out.contains("set off a nuclear blast"), out);
        assertFalse(game.player().getTags().contains("pu_dragon_nuclear_blast"));
        out = run("/effect give Dev pu_dragon:nuclear_blast 10", "wait 5");
        // split with limit -1 keeps trailing empty parts, so the number of parts minus one is
        // exactly how often the message appears. For example, one message gives two parts, which
        // counts 1.
        assertEquals(1, out.split("set off a nuclear blast", -1).length - 1, out);
        // After its one blast the effect is gone, which is why 5 ticks bring no second blast.
        assertFalse(game.player().hasEffect(ModEffects.nuclearBlastHolder()));
    }
}
