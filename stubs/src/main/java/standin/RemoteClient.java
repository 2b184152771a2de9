// Stand-in for the game's host (Minecraft).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Another player's client: records what it receives and sends serverbound payloads as a client does. */
public final class RemoteClient implements Peer {
    public final List<CustomPacketPayload> payloads = new ArrayList<>();
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> overlays = new ArrayList<>();
    public final ServerPlayer player;
    private final Set<Identifier> channels;

    /** A modded client has receivers for every clientbound payload type; one without the mod has none. */
    public RemoteClient(MinecraftServer server, String name, boolean modded) {
        channels = modded ? PayloadTypeRegistry.clientboundPlay().ids() : Set.of();
        player = server.connect(name, this);
    }

    public void send(CustomPacketPayload payload) {
        ServerPlayNetworking.receive(player, payload);
    }

    /** Sends a payload written as bytes. */
    public void send(Identifier type, Consumer<RegistryFriendlyByteBuf> body) {
        ServerPlayNetworking.receive(player, type, body);
    }

    public <T> List<T> received(Class<T> type) {
        return payloads.stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Override
    public Set<Identifier> channels() {
        return channels;
    }

    @Override
    public void receive(CustomPacketPayload payload) {
        payloads.add(payload);
    }

    @Override
    public void message(Component message, boolean overlay) {
        (overlay ? overlays : chat).add(message);
    }
}
