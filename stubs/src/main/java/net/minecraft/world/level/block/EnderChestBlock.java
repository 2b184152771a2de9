// Stand-in for the game (Minecraft).
package net.minecraft.world.level.block;

public class EnderChestBlock extends Block {
    public EnderChestBlock() {
        super("ender_chest", "Ender Chest", Blocks.CHEST_SHAPE, Blocks.CHEST_SHAPE);
    }
}
