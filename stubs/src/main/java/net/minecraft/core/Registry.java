// Stand-in for the game (Minecraft).
package net.minecraft.core;

public interface Registry<T> {
}
