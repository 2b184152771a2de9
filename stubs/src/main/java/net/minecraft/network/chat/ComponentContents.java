// Stand-in for the game (Minecraft).
package net.minecraft.network.chat;

public interface ComponentContents {
    String resolve();
}
