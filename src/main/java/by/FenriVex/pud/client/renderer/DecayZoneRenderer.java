/*
 * Gives DecayZoneEntity a renderer that adds no drawing of its own and reports no texture, so only
 * the inherited EntityRenderer behaviour runs.
 */
package by.FenriVex.pud.client.renderer;

import by.FenriVex.pud.entity.DecayZoneEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class DecayZoneRenderer extends EntityRenderer<DecayZoneEntity> {
    public DecayZoneRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation getTextureLocation(DecayZoneEntity entity) {
        return null;
    }

}
