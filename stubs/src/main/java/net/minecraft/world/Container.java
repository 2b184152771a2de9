// Stand-in for the game (Minecraft).
package net.minecraft.world;

public interface Container {
}
