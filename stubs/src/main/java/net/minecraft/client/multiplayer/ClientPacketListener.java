// Stand-in for the game (Minecraft).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import standin.Peer;

/** The local client's connection to a server. */
public class ClientPacketListener implements Peer {
    public final MinecraftServer server;
    /** The serverbound payload types that the server announced at join. */
    public final Set<Identifier> serverChannels;
    public final List<CustomPacketPayload> received = new ArrayList<>();
    public ServerPlayer player;
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft, MinecraftServer server) {
        this.minecraft = minecraft;
        this.server = server;
        this.serverChannels = Set.copyOf(server.channels);
    }

    @Override
    public Set<Identifier> channels() {
        return ClientPlayNetworking.receivers();
    }

    @Override
    public void receive(CustomPacketPayload payload) {
        received.add(payload);
        ClientPlayNetworking.receive(minecraft, payload);
    }

    @Override
    public void message(Component message, boolean overlay) {
        (overlay ? minecraft.gui.overlays : minecraft.gui.chat).add(message);
        ClientReceiveMessageEvents.GAME.listeners().forEach(listener -> listener.onReceiveGameMessage(message, overlay));
    }

    /** A join, respawn or dimension change gives a new level and player, and closes the open screen as loading does. */
    @Override
    public void levelChanged(ServerPlayer remote) {
        player = remote;
        minecraft.level = new ClientLevel(remote.level());
        minecraft.player = new LocalPlayer(minecraft.level, remote);
        minecraft.gui.setScreen(null);
    }
}
