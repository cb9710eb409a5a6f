// Stand-in for Minecraft 1.21.1's IntegratedServer: the levels of a single-player world by dimension.
package net.minecraft.client.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class IntegratedServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();

    public IntegratedServer(ServerLevel... levels) {
        for (ServerLevel level : levels) this.levels.put(level.dimension(), level);
    }

    /** The host runs client and server on one thread, so a task handed to the server runs at once. */
    public void execute(Runnable task) {
        task.run();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }
}
