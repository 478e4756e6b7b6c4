// Stand-in for Minecraft 1.21.1: ServerLevel, written from what the mod calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** A level on the server: it belongs to a MinecraftServer and keeps its SavedData in its data folder. */
public class ServerLevel extends Level {
    /** Players this close to a particle burst are sent it. */
    private static final double PARTICLE_RANGE = 32.0;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, List<BlockState> flatLayers, Path dataFolder) {
        super(dimension, false, flatLayers);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, registryAccess());
    }

    public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public long getSeed() { return server.getWorldSeed(); }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() { return (List<ServerPlayer>) super.players(); }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id)) return e;
        return null;
    }

    /**
     * Sends a burst of count particles to the players in range (recorded); returns how many players it reached.
     * The connected client, when in this dimension, spawns them: each offset from the point by a gaussian
     * times the spread on its axis, moving at a gaussian times the speed on each axis.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                        double xDist, double yDist, double zDist, double speed) {
        record("particle", BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType()), x, y, z, count);
        int reached = 0;
        for (ServerPlayer p : players()) {
            if (p.distanceToSqr(x, y, z) >= PARTICLE_RANGE * PARTICLE_RANGE) continue;
            reached++;
            Player client = PacketDistributor.clientConnection.get() == p ? PacketDistributor.clientPlayer.get() : null;
            if (client == null || client.level().dimension() != dimension()) continue;
            // A count of 0 sends one particle whose motion is the offsets times the speed.
            if (count == 0) client.level().addParticle(particle, x, y, z, xDist * speed, yDist * speed, zDist * speed);
            for (int i = 0; i < count; i++) {
                client.level().addParticle(particle, x + random.nextGaussian() * xDist, y + random.nextGaussian() * yDist,
                        z + random.nextGaussian() * zDist, random.nextGaussian() * speed, random.nextGaussian() * speed,
                        random.nextGaussian() * speed);
            }
        }
        return reached;
    }

    /** One game tick: time moves on, the entities (not players) tick, then LevelTickEvent.Post. */
    public void tick() {
        // Only LevelTickEvent.Post is posted here, whereas NeoForge posts LevelTickEvent.Pre
        // before the level ticks as well, and the game's tick also runs weather, block ticks and
        // chunks, none of which happen in this stub.
        gameTime++;
        tickEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    /** Writes the level's changed SavedData. */
    public void save() { dataStorage.save(); }
}
