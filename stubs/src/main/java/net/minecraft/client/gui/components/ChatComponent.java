// Stand-in for the game (Minecraft).
package net.minecraft.client.gui.components;

public final class ChatComponent {
    public static int getWidth(double scale) {
        return (int) Math.floor(scale * 280.0 + 40.0);
    }

    public static int getHeight(double scale) {
        return (int) Math.floor(scale * 160.0 + 20.0);
    }
}
