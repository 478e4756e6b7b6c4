// Stand-in for Minecraft 1.21.1: Registry, the id -> entry store (written for the stand-in's registries).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Entries by id, each with its Holder.Reference, plus tags (named groups of entries). */
public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Adds an entry; an id or value may be registered once only. */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerForHolder(id, value);
        return value;
    }

    /**
     * No freezing here, whereas Minecraft refuses new entries once its registries are frozen.
     */
    public synchronized Holder.Reference<T> registerForHolder(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.location() + ": " + id);
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    /**
     * Unknown ids give null here, whereas Minecraft's defaulted registries such as the item
     * registry return their default entry (getOptional still gives empty).
     */
    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? null : ref.value();
    }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }
    /**
     * An unregistered value gives null here, whereas a defaulted registry in Minecraft returns its
     * default key.
     */
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return getHolder(key.location()); }
    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) { return getOrThrow(key); }
    /** The registry's holder for a registered value, or a direct holder for any other. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    /** Adds registered entries to a tag. */
    @SafeVarargs
    public final synchronized void addToTag(TagKey<T> tag, T... values) {
        List<Holder<T>> list = tags.computeIfAbsent(tag, t -> new ArrayList<>());
        for (T v : values) list.add(wrapAsHolder(v));
    }
    @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        List<Holder<T>> list = tags.get(tag);
        return list == null ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, list));
    }

    @Override public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).toList().iterator();
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
