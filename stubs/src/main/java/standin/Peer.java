// Stand-in for the game's host (Minecraft).
package standin;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** A player's client as the server sees it: the local client, or another player's connection. */
public interface Peer {
    /** The clientbound payload types that this client has receivers for. */
    Set<Identifier> channels();

    void receive(CustomPacketPayload payload);

    void message(Component message, boolean overlay);

    default void levelChanged(ServerPlayer player) {
    }
}
