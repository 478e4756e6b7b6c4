// Stand-in for Minecraft 1.21.1: Level, written from what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A flat world: blocks that were set are kept by position; elsewhere the flat layers (from the
 * bottom of the world up) and air above them. It also keeps block entities, entities and players,
 * and records the particles and sounds it is given (recentEffects).
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    /** Chunks within this many chunks of a player in the level are loaded. */
    public static final int VIEW_DISTANCE = 10;
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    private static final int EFFECT_LOG_SIZE = 8192;

    public final boolean isClientSide;
    public final Random random = new Random();
    private final ResourceKey<Level> dimension;
    private final List<BlockState> flatLayers;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final Deque<Effect> effects = new ArrayDeque<>();
    protected long gameTime;

    /** flatLayers.get(0) is the block at the bottom of the world (y = -64), the next one above it, and so on. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide, List<BlockState> flatLayers) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.flatLayers = List.copyOf(flatLayers);
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public long getGameTime() { return gameTime; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public DamageSources damageSources() { return damageSources; }
    /**
     * These heights are fixed for every dimension here, while the game reads both from the level's
     * dimension type.
     */
    public int getMinBuildHeight() { return MIN_Y; }
    public int getMaxBuildHeight() { return MAX_Y; }

    // ---- blocks ----

    private BlockState flatAt(int y) {
        int i = y - MIN_Y;
        return i >= 0 && i < flatLayers.size() ? flatLayers.get(i) : Blocks.AIR.defaultBlockState();
    }

    private boolean outOfWorld(BlockPos pos) { return pos.getY() < MIN_Y || pos.getY() >= MAX_Y; }

    public BlockState getBlockState(BlockPos pos) {
        if (outOfWorld(pos)) return Blocks.AIR.defaultBlockState();
        BlockState s = blocks.get(pos);
        return s != null ? s : flatAt(pos.getY());
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /** Places the state (flags as in Block.UPDATE_*); false when nothing changed or pos is outside the world. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: no neighbour updates, block callbacks or client sync happen,
        // unlike the game's setBlock.
        if (outOfWorld(pos) || getBlockState(pos) == state) return false;
        BlockPos key = pos.immutable();
        if (state == flatAt(key.getY())) blocks.remove(key);
        else blocks.put(key, state);
        blockEntities.remove(key);
        if (state.getBlock() instanceof EntityBlock eb) blockEntities.put(key, eb.newBlockEntity(key, state));
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // This always leaves air. The game leaves the block of the fluid that was there, so water
        // stays when a waterlogged block is removed.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Breaks the block; with dropBlock its item (if it has one) drops as an item entity. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && !isClientSide) {
            // Only the block's own item drops. The game rolls the block's loot table (tool, Silk
            // Touch, Fortune) and also plays break effects.
            Item item = state.getBlock().asItem();
            if (item != null)
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(item)));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public ChunkAccess getChunk(int chunkX, int chunkZ) { return new ChunkAccess(this, chunkX, chunkZ); }

    /** Loaded: within VIEW_DISTANCE chunks of a player in this level. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        for (Player p : players) {
            BlockPos bp = p.blockPosition();
            if (Math.abs((bp.getX() >> 4) - chunkX) <= VIEW_DISTANCE && Math.abs((bp.getZ() >> 4) - chunkZ) <= VIEW_DISTANCE)
                return true;
        }
        return false;
    }

    /** The first block with a collision shape on the ray from the context's start to its end, or a miss at the end. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        double tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        double tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tx = dx > 0 ? (x + 1 - from.x) * tdx : dx < 0 ? (from.x - x) * tdx : Double.MAX_VALUE;
        double ty = dy > 0 ? (y + 1 - from.y) * tdy : dy < 0 ? (from.y - y) * tdy : Double.MAX_VALUE;
        double tz = dz > 0 ? (z + 1 - from.z) * tdz : dz < 0 ? (from.z - z) * tdz : Double.MAX_VALUE;
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            // Any solid block stops the ray as a full cube. The game traces each block's real
            // collision shape and, as the context asks, fluids.
            if (getBlockState(pos).isSolid()) {
                Vec3 hit = new AABB(pos).clip(from, to).orElse(from);
                return new BlockHitResult(hit, pos, false);
            }
            double t = Math.min(tx, Math.min(ty, tz));
            if (t > 1) break;
            if (t == tx) { x += sx; tx += tdx; }
            else if (t == ty) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        return new BlockHitResult(to, BlockPos.containing(to.x, to.y, to.z), true);
    }

    // ---- explosions ----

    /**
     * An explosion of the given power at (x, y, z). Entities within twice the power take damage and
     * are pushed, both falling off with distance; unless interaction is NONE, every breakable block
     * within the power (as a radius) is removed; with fire, some of the cleared ground catches fire.
     */
    public void explode(Entity source, double x, double y, double z, float power, boolean fire, ExplosionInteraction interaction) {
        // The game's explosion casts rays weakened by blast resistance, drops the broken blocks'
        // loot, and scales damage and push by how exposed each entity is; none of that happens
        // here.
        if (isClientSide) return;
        Vec3 center = new Vec3(x, y, z);
        double reach = power * 2.0;
        for (LivingEntity e : getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(reach))) {
            double dist = e.position().distanceTo(center);
            if (dist > reach || e == source) continue;
            double impact = 1.0 - dist / reach;
            // The game deals (impact² + impact) / 2 × 7 × 2·power + 1. Here damage is linear:
            // power 4 at distance 4 gives impact 0.5 and 0.5 × 7 × 4 = 14 damage, where the game's
            // formula gives 22.
            e.hurt(damageSources.explosion(source, source), (float) (impact * 7.0 * power));
            Vec3 push = e.position().subtract(center);
            push = push.lengthSqr() < 1.0E-8 ? new Vec3(0, 1, 0) : push.normalize();
            e.setDeltaMovement(e.getDeltaMovement().add(push.scale(impact)));
        }
        if (interaction == ExplosionInteraction.NONE) return;
        List<BlockPos> broken = new ArrayList<>();
        double r2 = (double) power * power;
        for (Map.Entry<BlockPos, BlockState> en : blocks.entrySet()) {
            BlockPos p = en.getKey();
            if (!en.getValue().isAir() && distSqr(p, x, y, z) <= r2) broken.add(p);
        }
        int r = (int) Math.ceil(power);
        int cx = (int) Math.floor(x), cz = (int) Math.floor(z);
        for (int i = 0; i < flatLayers.size(); i++) {
            int ly = MIN_Y + i;
            if (flatLayers.get(i).isAir() || Math.abs(ly + 0.5 - y) > power) continue;
            for (int bx = cx - r; bx <= cx + r; bx++)
                for (int bz = cz - r; bz <= cz + r; bz++) {
                    BlockPos p = new BlockPos(bx, ly, bz);
                    if (!blocks.containsKey(p) && distSqr(p, x, y, z) <= r2) broken.add(p);
                }
        }
        for (BlockPos p : broken) {
            if (getBlockState(p).getDestroySpeed(this, p) < 0) continue;
            setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        }
        if (fire) {
            for (BlockPos p : broken) {
                if (getBlockState(p).isAir() && getBlockState(p.below()).isSolid() && random.nextInt(3) == 0)
                    setBlock(p, Blocks.FIRE.defaultBlockState(), 3);
            }
        }
    }

    private static double distSqr(BlockPos p, double x, double y, double z) {
        double dx = p.getX() + 0.5 - x, dy = p.getY() + 0.5 - y, dz = p.getZ() + 0.5 - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** What an explosion may break: NONE leaves the blocks alone. */
    public enum ExplosionInteraction {
        NONE, TNT
    }

    // ---- entities ----

    /** Adds the entity (unless an EntityJoinLevelEvent listener cancels it); players are also kept as players. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        EntityJoinLevelEvent event = NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity));
        if (event instanceof ICancellableEvent c && c.isCanceled()) return false;
        entities.add(entity);
        if (entity instanceof Player p) players.add(p);
        return true;
    }

    /** Takes the entity out of this level at once (for example when it moves to another level). */
    public void removeEntityNow(Entity entity) {
        entities.remove(entity);
        if (entity instanceof Player p) players.remove(p);
    }

    /** Ticks every entity but the players (the server ticks those), then drops the removed ones. */
    protected void tickEntities() {
        for (Entity e : List.copyOf(entities)) {
            if (!e.isRemoved() && !(e instanceof Player)) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
        players.removeIf(Entity::isRemoved);
    }

    public List<Entity> getAllEntities() { return Collections.unmodifiableList(entities); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    /** The entities of the class whose boxes touch the box and that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(getAllEntities())) {
            if (e.isRemoved() || !type.isInstance(e)) continue;
            T t = type.cast(e);
            if (e.getBoundingBox().intersects(box) && filter.test(t)) out.add(t);
        }
        return out;
    }

    public List<? extends Player> players() { return Collections.unmodifiableList(players); }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** The nearest player within distance (any distance if negative) that passes the filter (null: all). */
    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : players) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    // ---- particles and sounds: only recorded ----

    /** A particle or sound given to this level. */
    public record Effect(String kind, ResourceLocation id, double x, double y, double z, int count) {}

    protected void record(String kind, ResourceLocation id, double x, double y, double z, int count) {
        synchronized (effects) {
            if (effects.size() == EFFECT_LOG_SIZE) effects.removeFirst();
            effects.addLast(new Effect(kind, id, x, y, z, count));
        }
    }

    /** The last particles and sounds, oldest first. */
    public List<Effect> recentEffects() {
        synchronized (effects) {
            return List.copyOf(effects);
        }
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Every call is logged here on both sides and the speeds are dropped, while the game's
        // Level.addParticle does nothing on the server.
        record("particle", BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType()), x, y, z, 1);
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /** A sound heard by everyone near but the excepted player. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only logged: volume, pitch, source and the excepted player are ignored, whereas the game
        // sends the sound to nearby players other than that one.
        record("sound", sound.getLocation(), x, y, z, 1);
    }
}
