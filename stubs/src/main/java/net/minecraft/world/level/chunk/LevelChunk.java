// Stand-in for the game (Minecraft).
package net.minecraft.world.level.chunk;

public record LevelChunk(int x, int z) {
}
