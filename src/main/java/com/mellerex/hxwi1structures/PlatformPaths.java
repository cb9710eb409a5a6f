package com.mellerex.hxwi1structures;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Global holder for platform-specific paths.
 * Platform modules inject paths during mod initialization.
 */
public final class PlatformPaths {

    public static final String MODID = "hxwi1structures";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    private static Path configDir;
    private static Path gameDir;

    private PlatformPaths() {}

    /** Called by a platform entry point to inject the config directory. */
    public static void setConfigDir(Path dir) {
        configDir = dir;
    }

    /**
     * Fails fast rather than returning null, so reading it before the entry point runs shows up at
     * once.
     */
    public static Path getConfigDir() {
        if (configDir == null) {
            throw new IllegalStateException("configDir not set by platform module");
        }
        return configDir;
    }

    /** Called by a platform entry point to inject the game directory. */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    /**
     * Same rule as getConfigDir: throws until a platform entry point has set it.
     */
    public static Path getGameDir() {
        if (gameDir == null) {
            throw new IllegalStateException("gameDir not set by platform module");
        }
        return gameDir;
    }
}
