/*
 * Records a short list of positions for each qualifying flying dragon player and draws them behind
 * that player as a fading green strip after particles render. The render event drives everything.
 * It records points at most once per game tick, checked against the level's game time, and then
 * draws every stored trail relative to the camera. Eligibility combines the Dragon Survival
 * capability, the species allow-list and the all-dragons switch, and these checks are also exposed
 * to other client code. All trails share one static map keyed by player UUID, which is cleared
 * whenever the level is gone or the effect is off.
 */
package by.FenriVex.pud.client;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.client.renderer.ModRenderUtils;
import by.FenriVex.pud.config.ModConfigClient;
import by.FenriVex.pud.registry.ModParticles;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateHandler;
import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.server.handlers.ServerFlightHandler;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client-only. Decides which players get the mod's flight effects and draws the flight trail
 * behind them. All state is static and lives on the render thread.
 */
@EventBusSubscriber(modid = "pu_dragon", value = Dist.CLIENT)
public final class FlightTrailHandler {

    /**
     * Compared with equals against each dragon's species key location.
     */
    private static final ResourceLocation PLUTONIUM_DRAGON_ID = Pu_Dragon.res("plutonium_dragon");

    // 拖尾颜色（钚绿）
    private static final float TRAIL_R = 0.45f;
    private static final float TRAIL_G = 1.0f;
    private static final float TRAIL_B = 0.35f;
    /**
     * This is the width of the newest segment. With 20 points, the oldest drawn segment (i = 1)
     * gets 0.35 × (0.3 + 0.7/19) ≈ 0.118 blocks.
     */
    private static final float TRAIL_WIDTH = 0.35f;

    /**
     * Opacity per quality level 0..2 (effect_quality_flight_trail_opacity). Level 0 is the
     * performance preset, so its trail is the faintest.
     */
    private static final float[] OPACITY_BY_QUALITY = {0.25f, 0.45f, 0.7f};

    /** 玩家 UUID → 拖尾点（最新的在队尾） */
    private static final Map<UUID, Deque<Vec3>> TRAILS = new HashMap<>();
    /**
     * One point is recorded per game tick, so the trail length in the config is both a point
     * count and a tick count.
     */
    private static long lastRecordedTick = Long.MIN_VALUE;

    private FlightTrailHandler() {}

    // ==================== 资格判定 ====================

    /**
     * A plutonium dragon always qualifies. Other species qualify only with the legacy
     * flight_effects_for_all_dragons switch on. Either way the species must be ticked in the
     * species selection list (dragon_species.enabled_species).
     */
    public static boolean isEligibleDragonClient(Player player) {
        if (player == null) return false;
        Optional<ResourceLocation> species = getDragonSpecies(player);
        if (species.isEmpty()) return false;
        if (!ModConfigClient.isDragonSpeciesEnabled(species.get().toString())) return false;
        return PLUTONIUM_DRAGON_ID.equals(species.get()) || ModConfigClient.flightEffectsForAllDragons;
    }

    /**
     * Dragon Survival flight only: a dragon with flight unlocked, wings spread and off the ground.
     * Creative flight does not count.
     */
    public static boolean isDragonSurvivalFlying(Player player) {
        if (player == null) return false;
        return ServerFlightHandler.isFlying(player);
    }

    /**
     * Plain species check with no config involved, used by the model tilt mixin.
     */
    public static boolean isPlutoniumDragonClient(Player player) {
        if (player == null) return false;
        // A player with no dragon species maps to empty, which yields false.
        return getDragonSpecies(player).map(PLUTONIUM_DRAGON_ID::equals).orElse(false);
    }

    /**
     * The species of a dragon player, or empty for a human or a species holder without a key.
     */
    private static Optional<ResourceLocation> getDragonSpecies(Player player) {
        Optional<DragonStateHandler> opt = DragonStateProvider.getOptional(player);
        if (opt.isEmpty() || !opt.get().isDragon() || opt.get().species() == null) return Optional.empty();
        return opt.get().species().unwrapKey().map(key -> key.location());
    }

    // ==================== 拖尾渲染 ====================

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Recording and drawing both run from this one stage, so trails advance only while the
        // world is being rendered.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.getInstance();
        // Trails are dropped with the level and whenever the effect is switched off, so turning it
        // back on never joins a stale trail to the new one.
        if (mc.level == null || !ModConfigClient.effectsMasterEnabled || !ModConfigClient.effectFlightTrail) {
            TRAILS.clear();
            return;
        }

        // Frames outnumber ticks, so comparing game time records exactly one point per tick at any
        // frame rate. When game time does not change, no points are added.
        long gameTime = mc.level.getGameTime();
        if (gameTime != lastRecordedTick) {
            lastRecordedTick = gameTime;
            recordTrailPoints(mc);
        }
        // Checked after recording, so a trail that started this tick is drawn in the same frame.
        if (TRAILS.isEmpty()) return;

        Camera camera = event.getCamera();
        Vec3 camPos = camera.getPosition();
        PoseStack poseStack = event.getPoseStack();
        // The config value is clamped to 0..2 so an out-of-range setting cannot index past
        // OPACITY_BY_QUALITY.
        int quality = Math.max(0, Math.min(2, ModConfigClient.effectQualityFlightTrailOpacity));
        float baseAlpha = OPACITY_BY_QUALITY[quality];

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Same beam shader as BeamEntity; it stays null if shader loading failed, which the entity
        // renderers do not guard against either.
        RenderSystem.setShader(() -> ModShaderManager.beamShader);

        for (Deque<Vec3> trail : TRAILS.values()) {
            // A single point makes no segment, so such a trail waits for its second point.
            if (trail.size() < 2) continue;
            int count = trail.size();
            // i counts points, so the segment joining point k-1 to point k is drawn with i = k.
            // That runs from 1 for the oldest segment up to count-1 for the newest.
            int i = 0;
            Vec3 prev = null;
            for (Vec3 point : trail) {
                if (prev != null) {
                    // Oldest segment is nearly transparent, newest is at full trail opacity.
                    float alpha = baseAlpha * i / (float) (count - 1);
                    poseStack.pushPose();
                    // The pose stack at this stage is relative to the camera.
                    poseStack.translate(prev.x - camPos.x, prev.y - camPos.y, prev.z - camPos.z);
                    // The translate already moved the origin to prev, so the beam is drawn from
                    // the local origin along d, the offset to the next point.
                    Vec3 d = point.subtract(prev);
                    ModRenderUtils.drawTexturedBeam(poseStack, 0, 0, 0, (float) d.x, (float) d.y, (float) d.z,
                            TRAIL_WIDTH * (0.3f + 0.7f * i / (float) (count - 1)), TRAIL_R, TRAIL_G, TRAIL_B, alpha);
                    poseStack.popPose();
                }
                prev = point;
                i++;
            }
        }

        RenderSystem.disableBlend();
    }

    /**
     * Adds this tick's point for every eligible flying player above the speed threshold and trims
     * each trail to the configured length. A player who slows down or lands keeps losing old
     * points until the trail is gone.
     */
    private static void recordTrailPoints(Minecraft mc) {
        // A configured length below 2 is raised to 2, the fewest points that still make a segment.
        int maxLength = Math.max(2, ModConfigClient.effectFlightTrailLength);
        // Compared against the length of the motion vector, in blocks per tick.
        double threshold = ModConfigClient.effectFlightTrailSpeedThreshold;

        // Players who got a point this tick. Every other trail loses one point in the trim pass
        // below.
        Set<UUID> growing = new HashSet<>();
        for (Player player : mc.level.players()) {
            boolean active = isEligibleDragonClient(player) && isDragonSurvivalFlying(player)
                    && player.getDeltaMovement().length() >= threshold;
            if (!active) continue;
            // 拖尾点取身体中部
            Vec3 point = player.position().add(0, player.getBbHeight() * 0.5, 0);
            // A player's first point creates the deque. Points are added at the tail, so the head
            // is always the oldest.
            TRAILS.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>()).addLast(point);
            growing.add(player.getUUID());

            if (ModConfigClient.effectFlightTrailParticles) {
                // Each recorded point can also emit one glow particle with a slight upward drift,
                // so particles appear only while a trail grows.
                mc.level.addParticle(ModParticles.RADIATION_GLOW.get(), point.x, point.y, point.z, 0, 0.01, 0);
            }
        }

        // An explicit iterator lets empty trails be removed during the pass, including those of
        // players who have left the level.
        Iterator<Map.Entry<UUID, Deque<Vec3>>> it = TRAILS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Deque<Vec3>> entry = it.next();
            Deque<Vec3> trail = entry.getValue();
            // A trail that stopped growing shrinks by one point a tick from its tail.
            if (!growing.contains(entry.getKey())) trail.pollFirst();
            while (trail.size() > maxLength) trail.pollFirst();
            // Dropping empty entries keeps TRAILS.isEmpty() a valid early exit in the render
            // method.
            if (trail.isEmpty()) it.remove();
        }
    }
}
