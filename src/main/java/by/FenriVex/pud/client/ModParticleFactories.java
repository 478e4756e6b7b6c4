/*
 * Binds each of three radiation particle types to the factory of its particle class through
 * registerSpriteSet, so the client hands each factory the sprite set loaded for that particle
 * type; it runs only on the client.
 */
package by.FenriVex.pud.client;

import by.FenriVex.pud.registry.ModParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

@EventBusSubscriber(modid = "pu_dragon", value = Dist.CLIENT)
public class ModParticleFactories {

    @SubscribeEvent
    public static void registerParticleFactories(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.RADIATION_GLOW.get(), RadiationGlowParticle.Factory::new);
        event.registerSpriteSet(ModParticles.RADIATION_BURST.get(), RadiationBurstParticle.Factory::new);
        event.registerSpriteSet(ModParticles.RADIATION_FUME.get(), RadiationFumeParticle.Factory::new);
    }
}
