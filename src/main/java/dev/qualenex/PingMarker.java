/*
 * Holds one received ping: its sender, its position and dimension, an optional entity or block
 * target, and its remaining lifetime in ticks.
 */
package dev.qualenex;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

record PingMarker(
        UUID owner,
        String ownerName,
        ResourceKey<Level> dimension,
        PingKind kind,
        Vec3 position,
        int entityId,
        Component target,
        int lifetimeTicks,
        int revision
) {
    /**
     * An entityId of -2 marks a block ping; PingHud follows an entity only when the id is
     * non-negative.
     */
    static final int BLOCK_ENTITY_ID = -2;

    boolean isBlock() {
        return entityId == BLOCK_ENTITY_ID;
    }

    /**
     * The block containing the stored position, floored on each axis.
     */
    BlockPos blockPosition() {
        return BlockPos.containing(position);
    }
}
