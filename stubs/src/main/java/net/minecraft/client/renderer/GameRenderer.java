// Stand-in for Minecraft 1.21.1: GameRenderer, written from what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class GameRenderer {
    private static ShaderInstance positionColorShader;
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }

    /** The vanilla position-colour shader, loaded from assets/minecraft/shaders/core on first use. */
    public static synchronized ShaderInstance getPositionColorShader() {
        // Read from the classpath on the first call and then kept; vanilla loads it on resource
        // reload, not on demand.
        if (positionColorShader == null) {
            try {
                positionColorShader = new ShaderInstance(ResourceProvider.fromClasspath(GameRenderer.class.getClassLoader()),
                        ResourceLocation.fromNamespaceAndPath("minecraft", "position_color"), DefaultVertexFormat.POSITION_COLOR);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return positionColorShader;
    }
}
