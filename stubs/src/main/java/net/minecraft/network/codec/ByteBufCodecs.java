// Stand-in for the game (Minecraft).
package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<RegistryFriendlyByteBuf, Double> DOUBLE =
            StreamCodec.of(RegistryFriendlyByteBuf::writeDouble, RegistryFriendlyByteBuf::readDouble);
    public static final StreamCodec<RegistryFriendlyByteBuf, Integer> VAR_INT =
            StreamCodec.of(RegistryFriendlyByteBuf::writeVarInt, RegistryFriendlyByteBuf::readVarInt);
    public static final StreamCodec<RegistryFriendlyByteBuf, Byte> BYTE =
            StreamCodec.of((buffer, value) -> buffer.writeByte(value), RegistryFriendlyByteBuf::readByte);

    public static StreamCodec<RegistryFriendlyByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, text) -> buffer.writeUtf(text, maxLength), buffer -> buffer.readUtf(maxLength));
    }
}
