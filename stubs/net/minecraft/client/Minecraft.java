// Stand-in for Minecraft 1.21.1's Minecraft client: the player, the client level, the integrated
// server, a font and the screen on show.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int WINDOW_WIDTH = 854, WINDOW_HEIGHT = 480;

    public final Font font = new Font();
    public LocalPlayer player;
    public Level level;
    public Screen screen;
    private IntegratedServer singleplayerServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Joins a single-player world: the player's level becomes the client level. */
    public void doWorldLoad(IntegratedServer server, LocalPlayer player) {
        this.singleplayerServer = server;
        this.player = player;
        this.level = player.level();
    }

    /** Null when no single-player world is open. */
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Posts ScreenEvent.Opening, then inits the screen at the window size; null closes the screen. */
    public void setScreen(Screen screen) {
        if (screen != null) NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen));
        this.screen = screen;
        if (screen != null) screen.init(this, WINDOW_WIDTH, WINDOW_HEIGHT);
    }
}
