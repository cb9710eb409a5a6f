// Stand-in for NeoForge 1.21.1's FMLPaths: the game directory that the host started with, and its config/.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;
    private static Path gameDir;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Called by the host, as the loader does, before any mod is constructed. */
    public static void loadAbsolutePaths(Path rootPath) {
        gameDir = rootPath.toAbsolutePath().normalize();
    }

    public Path get() {
        return gameDir.resolve(relative);
    }
}
