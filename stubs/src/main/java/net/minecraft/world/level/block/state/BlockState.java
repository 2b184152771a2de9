// Stand-in for the game (Minecraft).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block getBlock) {
    /**
     * Ignores the arguments that the game passes on.
     */
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return getBlock.outline;
    }
}
