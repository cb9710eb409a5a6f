// Stand-in for Minecraft 1.21.1's GuiGraphics: keeps the strings it is asked to draw, without the
// game's formatting codes, so a screen can be printed as text; it does no other drawing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> strings = new ArrayList<>();

    public List<String> getStrings() {
        return strings;
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        strings.add(text.replaceAll("§.", ""));
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x - font.width(text.getString()) / 2, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }
}
