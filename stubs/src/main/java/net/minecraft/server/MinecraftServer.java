// Stand-in for Minecraft 1.21.1: MinecraftServer, written from what the mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The server of one world folder: its levels by dimension, the players online, the commands and
 * advancements, and the tick count. The world's seed is kept in <world>/level.dat; each level's
 * SavedData under its data/ folder. It saves every 6000 ticks and on saveAll().
 */
public class MinecraftServer {
    private static final int AUTOSAVE_INTERVAL = 6000;

    private final Path worldPath;
    private final boolean dedicated;
    private final long worldSeed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private int tickCount;
    /** Work handed to the server thread from other threads, run at the start of the next tick. */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Opens (or starts) the world in worldPath. */
    public MinecraftServer(Path worldPath, boolean dedicated) {
        this.worldPath = worldPath;
        this.dedicated = dedicated;
        Path levelDat = worldPath.resolve("level.dat");
        try {
            if (Files.exists(levelDat)) {
                // The seed is a top-level Seed long here, while Minecraft's level.dat nests it
                // under Data and WorldGenSettings.
                worldSeed = NbtIo.read(levelDat).getLong("Seed");
            } else {
                worldSeed = new Random().nextLong();
                writeLevelDat();
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not open world " + worldPath, e);
        }
    }

    private void writeLevelDat() throws IOException {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Seed", worldSeed);
        NbtIo.write(tag, worldPath.resolve("level.dat"));
    }

    /** Adds the level of a dimension; the overworld keeps its data in <world>/data, others in <world>/dimensions/<ns>/<path>/data. */
    public ServerLevel createLevel(ResourceKey<Level> dimension, List<BlockState> flatLayers) {
        Path folder = dimension == Level.OVERWORLD ? worldPath
                : worldPath.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        ServerLevel level = new ServerLevel(this, dimension, flatLayers, folder.resolve("data"));
        levels.put(dimension, level);
        return level;
    }

    /** The level of the dimension, or null when there is none. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Collection<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }

    public PlayerList getPlayerList() { return playerList; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public Commands getCommands() { return commands; }
    /**
     * Always the fixed built-in registries, while Minecraft's server returns the ones loaded with
     * the world's data packs.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public int getTickCount() { return tickCount; }
    public long getWorldSeed() { return worldSeed; }
    public Path getWorldPath() { return worldPath; }
    public boolean isDedicatedServer() { return dedicated; }

    /** Runs the work on the server thread, at the start of its next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: the work handed over by execute(), every level ticks, then every player (PlayerTickEvent.Post each), then ServerTickEvent.Post. */
    public void tick() {
        // Posts no ServerTickEvent.Pre or PlayerTickEvent.Pre, which NeoForge fires at the start
        // of each server and player tick.
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            if (player.isRemoved()) continue;
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        if (tickCount % AUTOSAVE_INTERVAL == 0) saveAll();
    }

    /** Writes level.dat and every level's changed SavedData. */
    public void saveAll() {
        try {
            writeLevelDat();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save world " + worldPath, e);
        }
        // Saves no players or chunks, which a Minecraft server also writes when it saves.
        for (ServerLevel level : levels.values()) level.save();
    }
}
