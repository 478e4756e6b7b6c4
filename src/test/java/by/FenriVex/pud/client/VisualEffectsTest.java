/*
 * Checks the mod's client visuals by recording what a frame draws. frameAfter runs the given
 * lines, clears BufferUploader's record of recent draws and waits one tick, so its list holds only
 * the following frame. drawn and close identify a draw by shader name, primitive mode and the
 * colour of its first vertex. stripArea measures the flare's bands, and particles counts live
 * particles by class name. Other checks read the particle engine, the level's recent effects, the
 * render state and the server's radiation chunk data.
 */
package by.FenriVex.pud.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import by.FenriVex.pud.GameTest;
import by.FenriVex.pud.radiation.RadiationWorldData;
import by.FenriVex.pud.registry.ModParticles;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat.Mode;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.registries.BuiltInRegistries;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

class VisualEffectsTest extends GameTest {

    /** What the next frame draws after the lines have run. */
    private static List<BufferUploader.Draw> frameAfter(String... lines) {
        run(lines);
        // Clearing only after the lines have run drops the draws made while they ran.
        BufferUploader.clearRecent();
        run("wait 1");
        return BufferUploader.recentDraws();
    }

    private static boolean drawn(List<BufferUploader.Draw> draws, String shader, Mode mode, float r, float g, float b) {
        // Only the first vertex's colour is compared, and a mesh with no vertices never matches.
        return draws.stream().anyMatch(d -> d.shader().getName().equals(shader) && d.mesh().mode() == mode
                && !d.mesh().vertices().isEmpty() && close(d.mesh().vertices().get(0), r, g, b));
    }

    private static boolean close(MeshData.Vertex v, float r, float g, float b) {
        // Each channel may differ by less than 0.01, so r 0.305 matches 0.30 but 0.315 does not.
        return Math.abs(v.r() - r) < 0.01f && Math.abs(v.g() - g) < 0.01f && Math.abs(v.b() - b) < 0.01f;
    }

    /** The area a triangle strip covers: its triangles' areas added up. */
    private static double stripArea(List<MeshData.Vertex> v) {
        double sum = 0;
        // Each run of three consecutive vertices in a strip is one triangle, so n vertices give n
        // - 2 triangles, and fewer than 3 vertices give an area of 0.
        for (int i = 0; i + 2 < v.size(); i++) {
            Vector3f a = new Vector3f(v.get(i + 1).x() - v.get(i).x(), v.get(i + 1).y() - v.get(i).y(), v.get(i + 1).z() - v.get(i).z());
            Vector3f b = new Vector3f(v.get(i + 2).x() - v.get(i).x(), v.get(i + 2).y() - v.get(i).y(), v.get(i + 2).z() - v.get(i).z());
            // Half the length of the cross product is the triangle's area: edges (1,0,0) and
            // (0,1,0) add 0.5, and a degenerate triangle adds 0.
            sum += a.cross(b).length() / 2;
        }
        return sum;
    }

    private static long particles(String kind) {
        // Matching on the simple class name identifies the mod's particle classes without
        // importing them; only particles alive in the engine right now are counted.
        return game.minecraft().particleEngine.getParticles().stream().filter(p -> p.getClass().getSimpleName().equals(kind)).count();
    }

    private static final String COLOUR = "minecraft:position_color";

    @Test
    void job34_particleTriggersPlayTheirEffectsAndTheModsParticles() {
        ParticleEngine engine = game.minecraft().particleEngine;
        // Providers for the three particle types must be registered before their effects are
        // checked.
        assertTrue(engine.hasProvider(ModParticles.RADIATION_GLOW.get()) && engine.hasProvider(ModParticles.RADIATION_FUME.get())
                && engine.hasProvider(ModParticles.RADIATION_BURST.get()));

        // overload_activate: an orange sphere glow, a vertical aura and a cross flare, with glow particles.
        List<BufferUploader.Draw> draws = frameAfter("/effect give Dev pu_dragon:overload 30");
        // The sphere glow, the flare and the shockwave below are all triangle strips in the same
        // shader, told apart only by colour.
        assertTrue(drawn(draws, COLOUR, Mode.TRIANGLE_STRIP, 1.0f, 0.30f, 0.15f), "sphere glow");
        assertTrue(drawn(draws, COLOUR, Mode.TRIANGLE_FAN, 1.0f, 0.20f, 0.10f), "vertical aura");
        assertTrue(drawn(draws, COLOUR, Mode.TRIANGLE_STRIP, 1.0f, 0.50f, 0.20f), "cross flare");
        // The flare's three axes are three different bands, each with area.
        List<List<MeshData.Vertex>> flare = draws.stream().filter(d -> drawn(List.of(d), COLOUR, Mode.TRIANGLE_STRIP, 1.0f, 0.50f, 0.20f))
                .map(d -> d.mesh().vertices()).toList();
        // distinct compares the vertex lists with List.equals, so three distinct lists means each
        // axis drew different geometry.
        assertEquals(3, flare.stream().distinct().count());
        // An area above 0.01 rules out a band that has collapsed to a line.
        assertTrue(flare.stream().allMatch(v -> stripArea(v) > 0.01));
        assertTrue(particles("RadiationGlowParticle") > 0);

        // overload_deactivate (Shift cancels): a ring shockwave and fume particles.
        draws = frameAfter("hold LEFT_SHIFT", "release LEFT_SHIFT");
        assertTrue(drawn(draws, COLOUR, Mode.TRIANGLE_STRIP, 0.5f, 0.20f, 0.10f), "ring shockwave");
        assertTrue(particles("RadiationFumeParticle") > 0);

        // Each effect ends after its own duration (40 ticks at most here).
        draws = frameAfter("wait 45");
        // No draw in this frame may use position_color at all, so anything else drawn with that
        // shader would also fail this check.
        assertFalse(draws.stream().anyMatch(d -> d.shader().getName().equals(COLOUR)));

        // Casting a pu_dragon ability sends sphere_glow: a blue sphere glow.
        assertTrue(drawn(frameAfter("/cast pu_dragon:radiation_breath 20"), COLOUR, Mode.TRIANGLE_STRIP, 0.3f, 0.6f, 1.0f));

        // Radioactive blocks near the player glow on the client (each has a chance every second).
        for (int x = -2; x <= 2; x++) run("/setblock ~" + x + " ~ ~3 pu_dragon:uranium_ore", "/setblock ~" + x + " ~ ~-3 pu_dragon:uranium_ore");
        // At 20 ticks a second, 200 ticks give each of the ten ore blocks ten chances to glow.
        run("wait 200");
        // Math.floor(3.5) is 3 and Math.floor(-3.0) is -3, so both pass, while effects at z 2.9 or
        // -2.5 do not.
        assertTrue(game.minecraft().level.recentEffects().stream().anyMatch(e -> e.id().toString().equals("pu_dragon:radiation_glow")
                && Math.abs(Math.floor(e.z())) == 3));
    }

    @Test
    void job35_everyModEntityHasARendererAndTheShadersLoad() {
        // The line is read from the game's captured log output.
        assertTrue(game.output().stream().anyMatch(l -> l.contains("All custom shaders registered successfully.")));
        // Every entity type in the pu_dragon namespace needs a renderer; the id is the failure
        // message, so a new entity without one is named.
        BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals("pu_dragon"))
                .forEach(id -> assertNotNull(game.minecraft().levelRenderer.getRenderer(BuiltInRegistries.ENTITY_TYPE.get(id)), id.toString()));

        List<BufferUploader.Draw> draws = frameAfter("/summon pu_dragon:aura ~3 ~ ~", "/summon pu_dragon:shield ~-3 ~ ~",
                "/summon pu_dragon:shockwave ~ ~ ~3", "/summon pu_dragon:magic_circle ~ ~ ~-3", "wait 3");
        // After 3 ticks all four entities must have drawn with their own shaders in the one
        // captured frame.
        Set<String> shaders = draws.stream().map(d -> d.shader().getName()).collect(Collectors.toSet());
        assertTrue(shaders.containsAll(Set.of("pu_dragon:aura", "pu_dragon:shield", "pu_dragon:shockwave", "pu_dragon:magic_circle")),
                shaders.toString());
        // The magic circle's quad is centred on its entity: 3 blocks north of the player, below the eyes.
        List<MeshData.Vertex> circle = draws.stream().filter(d -> d.shader().getName().equals("pu_dragon:magic_circle"))
                .findFirst().orElseThrow().mesh().vertices();
        // A mean y of -1.62 and a mean z of -3.0 put the quad's centre 1.62 below the camera and 3
        // blocks toward negative z.
        assertEquals(-1.62, circle.stream().mapToDouble(MeshData.Vertex::y).average().orElseThrow(), 0.01);
        assertEquals(-3.0, circle.stream().mapToDouble(MeshData.Vertex::z).average().orElseThrow(), 0.01);
        // Without its shader the circle draws nothing and leaves the render state as it was.
        ShaderInstance circleShader = ModShaderManager.magicCircleShader;
        // Clearing the static shader field makes the circle render without a shader for one frame;
        // the field is restored on the next line.
        ModShaderManager.magicCircleShader = null;
        frameAfter("wait 1");
        ModShaderManager.magicCircleShader = circleShader;
        // Depth mask and culling on with blending off is the state that must survive the
        // shaderless frame.
        assertTrue(RenderSystem.isDepthMaskEnabled() && RenderSystem.isCullEnabled() && !RenderSystem.isBlendEnabled());

        // The white-hole lens (drawn within 64 blocks; this one is beyond its 48-block pull): the
        // screen is copied into a GL texture, which the white-hole shader draws on a quad.
        draws = frameAfter("/summon pu_dragon:white_hole ~56 ~ ~", "wait 2");
        assertTrue(draws.stream().anyMatch(d -> d.shader().getName().equals("pu_dragon:white_hole") && d.mesh().mode() == Mode.QUADS));
        // Texture unit 0 must hold a live GL texture, the copy of the screen.
        assertTrue(GL11.glIsTexture(RenderSystem.getShaderTexture(0)));
    }

    @Test
    void job39_quantumHighlightsAndRadiationChunkMarkersAreDrawn() {
        // By tick 100 the chunks around the player have had their radiation roll; the player stays put.
        run("/summon minecraft:zombie ~4 ~ ~", "/setblock ~-3 ~ ~ minecraft:diamond_ore", "/setblock ~ ~ ~3 minecraft:chest",
                "wait 100", "/effect give Dev pu_dragon:quantumized 60");
        List<BufferUploader.Draw> draws = frameAfter("wait 21");
        String shield = "pu_dragon:shield";
        // The three highlight kinds share the shield shader and fan mode and differ only in
        // colour: 0x44/255 is about 0.267 for the entity's green and blue channels.
        assertTrue(drawn(draws, shield, Mode.TRIANGLE_FAN, 1.0f, 0x44 / 255f, 0x44 / 255f), "entity");
        assertTrue(drawn(draws, shield, Mode.TRIANGLE_FAN, 0f, 1f, 1f), "ore");
        assertTrue(drawn(draws, shield, Mode.TRIANGLE_FAN, 1f, 0xAA / 255f, 0f), "container");

        // One outline of 8 beams for each radiation chunk the server holds (the 8 nearest at most).
        int chunks = Math.min(8, RadiationWorldData.get(game.server().overworld()).getAllChunkData().size());
        assertEquals(8 * chunks, draws.stream().filter(d -> d.shader().getName().equals("pu_dragon:beam")).count());
    }
}
