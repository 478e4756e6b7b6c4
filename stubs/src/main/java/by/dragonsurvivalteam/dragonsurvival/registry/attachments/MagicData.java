// Stand-in for Dragon Survival: MagicData, written from what the mod calls.
package by.dragonsurvivalteam.dragonsurvival.registry.attachments;

import by.dragonsurvivalteam.dragonsurvival.common.capability.PlayerDataStore;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability.DragonAbilities;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability.DragonAbility;
import by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability.DragonAbilityInstance;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;

/**
 * A player's abilities and the cast in progress. A cast runs for its ability's cast time in game
 * ticks and then ends (the ability fires); stopCasting ends it early.
 */
public class MagicData {
    private static final PlayerDataStore<MagicData> STORE = new PlayerDataStore<>(MagicData::new);

    private final boolean clientSide;
    private final UUID owner;
    private final Map<ResourceKey<DragonAbility>, DragonAbilityInstance> abilities = new LinkedHashMap<>();
    private Level level;
    private ResourceKey<DragonAbility> casting;
    private long castStart;

    private MagicData(boolean clientSide, UUID owner) {
        this.clientSide = clientSide;
        this.owner = owner;
    }

    public static MagicData getData(Player player) {
        MagicData data = STORE.get(player);
        data.level = player.level();
        return data;
    }

    public DragonAbilityInstance getAbility(ResourceKey<DragonAbility> key) {
        return abilities.get(key);
    }

    public boolean isCasting() {
        return getCurrentlyCasting() != null;
    }

    public DragonAbilityInstance getCurrentlyCasting() {
        if (casting == null) return null;
        DragonAbilityInstance instance = abilities.get(casting);
        if (instance == null || elapsed() >= instance.value().activation().getCastTime(instance.level())) {
            casting = null;
            return null;
        }
        return instance;
    }

    /** Starts casting the ability for castTime ticks, learning it at level 1 first if needed. */
    public void startCasting(ResourceLocation abilityId, int castTime) {
        ResourceKey<DragonAbility> key = DragonAbilities.key(abilityId);
        DragonAbilityInstance old = abilities.get(key);
        abilities.put(key, new DragonAbilityInstance(key, new DragonAbility(castTime), old == null ? 1 : old.level(), this::currentTick));
        casting = key;
        castStart = gameTime();
        sync();
    }

    public void stopCasting() {
        casting = null;
        sync();
    }

    private int currentTick() {
        return casting == null ? 0 : (int) elapsed();
    }

    private long elapsed() {
        return Math.max(0, gameTime() - castStart);
    }

    private long gameTime() {
        return level == null ? 0 : level.getGameTime();
    }

    /** The client copy gets the same abilities and cast (DS syncs casting to the client). */
    private void sync() {
        if (clientSide) return;
        MagicData c = STORE.get(true, owner);
        c.abilities.clear();
        abilities.forEach((k, v) -> c.abilities.put(k, new DragonAbilityInstance(k, v.value(), v.level(), c::currentTick)));
        c.casting = casting;
        c.castStart = castStart;
    }
}
