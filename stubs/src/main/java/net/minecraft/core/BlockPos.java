// Stand-in for the game (Minecraft).
package net.minecraft.core;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public record BlockPos(int getX, int getY, int getZ) {
    /**
     * Writes three VarInts, where the game packs the position into one long.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
            (buffer, pos) -> {
                buffer.writeVarInt(pos.getX);
                buffer.writeVarInt(pos.getY);
                buffer.writeVarInt(pos.getZ);
            },
            buffer -> new BlockPos(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt()));

    public static BlockPos containing(Vec3 position) {
        return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z));
    }
}
