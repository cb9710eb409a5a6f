// Stand-in for Minecraft 1.21.1's CommandSourceStack on the client: replies go to the player's chat.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class CommandSourceStack {

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Minecraft.getInstance().player.displayClientMessage(message.get(), false);
    }

    public void sendFailure(Component message) {
        Minecraft.getInstance().player.displayClientMessage(message, false);
    }
}
