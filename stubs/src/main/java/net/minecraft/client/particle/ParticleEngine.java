// Stand-in for Minecraft 1.21.1: ParticleEngine, written from what the mod calls.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Keeps the particle providers by type and the live client particles, which it ticks and drops
 * once they are removed. Sprite sets come from assets/<ns>/particles/<name>.json.
 */
public class ParticleEngine {
    /** Builds a provider from the sprite set of its particle type. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Function<ParticleType<?>, ResourceLocation> keys;
    private final ResourceProvider resources;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();
    private final Map<ParticleType<?>, SpriteSet> spriteSets = new LinkedHashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    /** keys gives a particle type's registry name, resources opens its definition file. */
    public ParticleEngine(Function<ParticleType<?>, ResourceLocation> keys, ResourceProvider resources) {
        this.keys = keys;
        this.resources = resources;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // Sprites are read here, once, at registration; vanilla loads them again on each resource
        // reload.
        SpriteSet sprites = loadSprites(type);
        spriteSets.put(type, sprites);
        providers.put(type, registration.create(sprites));
    }

    public boolean hasProvider(ParticleType<?> type) { return providers.containsKey(type); }

    public SpriteSet getSpriteSet(ParticleType<?> type) { return spriteSets.get(type); }

    /** Spawns a particle through its type's provider; null when the type has none or the provider gave none. */
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd);
        // Goes straight into the live list with no cap; vanilla queues new particles until its
        // next tick and limits each render type to 16384.
        if (particle != null) particles.add(particle);
        return particle;
    }

    public void tick() {
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle particle = it.next();
            particle.tick();
            if (!particle.isAlive()) it.remove();
        }
    }

    public List<Particle> getParticles() { return List.copyOf(particles); }

    private SpriteSet loadSprites(ParticleType<?> type) {
        ResourceLocation key = keys.apply(type);
        if (key == null) throw new IllegalStateException("Particle type is not registered: " + type);
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "particles/" + key.getPath() + ".json");
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream in = resources.open(file); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement e : json.getAsJsonArray("textures")) {
                String name = e.getAsString();
                int colon = name.indexOf(':');
                sprites.add(new TextureAtlasSprite(colon < 0
                        ? ResourceLocation.fromNamespaceAndPath("minecraft", name)
                        : ResourceLocation.fromNamespaceAndPath(name.substring(0, colon), name.substring(colon + 1))));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Missing or invalid texture list for particle " + key + ": " + e, e);
        }
        if (sprites.isEmpty()) throw new IllegalStateException("Empty texture list for particle " + key);
        return new SpriteList(sprites);
    }

    private record SpriteList(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // The index is clamped to the last sprite, and lifetime 0 or less gives the first;
            // vanilla divides without either guard. With 3 sprites and lifetime 10, age 7 gives
            // 7*2/10 = 1, the middle sprite, and age 12 would give 2, the last.
            return sprites.get(lifetime <= 0 ? 0 : Math.min(sprites.size() - 1, age * (sprites.size() - 1) / lifetime));
        }

        @Override
        public TextureAtlasSprite get(Random random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }
}
