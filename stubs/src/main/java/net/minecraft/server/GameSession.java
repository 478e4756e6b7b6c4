// Stand-in for Minecraft 1.21.1: the game's start (a client with its integrated server, or a dedicated server) and the player's console, written for the launcher and tests.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.common.capability.PlayerDataStore;
import com.mojang.blaze3d.platform.InputConstants;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.PluginRegistrations;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.BuiltinCommands;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One run of the game in a game folder. start() loads the mods (once per JVM), starts the server on
 * the world (saves/world for the client, world for a dedicated server) and, on the client, logs the
 * op player "Dev" in. Each console line (line()) is the player's input and is followed by one game
 * tick; `wait N` runs N ticks. Tests use it directly (no pacing, everything on the calling thread);
 * the two Main classes run it at 20 ticks a second from standard input.
 */
public class GameSession {
    public static final String PLAYER_NAME = "Dev";
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final long TICK_NANOS = 50_000_000L;
    /**
     * New players land exactly on this point; vanilla spreads a first spawn around the world spawn
     * by the spawnRadius game rule.
     */
    private static final Vec3 SPAWN = new Vec3(0.5, -60, 0.5);
    /** The flat overworld: bedrock, then three layers of dirt; the ground is at y = -60. */
    private static final List<BlockState> OVERWORLD_LAYERS = List.of(Blocks.BEDROCK.defaultBlockState(),
            Blocks.DIRT.defaultBlockState(), Blocks.DIRT.defaultBlockState(), Blocks.DIRT.defaultBlockState());

    private final Dist dist;
    private final Path gameDir;
    private final boolean paced;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final PrintStream originalOut = System.out;
    private final Map<ResourceKey<Level>, List<BlockState>> layers = new LinkedHashMap<>();
    private final Set<Integer> heldKeys = new HashSet<>();
    /** The mouse movement not yet applied to the view: yaw and pitch in degrees. */
    private float turnYaw, turnPitch;
    private MinecraftServer server;
    private ServerPlayer player;
    private Minecraft minecraft;
    private PluginRegistrations jei;
    private boolean running;
    private long nextTick;

    private GameSession(Dist dist, Path gameDir, boolean paced) {
        this.dist = dist;
        this.gameDir = gameDir.toAbsolutePath();
        this.paced = paced;
    }

    /** Starts the game without pacing (for tests): the client (Dist.CLIENT) or a dedicated server. */
    public static GameSession start(Dist dist, Path gameDir) {
        return start(dist, gameDir, false);
    }

    /** With pacing, each tick waits for its turn at 20 ticks a second. */
    public static GameSession start(Dist dist, Path gameDir, boolean paced) {
        GameSession s = new GameSession(dist, gameDir, paced);
        s.begin();
        return s;
    }

    public Dist dist() { return dist; }
    public Path gameDir() { return gameDir; }
    public boolean isRunning() { return running; }
    public MinecraftServer server() { return server; }
    /** The server's player "Dev" (null on a dedicated server). */
    public ServerPlayer player() { return player; }
    /** The client (null on a dedicated server). */
    public Minecraft minecraft() { return minecraft; }
    /** Every line written to standard output since start. */
    public List<String> output() { synchronized (output) { return List.copyOf(output); } }

    // ---- start and stop ----

    private void begin() {
        System.setOut(new PrintStream(new Recorder(originalOut), true, StandardCharsets.UTF_8));
        long started = System.nanoTime();
        try {
            bootstrap();
            if (dist == Dist.CLIENT) minecraft = Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft(854, 480, 2);
            ModLoader.load(dist, gameDir.resolve("config"));
            if (minecraft != null) {
                ModLoader.loadClient(minecraft);
                minecraft.openWorld = this::openWorld;
            }
            openWorld();
        } catch (RuntimeException | Error e) {
            System.setOut(originalOut);
            throw e;
        }
        running = true;
        LOGGER.info("Done ({}s)! {}", String.format(Locale.ROOT, "%.3f", (System.nanoTime() - started) / 1e9),
                dist == Dist.CLIENT ? "Playing as " + PLAYER_NAME : "Console commands are ready");
    }

    /** Loads the vanilla content into the registries before the mods add theirs. */
    private static void bootstrap() {
        for (String cls : new String[] {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.effect.MobEffects",
                "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.EntityType",
                "net.minecraft.core.particles.ParticleTypes", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.world.item.enchantment.Enchantments", "by.dragonsurvivalteam.dragonsurvival.registry.DSAttributes"}) {
            try {
                Class.forName(cls, true, GameSession.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the server on the world and, on the client, joins it (at start, and from the title screen's Singleplayer). */
    private void openWorld() {
        startServer(dist == Dist.CLIENT ? gameDir.resolve("saves").resolve("world") : gameDir.resolve("world"));
        if (minecraft != null) join();
    }

    private void startServer(Path worldDir) {
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LOGGER.info("Starting {} server on {}", dist == Dist.CLIENT ? "integrated" : "dedicated", worldDir);
        server = new MinecraftServer(worldDir, dist == Dist.DEDICATED_SERVER);
        MinecraftServer s = server;
        PacketDistributor.server = () -> s;
        ModLoader.loadConfigs(ModConfig.Type.SERVER, worldDir.resolve("serverconfig"));
        // Vanilla's default overworld is noise-generated, and its Superflat preset puts grass
        // block on the two dirt layers; here the overworld is always this bedrock-and-dirt stack.
        layers.put(Level.OVERWORLD, OVERWORLD_LAYERS);
        readDimensions();
        layers.forEach((dim, l) -> server.createLevel(dim, l));
        BuiltinCommands.register(server.getCommands().getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), new CommandBuildContext()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Each data/<ns>/dimension/<name>.json of the mods becomes a level; flat generators give its layers. */
    private void readDimensions() {
        for (Path root : ModLoader.modRoots()) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.sorted().toList()) {
                    Path dir = ns.resolve("dimension");
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.list(dir)) {
                        for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                            String name = f.getFileName().toString().replace(".json", "");
                            String namespace = ns.getFileName().toString().replace("/", "");
                            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(namespace, name));
                            layers.put(key, flatLayers(f));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static List<BlockState> flatLayers(Path file) throws IOException {
        JsonObject generator;
        try (Reader r = Files.newBufferedReader(file)) {
            generator = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("generator");
        }
        // Vanilla runs the dimension's own generator, such as noise; this stub builds only flat
        // stacks and gives any other generator the overworld's layers.
        if (generator == null || !"minecraft:flat".equals(generator.get("type").getAsString())) {
            LOGGER.warn("Dimension {} is not a flat world; it gets the overworld's layers", file);
            return OVERWORLD_LAYERS;
        }
        // Only the layers list is read; a flat generator's biome and structure settings, which
        // vanilla applies, are ignored.
        List<BlockState> out = new ArrayList<>();
        for (JsonElement e : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
            JsonObject layer = e.getAsJsonObject();
            ResourceLocation id = ResourceLocation.parse(layer.get("block").getAsString());
            Block block = BuiltInRegistries.BLOCK.get(id);
            if (block == null) throw new IllegalStateException("Dimension " + file + " names an unknown block " + id);
            for (int i = 0; i < layer.get("height").getAsInt(); i++) out.add(block.defaultBlockState());
        }
        return out;
    }

    /** The client joins its integrated server as Dev (op). */
    private void join() {
        player = new ServerPlayer(server, server.overworld(), PLAYER_NAME);
        CompoundTag saved = readPlayer();
        if (saved != null) {
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(saved.getString("Dimension"))));
            if (level != null && level != player.level()) player = new ServerPlayer(server, level, PLAYER_NAME);
            loadPlayer(saved);
        } else {
            player.teleportTo(SPAWN.x, SPAWN.y, SPAWN.z);
        }
        player.setPermissionLevel(4);
        PacketDistributor.clientConnection = () -> player;
        PacketDistributor.clientPlayer = () -> minecraft.player;
        joinClientLevel(player.level().dimension());
        minecraft.setScreen(null);
        server.getPlayerList().placeNewPlayer(player);
        syncClient();
        LOGGER.info("{} joined the game", PLAYER_NAME);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * The Respawn button: a new player entity at the spawn in the overworld replaces the dead one
     * (PlayerEvent.Clone, then PlayerRespawnEvent); the client gets a new LocalPlayer too.
     */
    private void respawn() {
        if (!running || !player.isDeadOrDying()) return;
        ServerPlayer old = player;
        // Vanilla respawns at the player's bed or respawn anchor when one is set; here the new
        // player always starts at SPAWN in the overworld.
        ServerPlayer fresh = new ServerPlayer(server, server.overworld(), PLAYER_NAME);
        fresh.setPermissionLevel(4);
        fresh.teleportTo(SPAWN.x, SPAWN.y, SPAWN.z);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old));
        server.getPlayerList().remove(old);
        old.discard();
        player = fresh;
        server.getPlayerList().placeNewPlayer(fresh);
        joinClientLevel(fresh.level().dimension());
        syncClient();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
    }

    private void joinClientLevel(ResourceKey<Level> dimension) {
        ClientLevel level = new ClientLevel(dimension, layers.getOrDefault(dimension, OVERWORLD_LAYERS), () -> server.getLevel(dimension));
        LocalPlayer local = new LocalPlayer(level, PLAYER_NAME);
        minecraft.level = level;
        minecraft.player = local;
        minecraft.particleEngine.setLevel(level);
        level.addFreshEntity(local);
    }

    /** Closes the game (end of input, or a test's end): the world is left as below, then nothing more runs. */
    public void stop() {
        if (!running) return;
        running = false;
        try {
            if (server != null) leaveWorld();
        } finally {
            System.out.flush();
            System.setOut(originalOut);
        }
    }

    /** Save and Quit: the player logs out, ServerStoppingEvent, the world is saved; the client goes back to the title screen. */
    private void leaveWorld() {
        try {
            if (player != null) {
                savePlayer();
                LOGGER.info("{} left the game", PLAYER_NAME);
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                server.getPlayerList().remove(player);
                // Dragon Survival's data went with the player entity; what it keeps was saved above.
                PlayerDataStore.remove(player.getUUID());
            }
            LOGGER.info("Stopping server");
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
            LOGGER.info("Saving worlds");
            server.saveAll();
        } finally {
            PacketDistributor.clientConnection = () -> null;
            PacketDistributor.clientPlayer = () -> null;
            PacketDistributor.server = () -> null;
            if (minecraft != null) {
                minecraft.level = null;
                minecraft.player = null;
                minecraft.particleEngine.setLevel(null);
                minecraft.setScreen(null);
            }
            server = null;
            player = null;
        }
    }

    // ---- the player's saved data (playerdata/<uuid>.dat) ----

    private Path playerFile() {
        return server.getWorldPath().resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    private void savePlayer() {
        // Vanilla's player file stores position as a Pos list, rotation as a Rotation list and
        // Tags as a list of strings, and keeps advancements in advancements/<uuid>.json; this stub
        // uses its own flat keys and keeps advancements inside the .dat.
        CompoundTag tag = new CompoundTag();
        tag.putString("Dimension", player.level().dimension().location().toString());
        tag.putDouble("X", player.getX());
        tag.putDouble("Y", player.getY());
        tag.putDouble("Z", player.getZ());
        tag.putFloat("Yaw", player.getYRot());
        tag.putFloat("Pitch", player.getXRot());
        tag.putFloat("Health", player.getHealth());
        tag.putString("Tags", String.join(",", player.getTags()));
        tag.put("NeoForgeData", player.getPersistentData().copy());
        tag.put("DragonSurvival", DragonStateProvider.getData(player).serializeNBT());
        tag.put("Advancements", server.getAdvancements().save(player.getUUID()));
        try {
            NbtIo.write(tag, playerFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private CompoundTag readPlayer() {
        Path file = playerFile();
        try {
            return Files.exists(file) ? NbtIo.read(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadPlayer(CompoundTag tag) {
        player.teleportTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        player.setYRot(tag.getFloat("Yaw"));
        player.setXRot(tag.getFloat("Pitch"));
        // A player saved dead comes back respawned: at the spawn, with full health.
        if (tag.getFloat("Health") > 0) player.setHealth(tag.getFloat("Health"));
        else player.teleportTo(SPAWN.x, SPAWN.y, SPAWN.z);
        for (String t : tag.getString("Tags").split(",")) if (!t.isEmpty()) player.addTag(t);
        CompoundTag data = tag.getCompound("NeoForgeData");
        for (String k : data.getAllKeys()) player.getPersistentData().put(k, data.get(k).copy());
        server.getAdvancements().load(player.getUUID(), tag.getCompound("Advancements"));
        DragonStateProvider.getData(player).deserializeNBT(tag.getCompound("DragonSurvival"));
    }

    // ---- ticking ----

    /** One game tick: configs edited on disk are reloaded, the server ticks (unless a pause screen is open in single player), then the client's tick and a frame. */
    public void tick() {
        if (!running) return;
        if (paced) pace();
        ModLoader.reloadChangedConfigs();
        if (server == null) {
            // The title screen: only the client runs.
            minecraft.tick();
            minecraft.renderFrame(1.0f);
            return;
        }
        if (minecraft != null) player.setShiftKeyDown(minecraft.options.keyShift.isDown());
        if (minecraft == null || !minecraft.isPaused()) server.tick();
        if (minecraft == null) return;
        syncClient();
        LocalPlayer local = minecraft.player;
        Vec3 pos = local.position(), motion = local.getDeltaMovement();
        float yRot = local.getYRot(), xRot = local.getXRot();
        // The mouse turns the client's own view, which it sends to the server with its movement.
        local.setYRot(yRot + turnYaw);
        local.setXRot(xRot + turnPitch);
        turnYaw = turnPitch = 0;
        minecraft.tick();
        // The client has the say over its own player's movement, as it sends it to the server.
        if (minecraft.player == local) {
            // Vanilla's server checks each move the client sends (moved too quickly, moved
            // wrongly) and can send the player back; here the client's position is taken as it is.
            if (!local.position().equals(pos)) player.teleportTo(local.getX(), local.getY(), local.getZ());
            if (!local.getDeltaMovement().equals(motion)) player.setDeltaMovement(local.getDeltaMovement());
            if (local.getYRot() != yRot) player.setYRot(local.getYRot());
            if (local.getXRot() != xRot) player.setXRot(local.getXRot());
        }
        minecraft.renderFrame(1.0f);
    }

    private void pace() {
        long now = System.nanoTime();
        // Vanilla's server also skips ticks when far behind, but it logs a "Can't keep up!"
        // warning; this stub drops the backlog silently once more than a second late.
        if (nextTick == 0 || now - nextTick > 1_000_000_000L) nextTick = now;
        long wait = nextTick - now;
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        nextTick += TICK_NANOS;
    }

    /** What the server tells the client about its player: level, position, motion, rotation, health, attributes, effects, tags, abilities, items, armor. */
    private void syncClient() {
        ServerLevel level = player.serverLevel();
        if (minecraft.level == null || minecraft.level.dimension() != level.dimension()) joinClientLevel(level.dimension());
        minecraft.level.setGameTime(level.getGameTime());
        LocalPlayer local = minecraft.player;
        local.xo = local.getX();
        local.yo = local.getY();
        local.zo = local.getZ();
        local.yRotO = local.getYRot();
        local.xRotO = local.getXRot();
        local.setPos(player.getX(), player.getY(), player.getZ());
        local.setDeltaMovement(player.getDeltaMovement());
        local.setYRot(player.getYRot());
        local.setXRot(player.getXRot());
        local.yBodyRot = player.yBodyRot;
        local.yHeadRot = player.yHeadRot;
        local.setOnGround(player.onGround());
        local.fallDistance = player.fallDistance;
        local.tickCount = player.tickCount;
        local.setShiftKeyDown(player.isCrouching());
        local.setInvisible(player.isInvisible());
        local.noPhysics = player.noPhysics;
        local.getAttributes().assignAllValues(player.getAttributes());
        local.setHealth(player.getHealth());
        local.syncEffects(player.getActiveEffects());
        // Vanilla never sends an entity's scoreboard tags to the client; copying them here lets
        // client code see tags it would not see in the real game.
        local.getTags().retainAll(player.getTags());
        local.getTags().addAll(player.getTags());
        local.getAbilities().mayfly = player.getAbilities().mayfly;
        local.getAbilities().flying = player.getAbilities().flying;
        local.getAbilities().instabuild = player.getAbilities().instabuild;
        local.getAbilities().invulnerable = player.getAbilities().invulnerable;
        local.getAbilities().setFlyingSpeed(player.getAbilities().getFlyingSpeed());
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) local.getInventory().setItem(i, player.getInventory().getItem(i));
        local.getInventory().selected = player.getInventory().selected;
        for (EquipmentSlot slot : EquipmentSlot.values()) if (slot != EquipmentSlot.MAINHAND) local.setItemSlot(slot, player.getItemBySlot(slot));
        if (player.isDeadOrDying() && !(minecraft.screen instanceof DeathScreen)) {
            LOGGER.info("{} died", PLAYER_NAME);
            minecraft.setScreen(new DeathScreen(this::respawn));
        }
    }

    // ---- console lines ----

    /** Runs one console line (see README "Run"); every line but `wait` and `stop` is followed by one tick (`key` by two: held, released). */
    public void line(String raw) {
        String line = raw.strip();
        if (!running || line.isEmpty() || line.startsWith("#")) return;
        int space = line.indexOf(' ');
        String verb = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? "" : line.substring(space + 1).strip();
        try {
            switch (line.startsWith("/") ? "/" : verb) {
                case "/" -> command(line);
                case "wait" -> {
                    for (int n = Integer.parseInt(arg); n > 0 && running; n--) tick();
                    return;
                }
                case "stop" -> {
                    // In the client, Save and Quit to Title while a world is open; else the game closes.
                    if (minecraft != null && server != null) leaveWorld();
                    else stop();
                    return;
                }
                case "key" -> {
                    // The key stays down through one tick, as a real press lasts longer than a tick; released, the line's own tick follows.
                    key(arg, true, false);
                    tick();
                    key(arg, false, true);
                }
                // A key held in a real GLFW window also repeats (action 2) after a delay; hold
                // sends only the press, so nothing sees repeats.
                case "hold" -> key(arg, true, false);
                case "release" -> key(arg, false, true);
                case "click" -> click(arg);
                case "bind" -> bind(arg);
                case "type" -> typeText(arg);
                case "scroll" -> scroll(arg);
                case "look" -> look(arg);
                case "break" -> breakBlock(arg);
                case "attack" -> attack(arg);
                case "use" -> use();
                case "shot" -> shot(arg);
                case "jei" -> jei();
                default -> {
                    if (dist == Dist.DEDICATED_SERVER) command(line);
                    else System.out.println("Unknown input '" + verb + "'. Lines: /<command>, wait, key, hold, release, bind, click, type, scroll, look, break, attack, use, shot, jei, stop");
                }
            }
        } catch (InputError | NumberFormatException e) {
            System.out.println("Input error: " + e.getMessage());
        }
        tick();
    }

    /** A console line that can't be carried out (said on standard output, the game goes on). */
    private static class InputError extends RuntimeException {
        InputError(String message) { super(message); }
    }

    private Minecraft client() {
        if (minecraft == null) throw new InputError("there is no client on a dedicated server");
        return minecraft;
    }

    private ServerPlayer needPlayer() {
        if (player == null) throw new InputError(minecraft == null ? "there is no player on a dedicated server" : "no world is open");
        return player;
    }

    /** As the player (with its permission level) in single player, as the console (level 4) on a dedicated server. */
    private void command(String line) {
        if (server == null) throw new InputError("no world is open");
        CommandSourceStack source = player != null
                ? new CommandSourceStack(server, player.serverLevel(), player.position(), player, player.getPermissionLevel())
                : new CommandSourceStack(server, server.overworld(), SPAWN, null, 4);
        server.getCommands().performPrefixedCommand(source, line);
    }

    /** press and/or release a key by GLFW name; held Shift, Control and Alt give their modifier bits. */
    private void key(String name, boolean press, boolean release) {
        Minecraft mc = client();
        InputConstants.Key key = InputConstants.getKey(name);
        if (key == InputConstants.UNKNOWN) throw new InputError("unknown key '" + name + "' (GLFW names such as F4, K, LEFT_SHIFT)");
        int code = key.getValue();
        long window = mc.getWindow().getWindow();
        if (press) {
            heldKeys.add(code);
            mc.keyboardHandler.keyPress(window, code, 0, 1, modifiers());
        }
        if (release) {
            heldKeys.remove(code);
            mc.keyboardHandler.keyPress(window, code, 0, 0, modifiers());
        }
    }

    private int modifiers() {
        int mods = 0;
        // GLFW also has a Super bit (8) and, when enabled, Caps Lock (16) and Num Lock (32) bits;
        // none of them is ever set here.
        if (heldKeys.contains(340) || heldKeys.contains(344)) mods |= 1; // Shift
        if (heldKeys.contains(341) || heldKeys.contains(345)) mods |= 2; // Control
        if (heldKeys.contains(342) || heldKeys.contains(346)) mods |= 4; // Alt
        return mods;
    }

    /** Types the text into the open screen, one character at a time. */
    private void typeText(String text) {
        Minecraft mc = client();
        text.codePoints().forEach(cp -> mc.keyboardHandler.charTyped(mc.getWindow().getWindow(), cp, 0));
    }

    /** Turns the mouse wheel over the open screen one notch at a time (positive: up, negative: down). */
    private void scroll(String arg) {
        Minecraft mc = client();
        int notches = Integer.parseInt(arg);
        for (int i = 0; i < Math.abs(notches); i++) mc.mouseHandler.onScroll(mc.getWindow().getWindow(), 0, Math.signum(notches));
    }

    /** Moves the mouse: the view turns by the degrees given (yaw to the right, pitch downwards) at the next tick. */
    private void look(String arg) {
        client();
        String[] angles = arg.split("\\s+");
        if (angles.length != 2) throw new InputError("look <yaw> <pitch>");
        turnYaw += Float.parseFloat(angles[0]);
        turnPitch += Float.parseFloat(angles[1]);
    }

    /** Binds the key mapping (by its name) to the key (GLFW name), as the Controls screen does. */
    private void bind(String arg) {
        String[] parts = arg.split("\\s+");
        client();
        if (parts.length != 2) throw new InputError("bind <mapping name> <key>");
        KeyMapping mapping = KeyMapping.getAll().stream().filter(m -> m.getName().equals(parts[0])).findFirst()
                .orElseThrow(() -> new InputError("no key mapping '" + parts[0] + "'"));
        InputConstants.Key key = InputConstants.getKey(parts[1]);
        if (key == InputConstants.UNKNOWN) throw new InputError("unknown key '" + parts[1] + "' (GLFW names such as F4, K, LEFT_SHIFT)");
        mapping.setKey(key);
        System.out.println("Bound " + parts[0] + " to " + parts[1]);
    }

    /** Clicks (left button, press and release) a point of the open screen (`click <x> <y>`, GUI units) or the centre of its widget showing this text. */
    private void click(String text) {
        Minecraft mc = client();
        if (mc.screen == null) throw new InputError("no screen is open");
        if (text.matches("-?\\d+(\\.\\d+)?\\s+-?\\d+(\\.\\d+)?")) {
            String[] xy = text.split("\\s+");
            clickAt(mc, Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
            return;
        }
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener l : mc.screen.children()) if (l instanceof AbstractWidget w && w.visible) widgets.add(w);
        AbstractWidget target = null;
        for (int pass = 0; pass < 3 && target == null; pass++) {
            for (AbstractWidget w : widgets) {
                String msg = w.getMessage().getString().replaceAll("\u00a7.", "").strip();
                if (pass == 0 ? msg.equals(text) : pass == 1 ? msg.equalsIgnoreCase(text)
                        : msg.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                    target = w;
                    break;
                }
            }
        }
        if (target == null) throw new InputError("no widget '" + text + "' on " + mc.screen.getClass().getSimpleName() + "; there are: "
                + widgets.stream().map(w -> "'" + w.getMessage().getString() + "'").toList());
        clickAt(mc, target.getX() + target.getWidth() / 2.0, target.getY() + target.getHeight() / 2.0);
    }

    /** The mouse moves to the point (GUI units) and the left button is pressed and released there. */
    private static void clickAt(Minecraft mc, double x, double y) {
        int scale = mc.getWindow().getGuiScale();
        long window = mc.getWindow().getWindow();
        mc.mouseHandler.onMove(window, x * scale, y * scale);
        mc.mouseHandler.onPress(window, 0, 1, 0);
        mc.mouseHandler.onPress(window, 0, 0, 0);
    }

    /** The player breaks the block: BlockEvent.BreakEvent, then (unless cancelled) it is removed and drops its item. */
    private void breakBlock(String arg) {
        ServerPlayer p = needPlayer();
        String[] xyz = arg.split("\\s+");
        if (xyz.length != 3) throw new InputError("break <x> <y> <z>");
        BlockPos pos = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
        ServerLevel level = p.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) throw new InputError("there is no block at " + arg);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, p)).isCanceled()) {
            System.out.println("Breaking " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " was cancelled");
            return;
        }
        // A real survival break also wears the tool, adds food exhaustion and drops items only
        // when the tool is right for the block; here drops depend only on creative mode.
        level.destroyBlock(pos, !p.isCreative());
        System.out.println(PLAYER_NAME + " broke " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
    }

    /** The player hits the nearest entity of the type with its attack damage. */
    private void attack(String arg) {
        ServerPlayer p = needPlayer();
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(arg));
        if (type == null) throw new InputError("unknown entity type '" + arg + "'");
        Entity target = p.serverLevel().getAllEntities().stream()
                .filter(e -> e != p && e.getType() == type && e.isAlive())
                .min(Comparator.comparingDouble(p::distanceToSqr)).orElse(null);
        if (target == null) throw new InputError("no " + arg + " in " + p.level().dimension().location());
        // Vanilla's Player.attack also scales by the attack cooldown, adds enchantment bonus,
        // critical hits, knockback and sweeping, and needs the target in reach; here the bare
        // attack damage hits the nearest one at any distance.
        float damage = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hit = target.hurt(p.damageSources().playerAttack(p), damage);
        System.out.println(PLAYER_NAME + (hit ? " hit " : " could not hurt ") + target.getName().getString()
                + (target instanceof net.minecraft.world.entity.LivingEntity le ? " (health " + le.getHealth() + ")" : ""));
    }

    /** The player uses the held item: armor is put on (what was worn there goes to the hand), anything else is used up (eaten, for food). */
    private void use() {
        ServerPlayer p = needPlayer();
        ItemStack stack = p.getMainHandItem();
        if (stack.isEmpty()) throw new InputError("Dev holds nothing");
        String name = String.valueOf(stack.getItem());
        if (stack.getItem() instanceof ArmorItem armor) {
            EquipmentSlot slot = armor.getEquipmentSlot();
            p.setItemSlot(EquipmentSlot.MAINHAND, p.getItemBySlot(slot));
            p.setItemSlot(slot, stack);
            System.out.println(PLAYER_NAME + " put on " + name);
            return;
        }
        // Vanilla uses an item through Item.use, and food only finishes after its use duration (32
        // ticks for most food); here finishUsingItem runs at once for every item.
        p.setItemSlot(EquipmentSlot.MAINHAND, stack.getItem().finishUsingItem(stack, p.level(), p));
        System.out.println(PLAYER_NAME + " used " + name);
    }

    /** Saves the current frame (screen and HUD) as a PNG under the game folder. */
    private void shot(String file) {
        Minecraft mc = client();
        if (file.isEmpty()) throw new InputError("shot <file.png>");
        Path path = gameDir.resolve(file);
        try {
            // Vanilla's screenshot key saves into screenshots/ under a dated name; here the path
            // is the one given, resolved against the game folder.
            mc.renderFrame(1.0f).savePng(path);
        } catch (IOException e) {
            throw new InputError("could not save " + path + ": " + e.getMessage());
        }
        System.out.println("Saved screenshot as " + path);
    }

    /** What the JEI plugins registered; JEI loads them once the client is in a world. */
    private void jei() {
        client();
        if (jei == null) {
            List<IModPlugin> plugins = new ArrayList<>();
            for (Class<?> c : ModLoader.annotatedClasses(JeiPlugin.class)) {
                try {
                    plugins.add((IModPlugin) c.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("JEI plugin " + c.getName() + " can't be made", e);
                }
            }
            jei = new PluginRegistrations();
            jei.load(plugins);
        }
        List<String> lines = jei.describe();
        System.out.println("JEI: " + lines.size() + " information page(s)");
        lines.forEach(System.out::println);
    }

    // ---- the interactive start ----

    /** Reads console lines from standard input (end of input closes the game) and runs the game at 20 ticks a second. */
    public static void runInteractive(Dist dist) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        AtomicBoolean inputEnded = new AtomicBoolean();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (IOException e) {
                LOGGER.error("Console input failed", e);
            }
            inputEnded.set(true);
        }, "Console input");
        reader.setDaemon(true);
        GameSession session = null;
        int status = 0;
        try {
            session = start(dist, Paths.get("").toAbsolutePath(), true);
            reader.start();
            while (session.isRunning()) {
                String l = lines.poll();
                if (l != null) session.line(l);
                else if (inputEnded.get() && lines.isEmpty()) session.stop();
                else session.tick();
            }
        } catch (RuntimeException | Error e) {
            status = 1;
            // Vanilla also writes the report as a file in crash-reports; here it goes only to
            // standard output, and the process exits with status 1.
            System.out.println("---- Minecraft Crash Report ----");
            e.printStackTrace(System.out);
            if (session != null) {
                try {
                    session.stop();
                } catch (RuntimeException | Error again) {
                    System.out.println("Could not save the world while stopping: " + again);
                }
            }
        }
        System.out.flush();
        System.exit(status);
    }

    /** Copies standard output through and keeps each line for output(). */
    private final class Recorder extends OutputStream {
        private final PrintStream target;
        private final ByteArrayOutputStream current = new ByteArrayOutputStream();

        Recorder(PrintStream target) { this.target = target; }

        @Override
        public synchronized void write(int b) {
            target.write(b);
            if (b == '\n') {
                output.add(current.toString(StandardCharsets.UTF_8).replace("\r", ""));
                current.reset();
            } else {
                current.write(b);
            }
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            for (int i = off; i < off + len; i++) write(b[i]);
        }

        @Override
        public void flush() { target.flush(); }
    }
}
