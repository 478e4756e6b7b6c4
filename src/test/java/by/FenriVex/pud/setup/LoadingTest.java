/*
 * Checks that the server and client configs are written with their defaults and that their values
 * are baked into static fields. It also checks that the mod's block, item, entity and effect are
 * registered by using each one through a command. A second test edits the client config while the
 * game runs and confirms the new values are read again.
 */
package by.FenriVex.pud.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.config.ModConfigClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class LoadingTest extends GameTest {

    @Test
    void job01_configsAreWrittenAndBakedAndContentIsRegistered() throws IOException {
        String server = Files.readString(game.gameDir().resolve("saves/world/serverconfig/PU Dragon/pu_dragon_server.toml"));
        // 225.0 and 5 are the defaults here, unlike DedicatedServerTest's edited file.
        assertTrue(server.contains("blast_radius = 225.0") && server.contains("base_env_radiation = 5"), server);
        String client = Files.readString(game.gameDir().resolve("config/pu_dragon-client.toml"));
        assertTrue(client.contains("[dragon_species]"), client);

        // Baked: before ModConfig.onLoad the field holds 0.0; the version comes from the mod's container.
        String out = run("/pud config nuclearBlastRadius", "/pud version",
                "/setblock ~2 ~ ~ pu_dragon:uranium_ore", "/pud give Dev pu_dragon:plutonium_crystal",
                "/summon pu_dragon:aura ~3 ~ ~", "/effect give Dev pu_dragon:radiation 5");
        assertTrue(out.contains("nuclearBlastRadius = 225.0"), out);
        assertTrue(out.contains("模组版本: 1.0.0"), out);
        // ~2 from Dev gives block 2, -60, 0.
        assertTrue(out.contains("Changed the block at 2, -60, 0"), out);
        assertTrue(out.contains("Gave Plutonium Crystal to Dev"), out);
        assertTrue(out.contains("Summoned new"), out);
        assertTrue(out.contains("Applied effect pu_dragon:radiation to Dev"), out);
    }

    @Test
    void job01_theClientConfigsPerformanceValuesAreBakedFromTheFile() throws IOException {
        // Edited while the game runs, the file is read again and baked.
        Path file = game.gameDir().resolve("config/pu_dragon-client.toml");
        String defaults = Files.readString(file);
        // The edited file replaces the two defaults, and the two-tick wait lets the running game
        // re-read it.
        Files.writeString(file, defaults.replace("particle_density_multiplier = 2", "particle_density_multiplier = 0")
                .replace("camera_shake_enabled = true", "camera_shake_enabled = false"));
        run("wait 2");
        assertEquals(0, ModConfigClient.particleDensityMultiplier);
        assertFalse(ModConfigClient.cameraShakeEnabled);
        // Restores the defaults so later tests see the original values.
        Files.writeString(file, defaults);
        run("wait 2");
    }
}
