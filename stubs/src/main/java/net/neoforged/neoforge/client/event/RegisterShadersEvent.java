// Stand-in for NeoForge 21.1: RegisterShadersEvent, written from what the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Fired on the mod bus when shaders (re)load; mods create their ShaderInstances here. */
public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resourceProvider;
    private final List<ShaderInstance> shaders = new ArrayList<>();

    public RegisterShadersEvent(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public ResourceProvider getResourceProvider() { return resourceProvider; }

    /** Keeps the shader and hands it to the callback once it is loaded (it already is). */
    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(shader);
        // The callback runs at once in this stub, unlike NeoForge, which keeps it and calls it
        // only after all shaders have been registered and loaded.
        onLoaded.accept(shader);
    }

    public List<ShaderInstance> getShaders() { return List.copyOf(shaders); }
}
