/*
 * Bootstraps the mod from its constructor, taking the mod event bus and container. It first adds
 * four config-event listeners, then hands the rest of startup to Pu_Dragon and logs completion.
 */
package by.FenriVex.pud;

import by.FenriVex.pud.config.ModConfig;
import by.FenriVex.pud.config.ModConfigClient;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.config.ModConfigEvent;

@Mod("pu_dragon")
public final class Launch {

    public Launch(IEventBus modBus, ModContainer modContainer) {
        modBus.addListener(ModConfigEvent.Loading.class, event -> {
            // Both Loading listeners receive the event for every config this mod registers, so
            // comparing spec identity routes each event only to the class that owns that spec.
            // Without this check, ModConfig.onLoad would also run when the client config loads.
            if (event.getConfig().getSpec() == ModConfig.SPEC) {
                ModConfig.onLoad(event);
            }
        });
        modBus.addListener(ModConfigEvent.Reloading.class, event -> {
            if (event.getConfig().getSpec() == ModConfig.SPEC) {
                ModConfig.onReload(event);
            }
        });

        // This listener uses the same spec-identity filter as the server pair above, but for the
        // client spec.
        modBus.addListener(ModConfigEvent.Loading.class, event -> {
            if (event.getConfig().getSpec() == ModConfigClient.SPEC) {
                ModConfigClient.onLoad(event);
            }
        });
        modBus.addListener(ModConfigEvent.Reloading.class, event -> {
            if (event.getConfig().getSpec() == ModConfigClient.SPEC) {
                ModConfigClient.onReload(event);
            }
        });

        new Pu_Dragon(modBus, modContainer);

        Pu_Dragon.LOGGER.info("PuDragon mod bootstrap completed (Launch -> Pu_Dragon)");
    }
}
