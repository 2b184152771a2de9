// Stand-in for the game (Minecraft).
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
