/*
 * Caches the latest highlight list and serves two consumers: the HUD count and locked-target
 * getters, and a render hook that draws a pulsing marker at each entry through walls. Every reader
 * goes through current(). It hides the list once the level is gone or the stamp set in updateData
 * is more than 60 ticks old, so stale scans vanish without any clearing message. The locked target
 * is taken as the first matching entry and resolved back to a client entity by proximity, because
 * only its position and display data arrive.
 */
package by.FenriVex.pud.client;

import by.FenriVex.pud.client.renderer.ModRenderUtils;
import by.FenriVex.pud.network.HighlightPayload;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client-only. Holds the latest quantum scan sent by the server (HighlightPayload), answers the
 * counts for QuantumHUD and draws a marker at every highlighted position.
 */
@EventBusSubscriber(modid = "pu_dragon", value = Dist.CLIENT)
public final class QuantumHighlightHandler {

    /**
     * The server rescans every 20 ticks while quantumized and sends nothing for an empty scan, so
     * a scan older than this no longer describes the world and counts as empty.
     */
    private static final long MAX_AGE_TICKS = 60;

    // 各类高亮颜色，与 QuantumHUD 中对应行的文字颜色一致
    private static final int COLOR_ENTITY = 0xFF4444;
    private static final int COLOR_CHEST = 0xFFAA00;
    private static final int COLOR_ORE = 0x00FFFF;
    private static final int COLOR_PLAYER = 0xFFFFFF;
    private static final int COLOR_RAD_BLOCK = 0x66FF33;

    /**
     * Swapped as a whole by updateData and never mutated, so a reader that takes the reference
     * once sees one consistent scan.
     */
    private static volatile List<HighlightPayload.HighlightEntry> entries = List.of();
    /**
     * Game time at which entries arrived. It is Long.MIN_VALUE when nothing has arrived or no
     * level was loaded at that moment.
     */
    private static volatile long receivedAt = Long.MIN_VALUE;

    private QuantumHighlightHandler() {}

    /**
     * Replaces the whole scan. Called on the client thread from the payload handler.
     */
    public static void updateData(List<HighlightPayload.HighlightEntry> newEntries) {
        entries = newEntries == null ? List.of() : List.copyOf(newEntries);
        Minecraft mc = Minecraft.getInstance();
        receivedAt = mc.level != null ? mc.level.getGameTime() : Long.MIN_VALUE;
    }

    /**
     * The current scan, or an empty list once it is older than MAX_AGE_TICKS or the level is gone.
     */
    private static List<HighlightPayload.HighlightEntry> current() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || receivedAt == Long.MIN_VALUE) return List.of();
        long age = mc.level.getGameTime() - receivedAt;
        // A stamp ahead of the current level time counts as no scan, the same as an expired one.
        if (age < 0 || age > MAX_AGE_TICKS) return List.of();
        return entries;
    }

    /**
     * Each getter walks the whole current list, so HUD reads cost grows with the scan size.
     */
    private static int count(HighlightPayload.HighlightType type) {
        int n = 0;
        for (HighlightPayload.HighlightEntry e : current()) {
            if (HighlightPayload.HighlightType.fromId(e.typeId()) == type) n++;
        }
        return n;
    }

    /**
     * Counts every entry, including the locked target and any type that has no getter of its own.
     */
    public static int getHighlightCount() { return current().size(); }
    public static int getEntityCount() { return count(HighlightPayload.HighlightType.ENTITY); }
    public static int getChestCount() { return count(HighlightPayload.HighlightType.CHEST); }
    public static int getOreCount() { return count(HighlightPayload.HighlightType.ORE); }
    public static int getPlayerCount() { return count(HighlightPayload.HighlightType.PLAYER); }
    public static int getRadBlockCount() { return count(HighlightPayload.HighlightType.RADIATION_BLOCK); }

    /**
     * Returns the first LOCKED_TARGET entry in list order. All getters ignore any later ones.
     */
    private static HighlightPayload.HighlightEntry lockedEntry() {
        for (HighlightPayload.HighlightEntry e : current()) {
            if (HighlightPayload.HighlightType.fromId(e.typeId()) == HighlightPayload.HighlightType.LOCKED_TARGET) return e;
        }
        return null;
    }

    /**
     * The payload carries no UUID, so the locked target is found as the living entity nearest to
     * the sent position (within 2 blocks) in the client level. Null when there is no locked entry
     * or the client does not have that entity.
     */
    public static UUID getLockedTargetUUID() {
        HighlightPayload.HighlightEntry e = lockedEntry();
        Minecraft mc = Minecraft.getInstance();
        if (e == null || mc.level == null) return null;
        Vec3 pos = new Vec3(e.x(), e.y(), e.z());
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // Inflating by 2 makes a 4×4×4 box centred on the sent position. Only alive living
        // entities inside that box are candidates.
        for (LivingEntity le : mc.level.getEntitiesOfClass(LivingEntity.class, new AABB(pos, pos).inflate(2.0), LivingEntity::isAlive)) {
            // Squared distance is enough to pick the nearest and avoids a square root.
            double d = le.position().distanceToSqr(pos);
            if (d < bestDist) {
                bestDist = d;
                best = le;
            }
        }
        return best != null ? best.getUUID() : null;
    }

    public static String getLockedTargetName() {
        HighlightPayload.HighlightEntry e = lockedEntry();
        // Returns an empty string, not null, when nothing is locked, so callers can draw the
        // result directly.
        return e != null ? e.displayName() : "";
    }

    /**
     * The target's overlay colour as ARGB. Defaults to opaque red, the server's own default.
     */
    public static int getLockedTargetColor() {
        HighlightPayload.HighlightEntry e = lockedEntry();
        // A colour of 0 is treated as unset and replaced by the default.
        if (e == null || e.overlayColor() == 0) return 0xFFFF4444;
        return e.overlayColor();
    }

    // ==================== 高亮渲染 ====================

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // current() enforces the age limit, so an expired scan stops drawing without any clearing
        // packet.
        List<HighlightPayload.HighlightEntry> list = current();
        if (list.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        Camera camera = event.getCamera();
        Vec3 camPos = camera.getPosition();
        PoseStack poseStack = event.getPoseStack();
        // The marker pulses once a second, so highlights stay visible against bright terrain.
        float pulse = 0.75f + 0.25f * (float) Math.sin(mc.level.getGameTime() * Math.PI / 10.0);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // 透视：高亮穿墙可见
        RenderSystem.disableDepthTest();

        for (HighlightPayload.HighlightEntry e : list) {
            HighlightPayload.HighlightType type = HighlightPayload.HighlightType.fromId(e.typeId());
            // Only these three types are block positions. Everything else, including
            // LOCKED_TARGET, is treated as an entity position.
            boolean block = type == HighlightPayload.HighlightType.CHEST || type == HighlightPayload.HighlightType.ORE
                    || type == HighlightPayload.HighlightType.RADIATION_BLOCK;
            int rgb = switch (type) {
                case CHEST -> COLOR_CHEST;
                case ORE -> COLOR_ORE;
                case PLAYER -> COLOR_PLAYER;
                case RADIATION_BLOCK -> COLOR_RAD_BLOCK;
                // Every locked entry uses the colour of the first locked entry, because
                // getLockedTargetColor goes through lockedEntry().
                case LOCKED_TARGET -> getLockedTargetColor();
                // ENTITY and any other type fall back to red.
                default -> COLOR_ENTITY;
            };
            // Splits the 24-bit colour into 0..1 channels. For example, 0xFFAA00 gives r = 1.0, g
            // ≈ 0.667 and b = 0.
            float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;

            // Blocks are sent by their corner and entities by their feet, so both are moved to
            // the middle of what they mark.
            double cx = block ? e.x() + 0.5 : e.x();
            // Example: a chest at (10, 64, -3) is marked at (10.5, 64.5, -2.5), and an entity with
            // feet at y 64 is marked at y 65.
            double cy = e.y() + (block ? 0.5 : 1.0);
            double cz = block ? e.z() + 0.5 : e.z();

            poseStack.pushPose();
            poseStack.translate(cx - camPos.x, cy - camPos.y, cz - camPos.z);
            if (type == HighlightPayload.HighlightType.LOCKED_TARGET) {
                // 锁定目标：大号护盾环 + 竖直光柱
                RenderSystem.setShader(() -> ModShaderManager.shieldShader);
                ModRenderUtils.drawTexturedShield(poseStack, 1.4f, 32, r, g, b, 0.8f * pulse);
                RenderSystem.setShader(() -> ModShaderManager.beamShader);
                // Runs from 1 block below the marker centre, which is the entity's feet, to 8
                // blocks above the centre.
                ModRenderUtils.drawTexturedBeam(poseStack, 0, -1.0f, 0, 0, 8.0f, 0, 0.25f, r, g, b, 0.6f * pulse);
            } else {
                RenderSystem.setShader(() -> ModShaderManager.shieldShader);
                // Blocks get a smaller ring (0.6) than entities (0.8), and both are fainter than
                // the locked target's ring.
                ModRenderUtils.drawTexturedShield(poseStack, block ? 0.6f : 0.8f, 16, r, g, b, 0.5f * pulse);
            }
            poseStack.popPose();
        }

        // Depth testing must be re-enabled here, or everything drawn after this stage would also
        // show through walls.
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
}
