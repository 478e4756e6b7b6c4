/*
 * Applies a timed server-side flight speed boost for plutonium dragons. triggerBoost adds a
 * transient attribute modifier and records a tick countdown in a concurrent map keyed by player
 * UUID. The post-tick handler counts that down, and when it runs out it calls endBoost, which
 * removes both the map entry and the modifier. Logging out also calls endBoost, so no countdown
 * outlives the player's session.
 */
package by.FenriVex.pud.handler;

import by.FenriVex.pud.PlutoniumDragonEvents;
import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.registry.ModParticles;
import by.dragonsurvivalteam.dragonsurvival.registry.DSAttributes;
import by.dragonsurvivalteam.dragonsurvival.server.handlers.ServerFlightHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 飞行冲刺 - 服务端部分
 *
 * The client's double-tap boost (FlightCameraHandler) doubles its own flight speed for 60 ticks and
 * sends a BoostPayload. Here the server gives the same 2x to the player's Dragon Survival flight
 * speed for the same 60 ticks, as a transient modifier that is taken off when the time is up.
 */
@EventBusSubscriber(modid = "pu_dragon")
public class FlightMovementHandler {

    private static final ResourceLocation BOOST_MOD_ID = Pu_Dragon.res("flight_boost");
    // Same duration and factor as the client: boostTicksLeft = 60, multiplier 2.0.
    private static final int BOOST_TICKS = 60;
    /**
     * With ADD_MULTIPLIED_BASE this adds 1.0 × the base value, so a base of 0.1 gains another 0.1.
     */
    private static final double BOOST_BONUS = 1.0; // +100% of base = 2x

    /**
     * Maps UUID to ticks left. An entry exists only while a boost runs, and its presence is what
     * blocks a second trigger.
     */
    private static final Map<UUID, Integer> BOOST_TICKS_LEFT = new ConcurrentHashMap<>();

    /**
     * Only a flying plutonium dragon is boosted, and a boost still running is not restarted, so
     * repeated payloads cannot stack or extend it.
     */
    public static void triggerBoost(ServerPlayer player) {
        if (!PlutoniumDragonEvents.isPlutoniumDragon(player) || !ServerFlightHandler.isFlying(player)) return;
        if (BOOST_TICKS_LEFT.containsKey(player.getUUID())) return;

        AttributeInstance flight = player.getAttribute(DSAttributes.FLIGHT_SPEED);
        if (flight == null) return;
        // Removing any leftover modifier with this id first keeps the add from clashing with an
        // existing one.
        flight.removeModifier(BOOST_MOD_ID);
        flight.addTransientModifier(new AttributeModifier(BOOST_MOD_ID, BOOST_BONUS,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        BOOST_TICKS_LEFT.put(player.getUUID(), BOOST_TICKS);

        // 冲刺爆发粒子
        player.serverLevel().sendParticles(ModParticles.RADIATION_BURST.get(),
                player.getX(), player.getY() + 1.0, player.getZ(), 12, 0.5, 0.5, 0.5, 0.1);
        Pu_Dragon.LOGGER.debug("飞行冲刺: {}", player.getName().getString());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are counted down, so client-side tick events never touch the map.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Integer left = BOOST_TICKS_LEFT.get(player.getUUID());
        if (left == null) return;
        // The countdown starts at 60 and drops to 1 over 59 ticks, and the tick that sees 1 ends
        // the boost. The modifier therefore lasts 60 player ticks.
        if (left <= 1) {
            endBoost(player);
        } else {
            BOOST_TICKS_LEFT.put(player.getUUID(), left - 1);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clearing the entry on logout lets a player who leaves mid-boost boost again after
        // rejoining.
        endBoost(event.getEntity());
    }

    private static void endBoost(Player player) {
        BOOST_TICKS_LEFT.remove(player.getUUID());
        AttributeInstance flight = player.getAttribute(DSAttributes.FLIGHT_SPEED);
        if (flight != null) flight.removeModifier(BOOST_MOD_ID);
    }
}
