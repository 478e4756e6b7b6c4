/*
 * Exercises the /pud config commands against the server config file in the test world: an
 * in-memory set, reload, client sync, save to disk, and pickup of an outside edit to the file. The
 * single test depends on its step order, because each stage starts from the values the one before
 * left behind. Two rejection cases check that unknown keys and non-numeric or wrongly typed values
 * never print the set message.
 */
package by.FenriVex.pud.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ConfigCommandsTest extends GameTest {

    /**
     * Path of the server TOML inside the test world's save. Both the file assertions and the
     * outside edit use it.
     */
    private static Path serverTomlPath() {
        return game.gameDir().resolve("saves/world/serverconfig/PU Dragon/pu_dragon_server.toml");
    }

    private static String serverToml() throws IOException {
        return Files.readString(serverTomlPath());
    }

    @Test
    void job04_configIsListedReadSetReloadedSyncedAndSaved() throws IOException {
        String out = run("/pud config list", "/pud config radiationBaseEnv 42", "/pud config radiationBaseEnv");
        assertTrue(out.contains("nuclearBlastRadius=225.0") && out.contains("radiationDamageEnabled=true"), out);
        assertTrue(out.contains("radiationBaseEnv = 42"), out);
        assertTrue(serverToml().contains("base_env_radiation = 5"));   // in memory only so far

        // reload bakes the fields again from the config, dropping the in-memory change
        out = run("/pud reload", "/pud config radiationBaseEnv");
        assertTrue(out.contains("PU Dragon config reloaded") && out.contains("radiationBaseEnv = 5"), out);

        // sync goes to the client, which sets the same values (one process here): they must arrive intact
        out = run("/pud config radiationBaseEnv 42", "/pud config nuclearBlastRadius 300", "/pud config sync",
                "/pud config radiationBaseEnv", "/pud config nuclearBlastRadius");
        assertTrue(out.contains("配置已广播到所有客户端"), out);
        assertTrue(out.contains("radiationBaseEnv = 42") && out.contains("nuclearBlastRadius = 300.0"), out);

        // Save writes the in-memory values to the file before the reload. The reload therefore
        // bakes 42 back in, instead of the default 5 it restored earlier.
        out = run("/pud config save", "/pud reload", "/pud config radiationBaseEnv");
        assertTrue(out.contains("服务端配置已保存并同步") && out.contains("radiationBaseEnv = 42"), out);
        String file = serverToml();
        assertTrue(file.contains("base_env_radiation = 42") && file.contains("blast_radius = 300.0"), file);

        // an admin's edit to the file reaches the game (ModConfigEvent.Reloading bakes it)
        Files.writeString(serverTomlPath(), file.replace("base_env_radiation = 42", "base_env_radiation = 7"));
        // The one-tick wait separates the file write from the read of the value.
        out = run("wait 1", "/pud config radiationBaseEnv");
        assertTrue(out.contains("radiationBaseEnv = 7"), out);
    }

    @Test
    void configKeySwitchRejectsUnknownKeysAndBadNumbers() {
        // Unknown keys fail on both read and write. radiationBaseEnv only takes whole numbers, so
        // 5.5 is refused just as lots is for the decimal key.
        String out = run("/pud config noSuchKey", "/pud config noSuchKey 3", "/pud config radiationBaseEnv 5.5",
                "/pud config nuclearBlastRadius lots");
        assertTrue(out.contains("noSuchKey = 未知配置键"), out);
        assertTrue(out.contains("未知配置键或只读: noSuchKey"), out);
        assertTrue(out.contains("无效数值: 5.5") && out.contains("无效数值: lots"), out);
        assertFalse(out.contains("已设置为"), out);
    }
}
