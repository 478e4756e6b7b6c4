// Stand-in for NeoForge 21.1: RegisterKeyMappingsEvent, written from what the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

/** Mod bus: lets mods add their key mappings to the options' list. */
public class RegisterKeyMappingsEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping key) {
        // Skips a key already listed; NeoForge would add it again.
        if (!options.keyMappings.contains(key)) options.keyMappings.add(key);
    }
}
