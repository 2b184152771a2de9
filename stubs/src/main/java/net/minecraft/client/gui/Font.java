// Stand-in for the game (Minecraft).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** The GUI font, with every character 6 pixels wide. */
public class Font {
    private static final int ADVANCE = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int count = Math.min(text.codePointCount(0, text.length()), Math.max(0, maxWidth / ADVANCE));
        return text.substring(0, text.offsetByCodePoints(0, count));
    }
}
