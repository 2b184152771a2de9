// Stand-in for the game (Minecraft).
package com.mojang.blaze3d.platform;

/** The game window: its size in pixels and the GUI scale. */
public record Window(long handle, int getWidth, int getHeight, int guiScale) {
    public int getGuiScaledWidth() {
        return (getWidth + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (getHeight + guiScale - 1) / guiScale;
    }
}
