/*
 * Drives client-only effects: radiation particles and two Shift-based requests to the server.
 * Player ticks keep a per-player counter that spawns particles around players who carry
 * radioactive items. Level ticks scan blocks and dropped items around the local player at a
 * configured game-tick interval. Key-input and client-tick handlers track previous key states
 * across calls so each request is sent on a press, not while a key is held. PlutoniumDragonEvents
 * decides which blocks and items count as radioactive.
 */
package by.FenriVex.pud;

import by.FenriVex.pud.client.PuDragonKeyHandler;
import by.FenriVex.pud.config.ModConfig;
import by.FenriVex.pud.config.ModConfigClient;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.network.ModNetwork;
import by.FenriVex.pud.registry.ModParticles;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = Pu_Dragon.MODID, value = Dist.CLIENT)
public class PlutoniumDragonClientEvents {

    /**
     * Ticks counted since the last inventory particle attempt, keyed by player UUID. A player with
     * no entry starts from zero.
     */
    private static final Map<UUID, Integer> clientParticleTicks = new ConcurrentHashMap<>();
    /**
     * Set once an overload cancel has been sent for the current Shift press. It is cleared on
     * release or when no player exists, so one press sends at most one request.
     */
    private static boolean shiftSent = false;
    /**
     * Shift state from the previous client tick, used to detect the moment Shift goes down.
     */
    private static boolean prevShift = false;
    // Shift state as last seen by the key handler, kept apart from the tick handler's state
    private static boolean prevShiftKey = false;
    /**
     * State of KEY_OPEN_SETTINGS at the previous key event. It pairs with prevShiftKey to detect
     * when the chord is first completed.
     */
    private static boolean prevF4 = false;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        Player p = e.getEntity();
        // Player ticks can arrive for players on either logical side, and particles are only
        // spawned for client-side ones. The config toggle disables both particle paths.
        if (p.level().isClientSide() && ModConfigClient.radiationParticlesEnabled) {
            handleClientParticles(p);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post e) {
        Level l = e.getLevel();
        if (!ModConfigClient.radiationParticlesEnabled) return;
        if (l.isClientSide()) {
            // Clamping to 1 prevents a zero or negative config value from causing a
            // modulo-by-zero. For example, an interval of 20 scans on game times 0, 20, 40 and so
            // on.
            int interval = Math.max(1, ModConfig.radiationCheckInterval);
            if (l.getGameTime() % interval == 0L) {
                spawnBlockRadiationParticles(l);
                spawnDroppedItemRadiationParticles(l);
            }
        }
    }

    private static void handleClientParticles(Player p) {
        // Returning early leaves the stored counter untouched, so it resumes from where it stopped
        // once the player again holds radioactive items and is visible.
        if (!hasRadioactiveItems(p)) return;
        if (p.hasEffect(MobEffects.INVISIBILITY)) return;

        int interval = Math.max(1, ModConfigClient.particleInventoryInterval);
        UUID id = p.getUUID();
        int t = clientParticleTicks.getOrDefault(id, 0) + 1;
        // With an interval of 5, the stored values run 1, 2, 3, 4, and then at 5 an attempt is
        // made and the counter resets to 0. That gives one attempt every five ticks, and each
        // attempt itself only succeeds 30% of the time.
        if (t >= interval) {
            spawnInventoryRadiationParticles(p);
            t = 0;
        }
        clientParticleTicks.put(id, t);
    }

    private static void spawnBlockRadiationParticles(Level l) {
        Player p = Minecraft.getInstance().player;
        if (p == null) return;
        // The scan covers a cube of (2r+1)^3 positions centred on the player. For example, r = 4
        // gives 729 block-state lookups per scan. Each radioactive block rolls its glow and fume
        // chances independently, placing the particle at a random point inside the block with a
        // slow upward drift.
        int r = Math.max(1, ModConfig.radiationBlockScanRadius);
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();

        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    mp.set(p.blockPosition().getX() + dx, p.blockPosition().getY() + dy, p.blockPosition().getZ() + dz);
                    if (PlutoniumDragonEvents.isRadioactiveBlock(l.getBlockState(mp).getBlock())) {
                        if (l.random.nextFloat() < ModConfigClient.particleBlockGlowChance)
                            l.addParticle(ModParticles.RADIATION_GLOW.get(),
                                    mp.getX() + l.random.nextDouble(),
                                    mp.getY() + l.random.nextDouble(),
                                    mp.getZ() + l.random.nextDouble(),
                                    0, 0.02, 0);
                        if (l.random.nextFloat() < ModConfigClient.particleBlockFumeChance)
                            l.addParticle(ModParticles.RADIATION_FUME.get(),
                                    mp.getX() + l.random.nextDouble(),
                                    mp.getY() + l.random.nextDouble(),
                                    mp.getZ() + l.random.nextDouble(),
                                    0, 0.02, 0);
                    }
                }
    }

    private static void spawnDroppedItemRadiationParticles(Level l) {
        Player p = Minecraft.getInstance().player;
        if (p == null) return;

        // AABB of a block position is a unit box, so inflating it by 16 searches a 33-block-wide
        // cube around the player. Each non-empty radioactive item entity gets one glow roll,
        // spawned half a block above the item.
        for (ItemEntity ie : l.getEntitiesOfClass(ItemEntity.class,
                new AABB(p.blockPosition()).inflate(16)))
            if (!ie.getItem().isEmpty() && PlutoniumDragonEvents.isRadioactiveItem(ie.getItem().getItem()))
                if (l.random.nextFloat() < ModConfigClient.particleItemGlowChance)
                    l.addParticle(ModParticles.RADIATION_GLOW.get(),
                            ie.getX(), ie.getY() + 0.5, ie.getZ(),
                            0, 0.02, 0);
    }

    private static void spawnInventoryRadiationParticles(Player p) {
        // A spawn happens with 30% probability. The particle lands within ±1 block horizontally of
        // the player and 0 to 2 blocks above the player's position.
        if (p.level().random.nextFloat() < 0.3f)
            p.level().addParticle(ModParticles.RADIATION_GLOW.get(),
                    p.getX() + (p.level().random.nextDouble() - 0.5) * 2,
                    p.getY() + p.level().random.nextDouble() * 2,
                    p.getZ() + (p.level().random.nextDouble() - 0.5) * 2,
                    0, 0.01, 0);
    }

    private static boolean hasRadioactiveItems(Player p) {
        // Every inventory slot is checked, and the method returns on the first radioactive stack.
        // An inventory with no such stack yields false.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            if (!p.getInventory().getItem(i).isEmpty()
                    && PlutoniumDragonEvents.isRadioactiveItem(p.getInventory().getItem(i).getItem()))
                return true;
        return false;
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key e) {
        boolean f4 = PuDragonKeyHandler.KEY_OPEN_SETTINGS.get().isDown();
        boolean shiftDown = Minecraft.getInstance().options.keyShift.isDown();
        // This fires when both keys are down and at least one of them was up at the previous key
        // event, so the request is sent once per chord in either press order. The request is only
        // sent while the player has the quantumized effect.
        if (f4 && shiftDown && (!prevF4 || !prevShiftKey) && Minecraft.getInstance().player != null) {
            if (Minecraft.getInstance().player.hasEffect(ModEffects.quantumizedHolder())) {
                ModNetwork.sendQuantumDeactivateRequest();
            }
        }
        // Previous states are updated on every key event, even when no player exists. This stops a
        // chord held across world entry from counting as a new press.
        prevF4 = f4;
        prevShiftKey = shiftDown;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player, only shiftSent is cleared. prevShift keeps its last value.
        if (mc.player == null) { shiftSent = false; return; }
        boolean shiftDown = mc.options.keyShift.isDown();
        // Only a fresh Shift press, made while the overload effect is active, sends the cancel.
        // Holding Shift does not resend because both prevShift and shiftSent block it.
        if (shiftDown && !prevShift && mc.player != null && mc.player.hasEffect(ModEffects.overloadHolder()) && !shiftSent) {
            ModNetwork.sendOverloadCancel();
            shiftSent = true;
        }
        // Releasing Shift re-arms the cancel for the next press.
        if (!shiftDown) shiftSent = false;
        prevShift = shiftDown;
    }
}
