// Stand-in for the game (Minecraft).
package net.minecraft.client.input;

public record MouseButtonInfo(int button) {
}
