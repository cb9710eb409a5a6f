// Stand-in for Minecraft 1.21.1's TitleScreen: the screen that the game opens at start.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {

    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }
}
