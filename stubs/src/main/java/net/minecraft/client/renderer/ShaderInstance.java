// Stand-in for Minecraft 1.21.1: ShaderInstance, written from what the mod calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * A core shader read from assets/<ns>/shaders/core/<name>.json: its programs and declared
 * uniforms are kept (nothing is compiled). A missing or broken file is an IOException.
 */
public class ShaderInstance {
    private final String name;
    private final VertexFormat vertexFormat;
    private final String vertexProgram;
    private final String fragmentProgram;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private int applyCount;

    /**
     * Only the JSON is read: the vertex and fragment programs are kept as names and never loaded
     * or compiled, and samplers and attributes are ignored, unlike vanilla, which fails when a
     * program does not compile.
     */
    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        this.vertexFormat = format;
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(location.getNamespace(),
                "shaders/core/" + location.getPath() + ".json");
        JsonObject json;
        try (InputStream in = provider.open(file); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader file " + file + ": " + e.getMessage(), e);
        }
        try {
            this.vertexProgram = json.get("vertex").getAsString();
            this.fragmentProgram = json.get("fragment").getAsString();
            if (json.has("uniforms")) {
                for (JsonElement e : json.getAsJsonArray("uniforms")) {
                    JsonObject u = e.getAsJsonObject();
                    String uname = u.get("name").getAsString();
                    String type = u.get("type").getAsString();
                    int count = u.has("count") ? u.get("count").getAsInt() : 1;
                    Uniform uniform = new Uniform(uname, type, count);
                    if (u.has("values")) {
                        float[] values = new float[u.getAsJsonArray("values").size()];
                        for (int i = 0; i < values.length; i++) values[i] = u.getAsJsonArray("values").get(i).getAsFloat();
                        if (type.startsWith("int")) uniform.set((int) values[0]);
                        else uniform.set(values);
                    }
                    uniforms.put(uname, uniform);
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader file " + file + ": " + e, e);
        }
    }

    public String getName() { return name; }

    public VertexFormat getVertexFormat() { return vertexFormat; }

    public String getVertexProgram() { return vertexProgram; }

    public String getFragmentProgram() { return fragmentProgram; }

    /** The uniform the shader declares under this name, or null. */
    public Uniform getUniform(String uniformName) { return uniforms.get(uniformName); }

    /** Marks the current uniform values as uploaded. */
    public void apply() { applyCount++; }

    /**
     * apply only raises this count; vanilla's apply binds the compiled program and uploads the
     * uniforms.
     */
    public int getApplyCount() { return applyCount; }

    @Override
    public String toString() { return "ShaderInstance[" + name + "]"; }
}
