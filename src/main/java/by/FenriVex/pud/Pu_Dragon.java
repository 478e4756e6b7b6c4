/*
 * Performs the mod's main setup when Launch constructs it with the mod bus and container. It
 * registers the server and client configs, records the running version for later comparisons, and
 * starts the client update check only on a physical client. It then attaches network registration
 * and the deferred registers to the bus. Static helpers return the stored version and build
 * resource locations in the mod's namespace.
 */
package by.FenriVex.pud;

import by.FenriVex.pud.block.entity.ModBlockEntities;
import by.FenriVex.pud.client.UpdateChecker;
import by.FenriVex.pud.config.ModConfigClient;
import by.FenriVex.pud.effect.ModEffects;
import by.FenriVex.pud.entity.ModEntities;
import by.FenriVex.pud.menu.ModMenus;
import by.FenriVex.pud.network.ModNetwork;
import by.FenriVex.pud.registry.ModBlocks;
import by.FenriVex.pud.registry.ModCreativeTab;
import by.FenriVex.pud.registry.ModItems;
import by.FenriVex.pud.registry.ModParticles;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pu_Dragon {

    public static final String MODID = "pu_dragon";
    public static final Logger LOGGER = LoggerFactory.getLogger(Pu_Dragon.class);

    /**
     * This holds "unknown" until the constructor runs. ServerUpdateChecker compares against this
     * value.
     */
    private static String version = "unknown";

    public Pu_Dragon(IEventBus bus, ModContainer container) {
        // The mod's own ModConfig is fully qualified because the NeoForge ModConfig import takes
        // that simple name in this file. The server config file is placed under a subfolder path.
        container.registerConfig(ModConfig.Type.SERVER, by.FenriVex.pud.config.ModConfig.SPEC, "PU Dragon/pu_dragon_server.toml");
        container.registerConfig(ModConfig.Type.CLIENT, ModConfigClient.SPEC);

        version = container.getModInfo().getVersion().toString();
        LOGGER.info("PuDragon v{} initialized", version);

        // The client checker reaches Minecraft, which a dedicated server does not have.
        if (FMLEnvironment.dist.isClient()) UpdateChecker.checkForUpdate();

        bus.addListener(ModNetwork::register);

        ModItems.ITEMS.register(bus);
        ModBlocks.BLOCKS.register(bus);
        ModParticles.PARTICLES.register(bus);
        ModCreativeTab.CREATIVE_MODE_TABS.register(bus);
        ModEntities.ENTITIES.register(bus);
        ModEffects.EFFECTS.register(bus);
        ModMenus.MENUS.register(bus);
        ModBlockEntities.BLOCK_ENTITIES.register(bus);
    }

    public static String getVersion() {
        return version;
    }

    /**
     * For example, res("radiation_glow") yields pu_dragon:radiation_glow.
     */
    public static ResourceLocation res(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
