// Stand-in for Minecraft 1.21.1's NarrationElementOutput: where a widget would put its narration.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
