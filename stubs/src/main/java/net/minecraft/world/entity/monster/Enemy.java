// Stand-in for the game (Minecraft).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
