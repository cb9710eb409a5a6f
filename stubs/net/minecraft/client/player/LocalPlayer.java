// Stand-in for Minecraft 1.21.1's LocalPlayer: where the player stands, and its chat, printed as lines.
package net.minecraft.client.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class LocalPlayer {
    private final Level level;
    private final BlockPos position;

    public LocalPlayer(Level level, BlockPos position) {
        this.level = level;
        this.position = position;
    }

    public Level level() { return level; }

    public BlockPos blockPosition() { return position; }

    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[CHAT] " + message.getString());
    }
}
