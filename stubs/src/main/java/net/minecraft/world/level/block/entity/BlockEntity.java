// Stand-in for the game (Minecraft).
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
