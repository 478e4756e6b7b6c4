// Stand-in for NeoForge FML: the loader's Mixin start, as a Java agent, written for the mod's mixins.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Run with -javaagent:&lt;stubs jar&gt;[=client|server]. Reads the [[mixins]] configs of every
 * META-INF/neoforge.mods.toml on the class path, starts the Mixin library on them and lets it
 * transform each game class as it loads. The side is the agent argument, else the dedicated
 * server when the main class is net.minecraft.server.Main, else the client.
 */
public final class MixinAgent {
    private static final String[] NOT_TRANSFORMED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
        "net/neoforged/fml/loading/", "com/electronwill/", "org/slf4j/", "com/google/", "io/netty/",
        "org/lwjgl/", "org/joml/", "org/apache/", "org/junit/", "org/opentest4j/"
    };
    /** Class files newer than Java 22 are beyond the ASM the Mixin library reads with; those pass as they are. */
    static final int NEWEST_CLASS_VERSION = 66;
    private static final ThreadLocal<Boolean> TRANSFORMING = ThreadLocal.withInitial(() -> false);
    private static final List<String> CONFIGS = new ArrayList<>();

    private MixinAgent() {}

    /** The mixin configs the agent started with (empty when not run as an agent). */
    public static List<String> configs() {
        return Collections.unmodifiableList(CONFIGS);
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        AgentMixinService.side = side(args);
        CONFIGS.addAll(readConfigs());

        MixinBootstrap.init();
        for (String config : CONFIGS) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = AgentMixinService.transformerFactory.createTransformer();

        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || redefined != null || !transformable(name) || TRANSFORMING.get()) return null;
                if (((bytes[6] & 0xFF) << 8 | (bytes[7] & 0xFF)) > NEWEST_CLASS_VERSION) return null;
                TRANSFORMING.set(true);
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // A required mixin that cannot be applied stops the game, as it does under FML.
                    System.err.println("[FML] Mixin failed to transform " + name + ", stopping:");
                    t.printStackTrace();
                    System.err.flush();
                    Runtime.getRuntime().halt(1);
                    return null;
                } finally {
                    TRANSFORMING.set(false);
                }
            }
        });
    }

    private static String side(String args) {
        if (args != null && !args.isBlank()) return args.trim().toUpperCase();
        String command = System.getProperty("sun.java.command", "");
        return command.startsWith("net.minecraft.server.Main") ? "SERVER" : "CLIENT";
    }

    private static boolean transformable(String name) {
        for (String prefix : NOT_TRANSFORMED) if (name.startsWith(prefix)) return false;
        return true;
    }

    private static List<String> readConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        var tomls = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                Config toml = new TomlParser().parse(reader);
                List<Config> mixins = toml.get("mixins");
                if (mixins == null) continue;
                for (Config mixin : mixins) {
                    String config = mixin.get("config");
                    if (config != null && !configs.contains(config)) configs.add(config);
                }
            }
        }
        return configs;
    }
}
