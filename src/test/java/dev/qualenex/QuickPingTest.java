/*
 * Drives one quick ping on a block and checks who receives it and how it reads. Alice aims at the
 * stone and the host taps the ping input. The marker reaches Alice and Bob. It does not reach
 * Carol, who is on the red team, or Dave, who is on the blue team but in the Nether. So delivery
 * needs both a shared team and a shared dimension.
 */
package dev.qualenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.RemoteClient;

class QuickPingTest extends HostTest {
    @Test
    void tapOnBlockPingsTeammatesInTheDimension() {
        BlockPos stone = STONE;
        RemoteClient carol = join("Carol", red, true);
        RemoteClient dave = join("Dave", blue, true);
        dave.player.changeLevel(host.server.getLevel(Level.NETHER));
        alice.lookAt(Vec3.atCenterOf(stone));
        host.tick();

        host.tap();

        PingMarker marker = received(PingPackets.Upsert.class).get(0).marker();
        assertEquals(marker, bob.received(PingPackets.Upsert.class).get(0).marker());
        assertEquals(PingKind.LOCATION, marker.kind());
        assertEquals("Stone", marker.target().getString());
        assertEquals(300, marker.lifetimeTicks());
        assertEquals(0.5, marker.position().x, 1e-9);
        assertEquals(5.92, marker.position().z, 1e-9);
        // The marker sits at z 5.92, just in front of the stone's face. Adding 0.08 gives 6.0,
        // which BlockPos.containing floors into the stone block itself.
        assertEquals(stone, BlockPos.containing(marker.position().add(0, 0, 0.08)));
        assertEquals(List.of(), carol.payloads);
        assertEquals(List.of(), dave.payloads);

        assertEquals(List.of("Alice pinged Location: Stone [Track]"), strings(client.gui.chat));
        assertEquals(List.of("Alice pinged Location: Stone [Track]"), strings(bob.chat));
        // The [Track] link in the chat line starts tracking the marker, which the overlay
        // confirms.
        client.gui.click(bob.chat.get(0), "[Track]");
        assertEquals(List.of("Tracking Stone"), strings(client.gui.overlays));
        assertTrue(client.getSoundManager().played.stream()
                .anyMatch(sound -> sound.sound.location().toString().equals("waypoint_ping:feedback.mark")));
        assertEquals(List.of(), client.getSoundManager().unknown);
    }
}
