// Stand-in for Minecraft 1.21.1: EntityDataSerializers, written from what the mod calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    /**
     * Minecraft's serializers carry a packet StreamCodec; these only hold the value class set()
     * checks.
     */
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(Float.class);
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(Integer.class);
}
