// Stand-in for NeoForge 1.21.1's FMLLoader: the side that the host runs as.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLLoader {
    private static Dist dist = Dist.DEDICATED_SERVER;

    /** Called by the host, as the launcher does, before any mod is constructed. */
    public static void setDist(Dist side) {
        dist = side;
    }

    public static Dist getDist() {
        return dist;
    }
}
