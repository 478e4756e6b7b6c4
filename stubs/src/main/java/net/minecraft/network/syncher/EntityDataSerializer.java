// Stand-in for Minecraft 1.21.1: EntityDataSerializer, written from what the mod calls.
package net.minecraft.network.syncher;

/** The value type of a synced field; set() checks values against it. */
public record EntityDataSerializer<T>(Class<T> type) {
}
