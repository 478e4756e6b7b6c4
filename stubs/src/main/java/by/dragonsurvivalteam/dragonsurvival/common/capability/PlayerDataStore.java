// Stand-in for Dragon Survival: keeps one data object per player, apart for the server and the client side.
package by.dragonsurvivalteam.dragonsurvival.common.capability;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import net.minecraft.world.entity.Entity;

/** Data lives by player UUID, so it survives death and respawn (not logging out); the client copy changes only through sync. */
public final class PlayerDataStore<T> {
    private static final List<PlayerDataStore<?>> ALL = new CopyOnWriteArrayList<>();

    private final Map<UUID, T> server = new ConcurrentHashMap<>();
    private final Map<UUID, T> client = new ConcurrentHashMap<>();
    private final BiFunction<Boolean, UUID, T> factory;

    /** factory(clientSide, uuid) makes a fresh object. */
    public PlayerDataStore(BiFunction<Boolean, UUID, T> factory) {
        this.factory = factory;
        ALL.add(this);
    }

    /** The player left: its data in every store, on both sides, is gone. */
    public static void remove(UUID id) {
        for (PlayerDataStore<?> store : ALL) {
            store.server.remove(id);
            store.client.remove(id);
        }
    }

    public static boolean isClientSide(Entity entity) {
        return entity.level() != null && entity.level().isClientSide();
    }

    public T get(Entity entity) {
        return get(isClientSide(entity), entity.getUUID());
    }

    public T get(boolean clientSide, UUID id) {
        return (clientSide ? client : server).computeIfAbsent(id, u -> factory.apply(clientSide, u));
    }
}
