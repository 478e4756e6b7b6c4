/*
 * Loads the mod's custom shader programs when the client fires the shader-registration event, and
 * keeps each one in a public static field that renderers read while drawing. Each shader is built
 * from the event's resource provider, a resource location from Pu_Dragon.res and a fixed vertex
 * format, then passed to the event with a no-op callback. The fields stay null until the event has
 * run, so code reading them must run after shader loading.
 */
package by.FenriVex.pud.client;

import by.FenriVex.pud.Pu_Dragon;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

@EventBusSubscriber(modid = "pu_dragon", value = Dist.CLIENT)
public class ModShaderManager {

    /**
     * Set only by onRegisterShaders. The aura, beam, shield, shockwave and laser shaders take
     * POSITION_TEX_COLOR vertices, while the white hole, magic circle and gravity shaders take
     * POSITION_TEX, and geometry sent to each must match its format.
     */
    public static ShaderInstance auraShader;
    public static ShaderInstance beamShader;
    public static ShaderInstance shieldShader;
    public static ShaderInstance shockwaveShader;
    public static ShaderInstance whiteHoleShader;
    public static ShaderInstance magicCircleShader;
    public static ShaderInstance laserShader;
    public static ShaderInstance gravityShader;

    public static ShaderInstance getWhiteHoleShader() {
        return whiteHoleShader;
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        // Construction runs in sequence inside one try, so an IOException from one shader skips
        // every shader after it. Those later fields keep their earlier values, which are null on
        // first load, while the shaders before it stay registered.
        try {
            auraShader = new ShaderInstance(event.getResourceProvider(), Pu_Dragon.res("aura"), DefaultVertexFormat.POSITION_TEX_COLOR);
            event.registerShader(auraShader, (var linkedShader) -> {});
            beamShader = new ShaderInstance(event.getResourceProvider(), Pu_Dragon.res("beam"), DefaultVertexFormat.POSITION_TEX_COLOR);
            event.registerShader(beamShader, (var linkedShader) -> {});
            shieldShader = new ShaderInstance(event.getResourceProvider(), Pu_Dragon.res("shield"), DefaultVertexFormat.POSITION_TEX_COLOR);
            event.registerShader(shieldShader, (var linkedShader) -> {});
            shockwaveShader = new ShaderInstance(event.getResourceProvider(), Pu_Dragon.res("shockwave"), DefaultVertexFormat.POSITION_TEX_COLOR);
            event.registerShader(shockwaveShader, (var linkedShader) -> {});
            whiteHoleShader = new ShaderInstance(event.getResourceProvider(), Pu_Dragon.res("white_hole"), DefaultVertexFormat.POSITION_TEX);
            event.registerShader(whiteHoleShader, (var linkedShader) -> {});
            magicCircleShader = new ShaderInstance(event.getResourceProvider(), Pu_Dragon.res("magic_circle"), DefaultVertexFormat.POSITION_TEX);
            event.registerShader(magicCircleShader, (var linkedShader) -> {});

            laserShader = new ShaderInstance(event.getResourceProvider(), Pu_Dragon.res("laser"), DefaultVertexFormat.POSITION_TEX_COLOR);
            event.registerShader(laserShader, (var linkedShader) -> {});

            gravityShader = new ShaderInstance(event.getResourceProvider(), Pu_Dragon.res("gravity"), DefaultVertexFormat.POSITION_TEX);
            event.registerShader(gravityShader, (var linkedShader) -> {});
            Pu_Dragon.LOGGER.info("All custom shaders registered successfully.");
        } catch (IOException e) {
            Pu_Dragon.LOGGER.error("Failed to register custom shaders", e);
        }
    }
}
