// Stand-in for Minecraft 1.21.1's CommonComponents: the game's own button texts.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component GUI_DONE = Component.literal("Done");
}
