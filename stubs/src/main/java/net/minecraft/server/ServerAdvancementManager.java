// Stand-in for Minecraft 1.21.1: ServerAdvancementManager, written from what the mod calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The server's advancements, read on first request from data/<namespace>/advancement/<path>.json on
 * the classpath (criteria names and display title), and every player's progress on them.
 */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<AdvancementHolder>> advancements = new HashMap<>();
    private final Map<UUID, Map<ResourceLocation, AdvancementProgress>> progress = new HashMap<>();

    /** null when no such advancement file exists. */
    public synchronized AdvancementHolder get(ResourceLocation id) {
        return advancements.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null);
    }

    synchronized AdvancementProgress progress(UUID player, AdvancementHolder advancement) {
        return progress.computeIfAbsent(player, k -> new HashMap<>())
                .computeIfAbsent(advancement.id(), k -> new AdvancementProgress(advancement.value().criteria()));
    }

    /** The player's granted criteria by advancement, for the player's save file. */
    synchronized CompoundTag save(UUID player) {
        CompoundTag tag = new CompoundTag();
        progress.getOrDefault(player, Map.of()).forEach((id, p) -> tag.putString(id.toString(), String.join(",", p.getCompletedCriteria())));
        return tag;
    }

    /** Gives the player back the criteria saved with it, without announcing them again. */
    synchronized void load(UUID player, CompoundTag saved) {
        for (String id : saved.getAllKeys()) {
            AdvancementHolder advancement = get(ResourceLocation.parse(id));
            if (advancement == null) continue;
            for (String criterion : saved.getString(id).split(",")) progress(player, advancement).grantProgress(criterion);
        }
    }

    private static Optional<AdvancementHolder> load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> criteria = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
            Optional<DisplayInfo> display = Optional.empty();
            if (json.has("display")) {
                JsonElement t = json.getAsJsonObject("display").get("title");
                JsonObject o = t.isJsonObject() ? t.getAsJsonObject() : null;
                display = Optional.of(new DisplayInfo(o == null ? Component.literal(t.getAsString())
                        : o.has("translate") ? Component.translatable(o.get("translate").getAsString())
                        : Component.literal(o.get("text").getAsString())));
            }
            return Optional.of(new AdvancementHolder(id, new Advancement(display, criteria)));
        } catch (Exception e) {
            throw new IllegalStateException("Bad advancement file " + path, e);
        }
    }
}
