/*
 * Keeps the latest list of radiation chunks delivered from the network. While the toggle is on, it
 * draws each chunk as a coloured square outline with four corner pillars at the player's foot
 * level. updateData replaces the list and stamps it with the level's game time. The render handler
 * reads both volatile fields once per frame and skips drawing when the stamp is missing, ahead of
 * the current time, or more than 60 ticks old. toggleMarker only flips a flag, so the data stays
 * current whether or not the marker is shown.
 */
package by.FenriVex.pud.client;

import by.FenriVex.pud.Pu_Dragon;
import by.FenriVex.pud.client.renderer.ModRenderUtils;
import by.FenriVex.pud.network.RadiationChunkHighlightPayload;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client-only. Outlines the radiation chunks the server reports (RadiationChunkHighlightPayload,
 * at most the 8 nearest) while the marker is switched on with F6.
 */
@EventBusSubscriber(modid = "pu_dragon", value = Dist.CLIENT)
public final class QuantumChunkMarker {

    /**
     * The server refreshes the list every 20 ticks and sends nothing when no radiation chunk is
     * left, so an older list is treated as gone.
     */
    private static final long MAX_AGE_TICKS = 60;
    /** 标记柱高度（方块） */
    private static final float PILLAR_HEIGHT = 24.0f;

    /**
     * Held only in memory and on by default; F6 flips it.
     */
    private static boolean markerEnabled = true;
    /**
     * Replaced as a whole and never mutated, so the renderer can read it once into a local and use
     * one consistent list.
     */
    private static volatile List<RadiationChunkHighlightPayload.ChunkEntry> chunks = List.of();
    /**
     * Long.MIN_VALUE means nothing is stamped, which includes data that arrived while no level was
     * loaded.
     */
    private static volatile long receivedAt = Long.MIN_VALUE;

    private QuantumChunkMarker() {}

    public static void toggleMarker() {
        markerEnabled = !markerEnabled;
        Pu_Dragon.LOGGER.debug("辐射区块标记: {}", markerEnabled ? "开启" : "关闭");
    }

    public static boolean isMarkerEnabled() {
        return markerEnabled;
    }

    /**
     * Replaces the whole list. Data keeps arriving while the marker is off, so switching it on
     * shows the current chunks at once.
     */
    public static void updateData(List<RadiationChunkHighlightPayload.ChunkEntry> entries) {
        chunks = entries == null ? List.of() : List.copyOf(entries);
        Minecraft mc = Minecraft.getInstance();
        receivedAt = mc.level != null ? mc.level.getGameTime() : Long.MIN_VALUE;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (!markerEnabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        // Read once so the whole frame uses one list even if updateData swaps it in the meantime.
        List<RadiationChunkHighlightPayload.ChunkEntry> list = chunks;
        long age = mc.level.getGameTime() - receivedAt;
        // age < 0 means the stamp is ahead of the current game time, for example one taken in
        // another level. Such data is not drawn.
        if (list.isEmpty() || receivedAt == Long.MIN_VALUE || age < 0 || age > MAX_AGE_TICKS) return;

        Camera camera = event.getCamera();
        Vec3 camPos = camera.getPosition();
        PoseStack poseStack = event.getPoseStack();
        // The outline is drawn at the player's feet so it stays in view at any height.
        double baseY = Math.floor(mc.player.getY());

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(() -> ModShaderManager.beamShader);

        for (RadiationChunkHighlightPayload.ChunkEntry chunk : list) {
            // 辐射值 0..100：绿 → 黄 → 红
            float t = Math.max(0, Math.min(100, chunk.radiationValue())) / 100f;
            float r = Math.min(1f, 2f * t);
            float g = Math.min(1f, 2f * (1f - t));
            float b = 0.1f;
            float alpha = 0.35f + 0.45f * t;

            // Chunk coordinates times 16 give the chunk's minimum block corner. The outline spans
            // 16 blocks on x and z from there.
            double x0 = chunk.chunkX() * 16.0, z0 = chunk.chunkZ() * 16.0;
            poseStack.pushPose();
            // One translate per chunk puts that corner at the local origin, so all eight beams use
            // chunk-local coordinates.
            poseStack.translate(x0 - camPos.x, baseY - camPos.y, z0 - camPos.z);
            // 四条底边
            ModRenderUtils.drawTexturedBeam(poseStack, 0, 0.05f, 0, 16, 0.05f, 0, 0.2f, r, g, b, alpha);
            ModRenderUtils.drawTexturedBeam(poseStack, 16, 0.05f, 0, 16, 0.05f, 16, 0.2f, r, g, b, alpha);
            ModRenderUtils.drawTexturedBeam(poseStack, 16, 0.05f, 16, 0, 0.05f, 16, 0.2f, r, g, b, alpha);
            ModRenderUtils.drawTexturedBeam(poseStack, 0, 0.05f, 16, 0, 0.05f, 0, 0.2f, r, g, b, alpha);
            // 四角光柱
            ModRenderUtils.drawTexturedBeam(poseStack, 0, 0, 0, 0, PILLAR_HEIGHT, 0, 0.3f, r, g, b, alpha * 0.8f);
            ModRenderUtils.drawTexturedBeam(poseStack, 16, 0, 0, 16, PILLAR_HEIGHT, 0, 0.3f, r, g, b, alpha * 0.8f);
            ModRenderUtils.drawTexturedBeam(poseStack, 16, 0, 16, 16, PILLAR_HEIGHT, 16, 0.3f, r, g, b, alpha * 0.8f);
            ModRenderUtils.drawTexturedBeam(poseStack, 0, 0, 16, 0, PILLAR_HEIGHT, 16, 0.3f, r, g, b, alpha * 0.8f);
            poseStack.popPose();
        }

        RenderSystem.disableBlend();
    }
}
