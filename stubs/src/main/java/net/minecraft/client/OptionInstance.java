// Stand-in for the game (Minecraft).
package net.minecraft.client;

public record OptionInstance<T>(T get) {
}
