package com.mellerex.hxwi1structures;

import com.mellerex.hxwi1structures.client.ClientSetup;
import com.mellerex.hxwi1structures.config.ModSettings;
import com.mellerex.hxwi1structures.config.StructureConfig;

import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;

/**
 * NeoForge entry point; wires up paths, config and client hooks.
 */
@Mod("hxwi1structures")
public class Hxwi1StructuresNeo {

    /**
     * Paths must be set first: ModSettings resolves its file from the config dir when its class
     * loads, and getConfigDir throws while unset.
     */
    public Hxwi1StructuresNeo() {
        // Inject platform paths before any config is loaded
        PlatformPaths.setConfigDir(FMLPaths.CONFIGDIR.get().resolve("hxwi1structures"));
        PlatformPaths.setGameDir(FMLPaths.GAMEDIR.get());

        PlatformPaths.LOGGER.info("{} initializing (NeoForge 1.21.1)...", PlatformPaths.MODID);

        // Common init
        StructureConfig.init();
        ModSettings.init();

        // Client-only setup
        if (FMLLoader.getDist().isClient()) {
            // Client-only, so dedicated servers never load the client classes ClientSetup refers
            // to.
            ClientSetup.register();
        }

        PlatformPaths.LOGGER.info("{} initialized successfully.", PlatformPaths.MODID);
    }
}
