// Stand-in for Fabric API.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The codecs of one direction's payload types. */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>();
    private final Map<Identifier, StreamCodec<? super B, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        // Returns nothing here; Fabric API returns the type paired with its codec.
        if (codecs.putIfAbsent(type.id(), codec) != null) throw new IllegalArgumentException("Payload type already registered: " + type.id());
    }

    public Set<Identifier> ids() {
        return Set.copyOf(codecs.keySet());
    }

    /** Writes the payload with its registered codec. */
    @SuppressWarnings("unchecked")
    public RegistryFriendlyByteBuf encode(CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec(payload.type().id())).encode(buffer, payload);
        return buffer;
    }

    /** Reads a payload of the type from bytes; every byte must be used. */
    @SuppressWarnings("unchecked")
    public CustomPacketPayload decode(Identifier type, RegistryFriendlyByteBuf buffer) {
        CustomPacketPayload payload = ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec(type)).decode(buffer);
        if (buffer.readableBytes() > 0) throw new IllegalStateException("Payload " + type + " left bytes unread");
        return payload;
    }

    private StreamCodec<? super B, ?> codec(Identifier type) {
        var codec = codecs.get(type);
        if (codec == null) throw new IllegalStateException("Payload type not registered: " + type);
        return codec;
    }
}
