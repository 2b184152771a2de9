// Stand-in for the game (Minecraft).
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /**
     * A string here; the game encodes four ints.
     */
    public static final Codec<UUID> CODEC = Codec.of(UUID::toString, text -> UUID.fromString((String) text));
    public static final StreamCodec<RegistryFriendlyByteBuf, UUID> STREAM_CODEC =
            StreamCodec.of(RegistryFriendlyByteBuf::writeUUID, RegistryFriendlyByteBuf::readUUID);
}
