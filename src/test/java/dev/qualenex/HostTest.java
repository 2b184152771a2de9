package dev.qualenex;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.RemoteClient;

/** Each test: a new server on its own world folder with a stone block, the client joined as Alice of team blue, and Bob. */
abstract class HostTest {
    static final BlockPos STONE = new BlockPos(0, 65, 6);
    @TempDir
    Path worldFolder;
    Host host;
    Minecraft client;
    ServerLevel world;
    ServerPlayer alice;
    Team blue;
    Team red;
    RemoteClient bob;

    @BeforeEach
    void start() {
        host = new Host(worldFolder);
        client = host.client;
        world = host.server.overworld();
        blue = host.server.getScoreboard().addPlayerTeam("blue");
        red = host.server.getScoreboard().addPlayerTeam("red");
        alice = client.join(host.server, "Alice");
        host.server.getScoreboard().addPlayerToTeam("Alice", blue);
        client.getSoundManager().played.clear();
        world.setBlock(STONE, Blocks.STONE);
        bob = join("Bob", blue, true);
        host.tick();
    }

    /** Another player, standing apart: two blocks further west for each one who joins. */
    RemoteClient join(String name, Team team, boolean modded) {
        RemoteClient remote = new RemoteClient(host.server, name, modded);
        remote.player.setPos(-2.5 * host.server.getPlayerList().getPlayers().size(), 64, 0.5);
        host.server.getScoreboard().addPlayerToTeam(name, team);
        return remote;
    }

    /** Taps, then waits out the double-tap window and the server's cooldown. */
    void ping() {
        host.tap();
        host.ticks(6);
    }

    PingMarker pingAt(Vec3 point) {
        alice.lookAt(point);
        host.tick();
        ping();
        return last(received(PingPackets.Upsert.class)).marker();
    }

    /** Looks at the point and draws a frame, so that the HUD knows what is aimed. */
    void aim(Vec3 point) {
        alice.lookAt(point);
        host.tick();
        client.frame();
    }

    static <T> T last(List<T> items) {
        return items.get(items.size() - 1);
    }

    <T> List<T> received(Class<T> type) {
        return client.getConnection().received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    static List<String> strings(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }
}
