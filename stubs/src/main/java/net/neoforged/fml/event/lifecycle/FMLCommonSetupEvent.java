// Stand-in for NeoForge 21.1: FMLCommonSetupEvent, written from what the mod calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus after registries and configs are loaded, on both sides. */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
