/*
 * Forge mod entry point that stores the config and game directories in PlatformPaths, initializes
 * structure config and then mod settings, and registers client setup only on the client.
 */
package com.mellerex.hxwi1structures;

import com.mellerex.hxwi1structures.client.ClientSetup;
import com.mellerex.hxwi1structures.config.ModSettings;
import com.mellerex.hxwi1structures.config.StructureConfig;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod("hxwi1structures")
public class Hxwi1Structures {

    public Hxwi1Structures() {
        // Paths are set here, before the init calls below run.
        PlatformPaths.setConfigDir(FMLPaths.CONFIGDIR.get().resolve("hxwi1structures"));
        PlatformPaths.setGameDir(FMLPaths.GAMEDIR.get());
        PlatformPaths.LOGGER.info("{} initializing (Forge 1.20.1)...", "hxwi1structures");

        StructureConfig.init();
        ModSettings.init();

        // The nested supplier loads ClientSetup only when running on the client.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientSetup.register();
        });

        PlatformPaths.LOGGER.info("{} initialized successfully.", "hxwi1structures");
    }
}
