// Stand-in for the game (Minecraft).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import standin.Peer;

public class ServerPlayer extends Player {
    public final Peer connection;

    public ServerPlayer(ServerLevel level, GameProfile profile, Peer connection) {
        super(level, profile);
        this.connection = connection;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /**
     * Always delivers, while the game drops it when the player's chat visibility refuses system
     * messages.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        connection.message(message, overlay);
    }

    public void changeLevel(ServerLevel destination) {
        level().removeEntity(this);
        destination.addFreshEntity(this);
        connection.levelChanged(this);
    }
}
