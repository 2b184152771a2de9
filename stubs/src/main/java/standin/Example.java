// Stand-in for the game's host (Minecraft).
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

import org.lwjgl.glfw.GLFW;

/** Launches the mod, builds a small world with three players in two teams, and plays a few moments. */
public final class Example {
    public static void main(String[] args) throws IOException {
        Host host = new Host(Files.createTempDirectory("world"));
        ServerLevel world = host.server.overworld();
        BlockPos stone = new BlockPos(0, 65, 6);
        world.setBlock(stone, Blocks.STONE);
        world.setBlock(new BlockPos(2, 64, 6), Blocks.CHEST);
        Zombie zombie = world.addFreshEntity(new Zombie(world));
        zombie.setPos(-4.5, 64, 9.5);
        world.addFreshEntity(new ItemEntity(world, new ItemStack(new Item("diamond", "Diamond"), 1))).setPos(3.5, 64, 3.5);

        ServerPlayer alice = host.client.join(host.server, "Alice");
        RemoteClient bob = new RemoteClient(host.server, "Bob", true);
        RemoteClient carol = new RemoteClient(host.server, "Carol", true);
        Scoreboard scores = host.server.getScoreboard();
        scores.addPlayerToTeam("Alice", scores.addPlayerTeam("blue"));
        scores.addPlayerToTeam("Bob", scores.addPlayerTeam("blue"));
        scores.addPlayerToTeam("Carol", scores.addPlayerTeam("red"));
        bob.player.setPos(-2.5, 64, 0.5);
        carol.player.setPos(2.5, 64, 0.5);

        System.out.println("== Alice taps the stone block ahead");
        alice.lookAt(Vec3.atCenterOf(stone));
        host.tick();
        host.tap();
        host.ticks(6);

        System.out.println("== Bob pings the zombie, and Alice aims at his marker and taps to acknowledge it");
        bob.player.lookAt(zombie.getEyePosition());
        bob.send(Identifier.fromNamespaceAndPath("waypoint_ping", "create"), buffer -> buffer.writeByte(-1));
        alice.lookAt(zombie.position().add(0, zombie.getBbHeight() + 0.35, 0));
        host.tick();
        host.client.frame();
        host.tap();
        host.ticks(6);

        System.out.println("== Alice holds the binding, the wheel opens, and she releases it over the right-hand slot");
        alice.lookAt(new Vec3(0.5, 64, 12.5));
        host.mouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_PRESS);
        host.ticks(6);
        System.out.println("Screen open: " + host.client.gui.screen().getTitle().getString());
        int width = host.client.getWindow().getGuiScaledWidth();
        int height = host.client.getWindow().getGuiScaledHeight();
        host.cursor(width / 2 + 50, height / 2);
        host.client.frame();
        host.mouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_RELEASE);
        host.tick();

        print("Alice (this client)", host.client.getConnection().received, host.client.gui.chat, host.client.gui.overlays);
        System.out.println("  sounds: " + host.client.getSoundManager().played.stream().map(sound -> sound.sound.location()).toList());
        print("Bob (teammate)", bob.payloads, bob.chat, bob.overlays);
        print("Carol (other team)", carol.payloads, carol.chat, carol.overlays);

        alice.lookAt(zombie.position());
        host.tick();
        Path frame = Path.of("target", "frame.png");
        host.client.frame().save(frame);
        System.out.println("Saved " + frame + " with the HUD");
    }

    private static void print(String who, List<?> payloads, List<?> chat, List<?> overlays) {
        System.out.println(who + ":");
        payloads.forEach(payload -> System.out.println("  payload: " + payload));
        chat.forEach(line -> System.out.println("  chat: " + line));
        overlays.forEach(line -> System.out.println("  overlay: " + line));
    }
}
