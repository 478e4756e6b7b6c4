// Stand-in for Minecraft 1.21.1: LevelRenderer, drawing the level's entities each frame (written for the launcher).
package net.minecraft.client.renderer;

import by.dragonsurvivalteam.dragonsurvival.client.render.ClientDragonRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Each frame: every visible entity through its type's renderer (players as Dragon Survival dragons
 * when they are one; the local player only outside first person), then RenderLevelStageEvent for
 * each stage in order. What was drawn in the last frame is kept for inspection.
 */
public class LevelRenderer {
    /** Full-bright packed light. */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final MultiBufferSource BUFFERS = new MultiBufferSource() {};

    private final Minecraft minecraft;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    /** The entities the client knows of; by default its level's. */
    public Supplier<List<? extends Entity>> entities;
    private List<Entity> lastDrawn = List.of();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.entities = () -> minecraft.level == null ? List.of() : minecraft.level.getAllEntities();
    }

    /** Builds a renderer from each provider (EntityRenderersEvent.RegisterRenderers). */
    public void registerRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        providers.forEach((type, provider) -> renderers.put(type, provider.create(new EntityRendererProvider.Context())));
    }

    public EntityRenderer<?> getRenderer(EntityType<?> type) { return renderers.get(type); }

    /** The entities drawn in the last frame. */
    public List<Entity> getLastDrawn() { return lastDrawn; }

    @SuppressWarnings("unchecked")
    public void renderLevel(Camera camera, DeltaTracker delta) {
        float partialTick = delta.getGameTimeDeltaPartialTick(true);
        PoseStack pose = new PoseStack();
        Vec3 cam = camera.getPosition();
        List<Entity> drawn = new ArrayList<>();
        for (Entity e : List.copyOf(entities.get())) {
            if (e.isRemoved()) continue;
            pose.pushPose();
            pose.translate(e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z);
            if (e instanceof Player p) {
                boolean self = p == minecraft.player;
                if ((!self || !minecraft.options.getCameraType().isFirstPerson()) && renderPlayer(p, pose, partialTick)) drawn.add(e);
            } else {
                EntityRenderer<Entity> r = (EntityRenderer<Entity>) renderers.get(e.getType());
                // RenderLivingEvent.Pre is posted by the level renderer here; in NeoForge,
                // LivingEntityRenderer.render posts it itself.
                if (r != null && r.shouldRender(e, cam.x, cam.y, cam.z)
                        && !(e instanceof LivingEntity le && NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(le, pose)).isCanceled())) {
                    // Every entity gets full-bright light and an empty buffer source here; vanilla
                    // passes the light at the entity and real vertex buffers.
                    r.render(e, e.getYRot(), partialTick, pose, BUFFERS, FULL_BRIGHT);
                    drawn.add(e);
                }
            }
            pose.popPose();
        }
        lastDrawn = List.copyOf(drawn);
        // Only these three stages are posted, all after the entities; vanilla posts more stages,
        // such as sky and solid blocks, at their points in the frame.
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_LEVEL))
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, delta, camera));
    }

    /** RenderLivingEvent.Pre, RenderPlayerEvent.Pre, then the dragon in the player's place; false when nothing was drawn. */
    private boolean renderPlayer(Player player, PoseStack pose, float partialTick) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(player, pose)).isCanceled()) return false;
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, pose)).isCanceled()) return false;
        return ClientDragonRenderer.renderDragon(player, pose, partialTick);
    }
}
