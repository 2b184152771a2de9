// Stand-in for the game (Minecraft).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.scores.Scoreboard;

import standin.Peer;

/** A server with an overworld and a nether, started on a world folder. */
public class MinecraftServer {
    /** The serverbound payload types that this server announces receivers for. */
    public final Set<Identifier> channels = new HashSet<>(ServerPlayNetworking.receivers());
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Path worldFolder;
    private final SavedDataStorage dataStorage;
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        dataStorage = new SavedDataStorage(getWorldPath(LevelResource.DATA), registryAccess);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
        // No SERVER_STARTING event fires here, while Fabric on the game fires it before
        // SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServerStarted(this));
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return getLevel(Level.OVERWORLD);
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public SavedDataStorage getDataStorage() {
        return dataStorage;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }

    /** Joins a player at the overworld's spawn; one already online under that name is replaced. */
    public ServerPlayer connect(String name, Peer connection) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer previous = playerList.getPlayer(id);
        if (previous != null) playerList.remove(previous);
        ServerPlayer player = overworld().addFreshEntity(new ServerPlayer(overworld(), new GameProfile(id, name), connection));
        player.setPos(0.5, 64, 0.5);
        playerList.add(player);
        return player;
    }

    public void tick() {
        tickCount++;
        // Only END_SERVER_TICK fires and nothing is ticked, while the game also fires
        // START_SERVER_TICK and ticks each level.
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.onEndTick(this));
    }

    public void stop() {
        dataStorage.saveAll();
        // SERVER_STOPPING never fires here, though Fabric fires it before the world is saved.
        ServerLifecycleEvents.SERVER_STOPPED.listeners().forEach(listener -> listener.onServerStopped(this));
    }
}
