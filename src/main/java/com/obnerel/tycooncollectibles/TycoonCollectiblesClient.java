/*
 * Client-only entry point: it registers ClientConfig as the client config file and supplies
 * NeoForge's ConfigurationScreen as the editor for the mod's registered configs.
 */
package com.obnerel.tycooncollectibles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = TycoonCollectibles.MODID, dist = Dist.CLIENT)
public class TycoonCollectiblesClient {
    public TycoonCollectiblesClient(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
