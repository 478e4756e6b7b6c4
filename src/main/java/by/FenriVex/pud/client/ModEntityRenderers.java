/*
 * Registers the client-side renderer for each of the mod's custom entity types when the client
 * fires the renderer-registration event. Each call pairs an entity type, fetched from its
 * ModEntities holder with get(), with a renderer constructor reference. The game calls that
 * reference later with a renderer context to build the renderer. Because the class subscribes only
 * on the client distribution, server code never loads the renderer classes.
 */
package by.FenriVex.pud.client;

import by.FenriVex.pud.client.renderer.AuraRenderer;
import by.FenriVex.pud.client.renderer.BeamRenderer;
import by.FenriVex.pud.client.renderer.BreathProjectileRenderer;
import by.FenriVex.pud.client.renderer.DecayZoneRenderer;
import by.FenriVex.pud.client.renderer.GravityFieldRenderer;
import by.FenriVex.pud.client.renderer.LaserGuidanceRenderer;
import by.FenriVex.pud.client.renderer.LaserRenderer;
import by.FenriVex.pud.client.renderer.MagicCircleRenderer;
import by.FenriVex.pud.client.renderer.ShieldRenderer;
import by.FenriVex.pud.client.renderer.ShockwaveRenderer;
import by.FenriVex.pud.client.renderer.WhiteHoleVisualRenderer;
import by.FenriVex.pud.entity.ModEntities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "pu_dragon", value = Dist.CLIENT)
public class ModEntityRenderers {

    /**
     * Called by the event bus during client setup. Any entity type defined in ModEntities but not
     * listed here gets no renderer from this method.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.SHOCKWAVE.get(), ShockwaveRenderer::new);
        event.registerEntityRenderer(ModEntities.BEAM.get(), BeamRenderer::new);
        event.registerEntityRenderer(ModEntities.AURA.get(), AuraRenderer::new);

        event.registerEntityRenderer(ModEntities.SHIELD.get(), ShieldRenderer::new);

        event.registerEntityRenderer(ModEntities.WHITE_HOLE.get(), WhiteHoleVisualRenderer::new);

        event.registerEntityRenderer(ModEntities.MAGIC_CIRCLE.get(), MagicCircleRenderer::new);

        // 注册激光渲染器
        event.registerEntityRenderer(ModEntities.LASER_BEAM.get(), LaserRenderer::new);
        event.registerEntityRenderer(ModEntities.GRAVITY_FIELD.get(), GravityFieldRenderer::new);
        event.registerEntityRenderer(ModEntities.BREATH_PROJECTILE.get(), BreathProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.DECAY_ZONE.get(), DecayZoneRenderer::new);
        event.registerEntityRenderer(ModEntities.LASER_GUIDANCE.get(), LaserGuidanceRenderer::new);

    }
}
