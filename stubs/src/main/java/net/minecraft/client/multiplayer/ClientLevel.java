// Stand-in for Minecraft 1.21.1: ClientLevel, written from what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** The client's copy of the level it plays in (isClientSide() is true). */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, List<BlockState> flatLayers) {
        super(dimension, true, flatLayers);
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
