// Stand-in for Minecraft 1.21.1: SynchedEntityData, written from what the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The synced fields of one entity: values by accessor id, defined once by the entity's builder. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    /** Ids count up per class, after those its superclasses took. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
            if (NEXT_ID.containsKey(c)) { id = NEXT_ID.get(c); break; }
        }
        id = Math.max(id, NEXT_ID.getOrDefault(owner, 0));
        // Minecraft throws once an id passes 254; here ids grow without limit.
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) { this.values = values; }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown synced field " + key.id());
        return (T) values.get(key.id());
    }

    /**
     * Minecraft's set() marks a changed value dirty and calls onSyncedDataUpdated; this one only
     * checks the type and stores it.
     */
    public <T> void set(EntityDataAccessor<T> key, T value) {
        get(key);
        if (!key.serializer().type().isInstance(value)) throw new ClassCastException("Wrong value type for synced field " + key.id());
        values.put(key.id(), value);
    }

    /** Takes the other's values (of the same entity type), as the client does from the entity-data packet. */
    public void assignValues(SynchedEntityData other) {
        values.putAll(other.values);
    }

    public static class Builder {
        private final Map<Integer, Object> values = new LinkedHashMap<>();

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.putIfAbsent(key.id(), value) != null) throw new IllegalArgumentException("Duplicate synced field " + key.id());
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
