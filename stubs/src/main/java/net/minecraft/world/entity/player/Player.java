// Stand-in for the game (Minecraft).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    protected final GameProfile profile;
    protected boolean spectator;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        uuid = profile.id();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /**
     * Only reflects setSpectator; the game derives this from the player's game mode.
     */
    @Override
    public boolean isSpectator() {
        return spectator;
    }

    /** A dead player stays in the world until it respawns. */
    @Override
    public void kill() {
        dead = true;
    }

    @Override
    public String getScoreboardName() {
        return profile.name();
    }
}
