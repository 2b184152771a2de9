// Stand-in for the game (Minecraft).
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    public final VoxelShape outline;
    public final VoxelShape collision;
    private final String id;
    private final String name;
    private final BlockState state = new BlockState(this);

    public Block(String id, String name, VoxelShape outline, VoxelShape collision) {
        this.id = id;
        this.name = name;
        this.outline = outline;
        this.collision = collision;
    }

    public Component getName() {
        return Component.translatableWithFallback("block.minecraft." + id, name);
    }

    public BlockState defaultBlockState() {
        return state;
    }

    /**
     * The game makes block entities through EntityBlock, given position and state.
     */
    public BlockEntity newBlockEntity() {
        return null;
    }
}
