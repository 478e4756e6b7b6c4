// Stand-in for NeoForge 21.1 (FML): ModLoader, loading the mods found on the class path, written for the launcher.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds every META-INF/neoforge.mods.toml on the class path; the class path root holding it is the
 * mod file, whose classes are scanned (ASM, nothing loaded) for the loader's annotations. Loading
 * builds each mod's bus and container, constructs its @Mod class, registers its @EventBusSubscriber
 * classes for this Dist, then fires the registry events, the config loading, common setup and the
 * payload registration. It happens once per JVM; the client's registrations once per client.
 */
public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    /** A mod file: its class path root and, per annotation descriptor, the classes carrying it. */
    private record ModFile(Path root, List<ModContainer.ModInfo> mods, List<String> skippedPackages, Map<String, List<String>> annotated) {}

    private record LoadedMod(ModContainer container, IEventBus bus, ModFile file) {}

    private static final List<LoadedMod> MODS = new ArrayList<>();
    private static Dist dist;
    private static boolean clientLoaded;

    private ModLoader() {}

    public static synchronized Dist getDist() { return dist; }

    /** Loads the mods for this Dist; CLIENT configs are read from configDir. Later calls with the same Dist do nothing. */
    public static synchronized void load(Dist side, Path configDir) {
        if (dist != null) {
            if (dist != side) throw new IllegalStateException("Mods were already loaded for " + dist + ", not " + side);
            return;
        }
        dist = side;
        net.neoforged.fml.loading.FMLEnvironment.dist = side;
        ClassLoader loader = classLoader();
        try {
            // Mod files are whatever class path roots hold a neoforge.mods.toml the class loader
            // can see. NeoForge finds mod files with its own locators, in the mods folder and on
            // the launch class path.
            for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
                ModFile file = readModFile(url);
                for (ModContainer.ModInfo info : file.mods()) {
                    ModContainer container = new ModContainer(info);
                    ModList.get().add(container);
                    IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                    MODS.add(new LoadedMod(container, bus, file));
                    LOGGER.info("Loading mod {} {} from {}", info.getModId(), info.getVersion(), file.root().toUri());
                    construct(container, bus, file, loader);
                    subscribe(info.getModId(), bus, file, loader);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Registries: blocks before items, then the rest in the order they were made.
        List<Registry<?>> registries = new ArrayList<>();
        registries.add(BuiltInRegistries.BLOCK);
        registries.add(BuiltInRegistries.ITEM);
        for (Registry<?> r : BuiltInRegistries.REGISTRY) if (!registries.contains(r)) registries.add(r);
        for (Registry<?> r : registries) postAll(m -> new RegisterEvent(r.key(), r));
        // Only CLIENT configs load here, and only on the client. NeoForge also loads COMMON
        // configs while it loads mods, which here needs a call to loadConfigs.
        if (side == Dist.CLIENT) loadConfigs(ModConfig.Type.CLIENT, configDir);
        // No client or dedicated server setup event, InterModComms event or load-complete event is
        // posted here, unlike NeoForge.
        postAll(m -> new FMLCommonSetupEvent());
        postAll(m -> new RegisterPayloadHandlersEvent());
        LOGGER.info("Loaded {} mod(s): {}", MODS.size(), MODS.stream().map(m -> m.container().getModId()).toList());
    }

    /** The client's registrations (key mappings, shaders, particle providers, entity renderers), once per JVM. */
    public static synchronized void loadClient(Minecraft minecraft) {
        if (clientLoaded) return;
        clientLoaded = true;
        postAll(m -> new RegisterKeyMappingsEvent(minecraft.options));
        postAll(m -> new RegisterShadersEvent(ResourceProvider.fromClasspath(classLoader())));
        postAll(m -> new RegisterParticleProvidersEvent(minecraft.particleEngine));
        for (LoadedMod m : MODS) {
            EntityRenderersEvent.RegisterRenderers event = m.bus().post(new EntityRenderersEvent.RegisterRenderers());
            minecraft.levelRenderer.registerRenderers(event.getProviders());
        }
    }

    /** Reads (or writes with defaults) each mod's configs of this type from the folder, posting ModConfigEvent.Loading for each. */
    public static synchronized void loadConfigs(ModConfig.Type type, Path folder) {
        for (LoadedMod m : MODS) {
            for (ModConfig config : m.container().getConfigs()) {
                if (config.getType() != type) continue;
                config.load(folder);
                m.bus().post(new ModConfigEvent.Loading(config));
            }
        }
    }

    /** Reads again each loaded config whose file was edited on disk, posting ModConfigEvent.Reloading for it. */
    public static synchronized void reloadChangedConfigs() {
        for (LoadedMod m : MODS) {
            for (ModConfig config : m.container().getConfigs()) {
                // Edits are noticed only when this is called, whereas NeoForge watches config
                // files and reloads them by itself.
                if (config.getSpec().isLoaded() && config.getSpec().reloadIfChanged()) m.bus().post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    /** The class path roots of the mod files (where their classes, assets and data are). */
    public static synchronized List<Path> modRoots() {
        return MODS.stream().map(m -> m.file().root()).distinct().toList();
    }

    /** The mods' classes carrying the annotation (loaded, not initialised). */
    public static synchronized List<Class<?>> annotatedClasses(Class<? extends Annotation> annotation) {
        String desc = annotation.descriptorString();
        List<Class<?>> out = new ArrayList<>();
        for (ModFile file : MODS.stream().map(LoadedMod::file).distinct().toList())
            for (String name : file.annotated().getOrDefault(desc, List.of())) out.add(load(name, classLoader()));
        return out;
    }

    private static void postAll(Function<LoadedMod, Event> event) {
        for (LoadedMod m : MODS) m.bus().post(event.apply(m));
    }

    private static ClassLoader classLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ModLoader.class.getClassLoader();
    }

    private static Class<?> load(String name, ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Scanned class " + name + " can't be loaded", e);
        }
    }

    // ---- the mod file ----

    private static ModFile readModFile(URL url) throws IOException {
        Config toml;
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(r);
        }
        List<ModContainer.ModInfo> mods = new ArrayList<>();
        List<Config> entries = toml.getOrElse("mods", List.of());
        for (Config mod : entries) {
            String id = mod.get("modId");
            Config props = toml.get(List.of("modproperties", id));
            mods.add(new ModContainer.ModInfo(id, String.valueOf(mod.getOrElse("version", "1")),
                    mod.getOrElse("displayName", id), String.valueOf(mod.getOrElse("description", "")).strip(),
                    props == null ? Map.of() : props.valueMap()));
        }
        Path root = rootOf(url);
        // Classes in mixin packages are only ever applied to their targets, never loaded themselves.
        List<String> mixinPackages = new ArrayList<>();
        List<Config> mixins = toml.getOrElse("mixins", List.of());
        for (Config mixin : mixins) {
            Path json = root.resolve((String) mixin.get("config"));
            if (!Files.exists(json)) continue;
            try (Reader r = Files.newBufferedReader(json)) {
                var pkg = com.google.gson.JsonParser.parseReader(r).getAsJsonObject().get("package");
                if (pkg != null) mixinPackages.add(pkg.getAsString().replace('.', '/') + "/");
            }
        }
        return new ModFile(root, mods, mixinPackages, scan(root, mixinPackages));
    }

    /** The directory or jar (as a file system) that holds the mods.toml. */
    private static Path rootOf(URL url) throws IOException {
        try {
            if (url.getProtocol().equals("jar")) {
                Path jar = Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
                return FileSystems.newFileSystem(jar, (ClassLoader) null).getPath("/");
            }
            return Paths.get(url.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException("Bad mod file location " + url, e);
        }
    }

    private static Map<String, List<String>> scan(Path root, List<String> skipped) throws IOException {
        Map<String, List<String>> annotated = new HashMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String rel = root.relativize(p).toString().replace('\\', '/');
                if (rel.equals("module-info.class") || skipped.stream().anyMatch(rel::startsWith)) continue;
                String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
                try (InputStream in = Files.newInputStream(p)) {
                    new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            annotated.computeIfAbsent(descriptor, d -> new ArrayList<>()).add(name);
                            return null;
                        }
                    }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                }
            }
        }
        return annotated;
    }

    // ---- constructing and subscribing ----

    private static void construct(ModContainer container, IEventBus bus, ModFile file, ClassLoader loader) {
        for (String name : file.annotated().getOrDefault(Mod.class.descriptorString(), List.of())) {
            Class<?> cls = load(name, loader);
            if (!cls.getAnnotation(Mod.class).value().equals(container.getModId())) continue;
            Constructor<?> ctor = cls.getDeclaredConstructors()[0];
            Object[] args = new Object[ctor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> t = ctor.getParameterTypes()[i];
                if (t == IEventBus.class) args[i] = bus;
                else if (t == ModContainer.class) args[i] = container;
                else if (t == Dist.class) args[i] = dist;
                else throw new IllegalStateException("Mod class " + name + " takes an unknown constructor argument " + t.getName());
            }
            try {
                ctor.setAccessible(true);
                ctor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                throw new IllegalStateException("Mod " + container.getModId() + " failed to construct: " + cause, cause);
            }
        }
    }

    private static void subscribe(String modId, IEventBus modBus, ModFile file, ClassLoader loader) {
        for (String name : file.annotated().getOrDefault(EventBusSubscriber.class.descriptorString(), List.of())) {
            Class<?> cls = load(name, loader);
            EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
            boolean ours = sub.modid().isEmpty() ? file.mods().get(0).getModId().equals(modId) : sub.modid().equals(modId);
            if (!ours || sub.value().length > 0 && !Arrays.asList(sub.value()).contains(dist)) continue;
            for (Method m : cls.getDeclaredMethods()) {
                SubscribeEvent se = m.getAnnotation(SubscribeEvent.class);
                if (se == null) continue;
                if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalStateException("@SubscribeEvent method " + cls.getName() + "." + m.getName() + " must be static and take one event");
                // Each method's bus is picked here by its event type, with mod-bus events going to
                // the mod's bus. In NeoForge 21.1 the annotation's bus setting decides instead,
                // and it defaults to the game bus.
                addListener(IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0]) ? modBus : NeoForge.EVENT_BUS, m, se);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> void addListener(IEventBus bus, Method method, SubscribeEvent se) {
        Class<T> type = (Class<T>) method.getParameterTypes()[0];
        MethodHandle handle;
        try {
            method.setAccessible(true);
            handle = MethodHandles.lookup().unreflect(method);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        bus.addListener(se.priority(), se.receiveCanceled(), type, event -> {
            try {
                handle.invoke(event);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        });
    }
}
