// Stand-in for the game (Minecraft).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    static final VoxelShape CHEST_SHAPE = new VoxelShape(new AABB(0.0625, 0, 0.0625, 0.9375, 0.875, 0.9375));
    public static final Block AIR = new Block("air", "Air", VoxelShape.EMPTY, VoxelShape.EMPTY);
    public static final Block STONE = new Block("stone", "Stone", VoxelShape.BLOCK, VoxelShape.BLOCK);
    /** A plant: an outline to aim at, but nothing to collide with. */
    public static final Block SHORT_GRASS = new Block("short_grass", "Short Grass",
            new VoxelShape(new AABB(0.125, 0, 0.125, 0.875, 0.8125, 0.875)), VoxelShape.EMPTY);
    public static final Block CHEST = new Block("chest", "Chest", CHEST_SHAPE, CHEST_SHAPE) {
        @Override
        public BlockEntity newBlockEntity() {
            return new ChestBlockEntity();
        }
    };
    /**
     * Makes no block entity here, though the game's ender chest has one.
     */
    public static final Block ENDER_CHEST = new EnderChestBlock();
}
