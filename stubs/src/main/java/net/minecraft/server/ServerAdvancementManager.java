// Stand-in for Minecraft 1.21.1: ServerAdvancementManager, written from what the mod calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.fml.ModLoader;

/**
 * The server's advancements, read on first request from data/<namespace>/advancement/<path>.json on
 * the classpath (criteria names and display title), and every player's progress on them. Of the
 * triggers, minecraft:inventory_changed is run: its item conditions are checked against the inventory.
 */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<AdvancementHolder>> advancements = new HashMap<>();
    private final Map<UUID, Map<ResourceLocation, AdvancementProgress>> progress = new HashMap<>();
    /** The inventory_changed criteria of all the mods' advancements, read when first needed. */
    private List<InventoryCriterion> inventoryCriteria;

    /** An inventory_changed criterion: for each of its item conditions, the item ids it accepts. */
    private record InventoryCriterion(ResourceLocation advancement, String criterion, List<Set<String>> items) {}

    /** null when no such advancement file exists. */
    public synchronized AdvancementHolder get(ResourceLocation id) {
        // Loaded one file at a time from the classpath on first request, while Minecraft loads
        // every advancement from the data packs at each reload.
        return advancements.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null);
    }

    synchronized AdvancementProgress progress(UUID player, AdvancementHolder advancement) {
        return progress.computeIfAbsent(player, k -> new HashMap<>())
                .computeIfAbsent(advancement.id(), k -> new AdvancementProgress(advancement.value().criteria()));
    }

    /** The player's granted criteria by advancement, for the player's save file. */
    synchronized CompoundTag save(UUID player) {
        CompoundTag tag = new CompoundTag();
        // A comma-joined string per advancement, while Minecraft keeps progress as a per-player
        // JSON file with the time each criterion was granted.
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

    /**
     * The minecraft:inventory_changed trigger (an inventory slot changed): each criterion whose every
     * item condition is met by a stack the player holds is granted.
     */
    public synchronized void inventoryChanged(ServerPlayer player) {
        Set<String> held = new HashSet<>();
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++)
            if (!inventory.getItem(i).isEmpty()) held.add(BuiltInRegistries.ITEM.getKey(inventory.getItem(i).getItem()).toString());
        for (InventoryCriterion c : inventoryCriteria()) {
            // Matches item ids only: counts, components and #tag entries, which Minecraft's item
            // predicates check, are not tested, so a tag entry never matches.
            if (c.items().stream().allMatch(ids -> ids.stream().anyMatch(held::contains)))
                player.getAdvancements().award(get(c.advancement()), c.criterion());
        }
    }

    /** Reads every data/<namespace>/advancement/**.json of the mods for its inventory_changed criteria. */
    private List<InventoryCriterion> inventoryCriteria() {
        if (inventoryCriteria != null) return inventoryCriteria;
        inventoryCriteria = new ArrayList<>();
        for (Path root : ModLoader.modRoots()) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data)) {
                for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                    Path rel = data.relativize(f);
                    if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("advancement")) continue;
                    String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/').replaceAll("\\.json$", "");
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), path);
                    JsonObject criteria;
                    try (Reader r = Files.newBufferedReader(f)) {
                        criteria = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("criteria");
                    }
                    for (String name : criteria.keySet()) {
                        JsonObject criterion = criteria.getAsJsonObject(name);
                        if (!"minecraft:inventory_changed".equals(criterion.get("trigger").getAsString())) continue;
                        List<Set<String>> items = new ArrayList<>();
                        JsonObject conditions = criterion.getAsJsonObject("conditions");
                        if (conditions != null && conditions.has("items")) {
                            for (JsonElement condition : conditions.getAsJsonArray("items")) {
                                JsonElement ids = condition.getAsJsonObject().get("items");
                                Set<String> accepted = new HashSet<>();
                                if (ids.isJsonArray()) ids.getAsJsonArray().forEach(e -> accepted.add(e.getAsString()));
                                else accepted.add(ids.getAsString());
                                items.add(accepted);
                            }
                        }
                        inventoryCriteria.add(new InventoryCriterion(id, name, items));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return inventoryCriteria;
    }

    /**
     * Ignores parent, rewards, requirements and the other fields Minecraft reads from an
     * advancement.
     */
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
