// Stand-in for Fabric API.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        // Replaces any earlier handler; Fabric API keeps the first and returns false.
        RECEIVERS.put(type.id(), handler);
    }

    public static Set<Identifier> receivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.channels().contains(type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        PayloadTypeRegistry<RegistryFriendlyByteBuf> codecs = PayloadTypeRegistry.clientboundPlay();
        // Delivered at once through encode and decode, not queued on a connection as in the game.
        player.connection.receive(codecs.decode(payload.type().id(), codecs.encode(payload)));
    }

    /** A serverbound payload from the player's client, through its bytes. */
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        receive(player, payload.type().id(), PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    public static void receive(ServerPlayer player, Identifier type, Consumer<RegistryFriendlyByteBuf> body) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        body.accept(buffer);
        receive(player, type, buffer);
    }

    /** The bytes reach the server's receiver, if the server announces one. */
    @SuppressWarnings("unchecked")
    private static void receive(ServerPlayer player, Identifier type, RegistryFriendlyByteBuf buffer) {
        CustomPacketPayload decoded = PayloadTypeRegistry.serverboundPlay().decode(type, buffer);
        MinecraftServer server = player.level().getServer();
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(type);
        if (handler != null && server.channels.contains(type)) handler.receive(decoded, new Context(server, player));
    }

    public record Context(MinecraftServer server, ServerPlayer player) {
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
