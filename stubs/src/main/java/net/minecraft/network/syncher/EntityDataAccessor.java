// Stand-in for Minecraft 1.21.1: EntityDataAccessor, written from what the mod calls.
package net.minecraft.network.syncher;

/** One synced field of an entity class: its id and the serializer of its value type. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
