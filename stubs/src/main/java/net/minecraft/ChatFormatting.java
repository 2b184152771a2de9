// Stand-in for the game (Minecraft).
package net.minecraft;

public enum ChatFormatting {
    AQUA(0x55FFFF);

    public final int color;

    ChatFormatting(int color) {
        this.color = color;
    }
}
