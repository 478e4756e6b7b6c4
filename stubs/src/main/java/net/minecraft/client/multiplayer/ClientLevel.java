// Stand-in for Minecraft 1.21.1: ClientLevel, written from what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** The client's copy of the level it plays in (isClientSide() is true), with its own copies of the server's entities. */
public class ClientLevel extends Level {
    /** The server's level of this dimension, whose blocks and non-player entities the server sends this client. */
    private final Supplier<? extends Level> synced;
    /** The copy made of each server entity, by entity id; one that removed itself stays here until the server's goes. */
    private final Map<Integer, Entity> copies = new HashMap<>();

    public ClientLevel(ResourceKey<Level> dimension, List<BlockState> flatLayers, Supplier<? extends Level> synced) {
        super(dimension, true, flatLayers);
        this.synced = synced;
    }

    /** The block as the server has it (synced), or the flat world's when there is no server level. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Reads the server's level directly; Minecraft's client reads only the chunks the server
        // has sent it.
        Level source = synced.get();
        return source != null ? source.getBlockState(pos) : super.getBlockState(pos);
    }

    /**
     * What the server sends of its non-player entities in this dimension: a new one gets a copy here
     * (made by its type, with its id and UUID); every copy takes its entity's position, rotation and
     * synced data (with the health, name and flags the entity-data packet carries); a copy whose entity
     * was removed or left the dimension is removed.
     */
    private void receiveEntities() {
        Level source = synced.get();
        Set<Integer> present = new HashSet<>();
        // Copies come from the server's entity objects in the same process, where Minecraft's
        // client builds and updates them from spawn, movement and entity-data packets.
        for (Entity e : source == null ? List.<Entity>of() : source.getAllEntities()) {
            if (e instanceof Player || e.isRemoved()) continue;
            present.add(e.getId());
            Entity copy = copies.get(e.getId());
            boolean added = copy == null;
            if (added) {
                copy = e.getType().create(this);
                copy.setId(e.getId());
                copy.setUUID(e.getUUID());
                copies.put(e.getId(), copy);
            }
            if (copy.isRemoved()) continue;
            copy.setPos(e.getX(), e.getY(), e.getZ());
            copy.setYRot(e.getYRot());
            copy.setXRot(e.getXRot());
            copy.getEntityData().assignValues(e.getEntityData());
            copy.setCustomName(e.getCustomName());
            copy.setInvisible(e.isInvisible());
            copy.setNoGravity(e.isNoGravity());
            if (copy instanceof LivingEntity living && e instanceof LivingEntity original) living.setHealth(original.getHealth());
            if (added) addFreshEntity(copy);
        }
        copies.values().removeIf(copy -> {
            if (present.contains(copy.getId())) return false;
            copy.discard();
            return true;
        });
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

    /** One client tick of the level: time moves on, the server's entities are received, its entities (not players) tick, then LevelTickEvent.Post. */
    public void tick() {
        gameTime++;
        receiveEntities();
        tickEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }
}
