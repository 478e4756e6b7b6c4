/*
 * Checks that an entity radiation file placed under the working directory's config folder replaces
 * the bundled per-entity settings completely, not just entry by entry. A registered extension
 * writes the file before the game starts. The test reuses RadiationSetupTest's helpers to
 * irradiate three mobs and compares the damage they take. A cleanup method deletes the file again
 * before and after the class. The skeleton serves as the baseline because the override no longer
 * makes it immune.
 */
package by.FenriVex.pud.radiation;

import static by.FenriVex.pud.radiation.RadiationSetupTest.damageTaken;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.RegisterExtension;

/** config/pu_dragon/entity_radiation_config.json, read from the working directory, replaces the bundled settings. */
class EntityRadiationOverrideTest extends GameTest {

    /**
     * Relative path, so it resolves against the JVM's working directory and not against the game
     * folder.
     */
    private static final Path OVERRIDE = Paths.get("config", "pu_dragon", "entity_radiation_config.json");
    private static boolean madeConfigDir;

    // Runs before GameTest starts the game, so the file is there at common setup.
    @RegisterExtension
    static final BeforeAllCallback WRITE_OVERRIDE = context -> {
        // Records whether the top "config" directory was missing; only then does cleanup delete
        // the two directories it created.
        madeConfigDir = !Files.exists(OVERRIDE.getParent().getParent());
        Files.createDirectories(OVERRIDE.getParent());
        Files.writeString(OVERRIDE, """
                {"entities": {"minecraft:zombie": {"immune": true}, "minecraft:creeper": {"resistance": 0.5}}}
                """);
    };

    @BeforeAll
    @AfterAll
    static void removeOverride() throws IOException {
        Files.deleteIfExists(OVERRIDE);
        if (madeConfigDir) {
            Files.deleteIfExists(OVERRIDE.getParent());
            Files.deleteIfExists(OVERRIDE.getParent().getParent());
        }
    }

    @Test
    void entityRadiationSettingsComeFromTheOverrideFileAlone() {
        RadiationSetupTest.irradiateMobsNextToDev();
        float skeleton = damageTaken("minecraft:skeleton");
        assertTrue(skeleton > 0);                                                   // the bundled immunity is not applied
        assertEquals(0f, damageTaken("minecraft:zombie"));                          // immune by the override
        // With no bundled creeper multiplier left, resistance 0.5 makes the creeper take exactly
        // half of what the unmodified skeleton takes.
        assertEquals(0.5f, damageTaken("minecraft:creeper") / skeleton, 1e-4f);    // resistance 0.5
    }
}
