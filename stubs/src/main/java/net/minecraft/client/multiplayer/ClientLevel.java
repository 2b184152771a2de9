// Stand-in for the game (Minecraft).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

/** The client's view of a server level: the same blocks, entities and chunks. */
public class ClientLevel extends Level {
    private final ServerLevel shown;

    public ClientLevel(ServerLevel shown) {
        super(shown);
        this.shown = shown;
    }

    @Override
    public Scoreboard getScoreboard() {
        return shown.getScoreboard();
    }
}
