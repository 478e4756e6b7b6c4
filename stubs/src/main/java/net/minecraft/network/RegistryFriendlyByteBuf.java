// Stand-in for Minecraft 1.21.1: RegistryFriendlyByteBuf, written from what the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer play payloads are encoded into. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * Takes no RegistryAccess, unlike the real constructor, and offers no registryAccess().
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
