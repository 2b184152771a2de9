// Stand-in for the game (Minecraft).
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/** Teams by name, and each entry's (player name's) team. */
public class Scoreboard {
    private final Map<String, Team> teams = new HashMap<>();
    private final Map<String, Team> entries = new HashMap<>();

    public Team addPlayerTeam(String name) {
        return teams.computeIfAbsent(name, Team::new);
    }

    public void addPlayerToTeam(String entry, Team team) {
        entries.put(entry, team);
    }

    public Team getPlayersTeam(String entry) {
        return entries.get(entry);
    }
}
