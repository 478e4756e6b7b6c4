// Stand-in for Minecraft 1.21.1: ClientLevel, written from what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** The client's copy of the level it plays in (isClientSide() is true). */
public class ClientLevel extends Level {
    /** The server's level of this dimension, whose blocks and non-player entities the server sends this client. */
    private final Supplier<? extends Level> synced;

    public ClientLevel(ResourceKey<Level> dimension, List<BlockState> flatLayers, Supplier<? extends Level> synced) {
        super(dimension, true, flatLayers);
        this.synced = synced;
    }

    /** The block as the server has it (synced), or the flat world's when there is no server level. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        Level source = synced.get();
        return source != null ? source.getBlockState(pos) : super.getBlockState(pos);
    }

    /** Its own entities (the local player) and the server's non-player entities, as the client sees them. */
    @Override
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>(super.getAllEntities());
        Level source = synced.get();
        if (source != null) for (Entity e : source.getAllEntities()) if (!(e instanceof Player)) out.add(e);
        return out;
    }

    /** The server's time, as its time updates set it. */
    public void setGameTime(long time) { gameTime = time; }

    /** Recorded like any level's, and spawned in the client's particle engine through its type's provider. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super.addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.level == this) mc.particleEngine.createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** One client tick of the level: time moves on, its entities (not players) tick, then LevelTickEvent.Post. */
    public void tick() {
        gameTime++;
        tickEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }
}
