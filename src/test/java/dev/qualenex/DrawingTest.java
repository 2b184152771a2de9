/*
 * Checks what the HUD and wheel draw, using frames that record drawn texts, a pixel image and
 * submitted block outlines. Each test sets up markers with real ping packets, turns Alice toward a
 * point, ticks so the client sees the aim, and inspects the frame.
 */
package dev.qualenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.RemoteClient;

class DrawingTest extends HostTest {

    @BeforeEach
    void bobLooksAtTheStone() {
        bob.player.lookAt(Vec3.atCenterOf(STONE));
    }

    /**
     * Returns the first text drawn with exactly this string, or null, so a missing label shows up
     * as null.
     */
    private static DrawnText text(GuiGraphicsExtractor frame, String text) {
        return frame.texts.stream().filter(drawn -> drawn.text().equals(text)).findFirst().orElse(null);
    }

    private GuiGraphicsExtractor frameLookingAt(Vec3 point) {
        alice.lookAt(point);
        // The tick lets the client take up the new rotation before the frame is drawn.
        host.tick();
        return client.frame();
    }

    @Test
    void markersAreDrawnAtTheirPlaceWithTheirDetail() {
        bob.send(new PingPackets.Create((byte) -1));
        PingMarker marker = last(received(PingPackets.Upsert.class)).marker();
        host.ticks(40);
        world.setBlock(new BlockPos(-2, 64, 2), Blocks.CHEST);
        // Alice's own ping at a chest adds a second marker, drawn alongside Bob's.
        pingAt(new Vec3(-1.5, 64.4, 2.5));
        GuiGraphicsExtractor ahead = frameLookingAt(marker.position());
        assertEquals(new DrawnText("Location · Stone", 233, 103, 0xFFF2F4F7), text(ahead, "Location · Stone"));
        assertNotNull(text(ahead, "Bob · 6m"));
        // The aimed marker's label is drawn after the other one's, so it ends up on top.
        assertTrue(ahead.texts.indexOf(text(ahead, "Location · Stone")) > ahead.texts.indexOf(text(ahead, "Loot · Chest")));
        assertEquals(0x29333A, ahead.image.getRGB(229, 112) & 0xFFFFFF);

        host.ticks(40);
        assertNotNull(text(frameLookingAt(marker.position().add(-3, 0, 0)), "Location · Stone"));
        bob.player.setPos(0.5, 64, 40.5);
        bob.player.lookAt(new Vec3(0.5, 64.5, 30.5));
        world.setBlock(new BlockPos(0, 64, 30), Blocks.STONE);
        host.ticks(6);
        // Bob's new ping about 30 blocks away replaces his old marker; from that far only the
        // distance is drawn, not the kind and target.
        bob.send(new PingPackets.Create((byte) -1));
        String distance = Math.round(alice.position().distanceTo(last(received(PingPackets.Upsert.class)).marker().position())) + "m";
        host.ticks(40);
        GuiGraphicsExtractor far = frameLookingAt(new Vec3(3, 65.62, 30));
        assertNotNull(text(far, distance));
        assertNull(text(far, "Location · Stone"));

        // Off-screen markers are clamped to the screen edge. Facing east puts the marker at +z on
        // the right, and facing -z pins it below the centre, horizontally centred on 213.
        DrawnText right = text(frameLookingAt(alice.getEyePosition().add(10, 0, 0.01)), distance);
        assertTrue(right.x() > 330 && right.y() > 100, "at the right edge: " + right);
        DrawnText behind = text(frameLookingAt(alice.getEyePosition().add(0, 0, -10)), distance);
        assertTrue(Math.abs(behind.x() + 9 - 213) <= 1 && behind.y() > 120, "at the bottom, pointing down: " + behind);

        // A hidden HUD or any open screen suppresses all marker drawing.
        client.gui.hud.hidden = true;
        assertEquals(List.of(), client.frame().texts);
        client.gui.hud.hidden = false;
        client.gui.setScreen(new Screen(Component.empty()) {
        });
        assertEquals(List.of(), client.frame().texts);
    }

    @Test
    void cuesNameTheActionsAndMoveOutOfTheChat() {
        bob.send(new PingPackets.Create((byte) -1));
        GuiGraphicsExtractor frame = frameLookingAt(last(received(PingPackets.Upsert.class)).marker().position());
        DrawnText reply = text(frame, "Middle Button Reply");
        DrawnText going = text(frame, "Shift + Middle Button On my way");
        // Both cues share row 95, with the second starting 132 pixels after the first.
        assertEquals(List.of(95, 95), List.of(reply.y(), going.y()));
        assertEquals(reply.x() + 126 + 6, going.x());

        // In a 400-by-480 window the reply cue rises to 79, so the two cues no longer share a row.
        client.resize(400, 480);
        frame = client.frame();
        assertEquals(List.of(79, 95), List.of(text(frame, "Middle Button Reply").y(), text(frame, "Shift + Middle Button On my way").y()));
    }

    @Test
    void blockPickHintShowsTheAimedBlock() {
        host.mouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_PRESS);
        host.ticks(5);
        // The offset (-78, -62) is about 99.6 pixels from the centre at roughly -141.5°. That is
        // beyond the wheel toward the block slot, 6 of 7 at about -141.4°, so the wheel gives way
        // to block picking.
        host.cursor(213 - 78, 120 - 62);
        GuiGraphicsExtractor frame = frameLookingAt(Vec3.atCenterOf(STONE));
        assertNull(client.gui.screen());
        // The aimed block's name is drawn in the pick colour, and the long release hint is cut off
        // with an ellipsis.
        assertEquals(new DrawnText("Stone", 213 - 15, 149, 0xFFFFD16B), text(frame, "Stone"));
        assertTrue(frame.texts.stream().anyMatch(drawn -> drawn.text().startsWith("Release Middle Button to ping th") && drawn.text().endsWith("…")));
        assertNotNull(text(frameLookingAt(alice.getEyePosition().add(0, 10, 0)), "Aim at a block to ping it"));
    }

    @Test
    void wheelDrawsSegmentsLabelsAndTheHoveredSlot() {
        host.mouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_PRESS);
        host.ticks(5);
        GuiGraphicsExtractor closed = client.frame();
        // With the cursor still at the centre, no slot is hovered, so the wheel shows its title
        // and a hint.
        assertNotNull(text(closed, "Ping"));
        assertNotNull(text(closed, "Release over a ping to send it"));
        // Fifty pixels straight up hovers slot 0, Location: its label turns white and appears
        // twice, and its segment is shaded unlike the opposite one.
        host.cursor(213, 120 - 50);
        GuiGraphicsExtractor frame = client.frame();
        for (String label : List.of("Location", "Danger", "Attack", "Watch", "Defend", "Loot", "Block")) {
            assertNotNull(text(frame, label), label);
        }
        assertEquals(0xFFFFFFFF, text(frame, "Location").color());
        assertEquals(0xFFE1EAF0, text(frame, "Danger").color());
        assertEquals(2, frame.texts.stream().filter(drawn -> drawn.text().equals("Location")).count());
        assertNotEquals(frame.image.getRGB(213, 120 - 45), frame.image.getRGB(213, 120 + 45));
        // The lower segment's pixel has nonzero alpha, so the segments are actually drawn.
        assertNotEquals(0, frame.image.getRGB(213, 120 + 45) >>> 24);
    }

    @Test
    void blockMarkersAreOutlinedOncePerBlock() {
        RemoteClient carol = join("Carol", blue, true);
        // Two players mark the same block, yet one outline is submitted for it, and the game's own
        // outline is cleared while that block is aimed at.
        bob.send(new PingPackets.Block(STONE, new Vec3(0.5, 65.5, 6)));
        carol.player.lookAt(Vec3.atCenterOf(STONE));
        carol.send(new PingPackets.Block(STONE, new Vec3(0.5, 65.5, 6)));
        alice.setPos(0.5, 64, 3.5);
        frameLookingAt(Vec3.atCenterOf(STONE));
        assertEquals(List.of(STONE + " " + 0xE078DFDB), outlines());
        assertNull(client.levelState.blockOutlineRenderState);

        // The first Upsert here is Bob's, so this tracks his marker, and the outline switches to
        // the tracked colour.
        client.sendChat("/pingpingping track " + bob.player.getUUID() + " " + received(PingPackets.Upsert.class).get(0).marker().revision());
        client.frame();
        assertEquals(List.of(STONE + " " + 0xFFFFF6E6), outlines());

        BlockPos other = new BlockPos(2, 65, 6);
        world.setBlock(other, Blocks.STONE);
        frameLookingAt(Vec3.atCenterOf(other));
        // An unmarked aimed block keeps the game's outline until block picking adds the picked
        // block's outline in the pick colour and clears it.
        assertNotNull(client.levelState.blockOutlineRenderState);
        host.mouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_PRESS);
        host.ticks(5);
        host.cursor(213 - 78, 120 - 62);
        host.tick();
        client.frame();
        assertEquals(List.of(STONE + " " + 0xFFFFF6E6, other + " " + 0xFFFFD16B), outlines());
        assertNull(client.levelState.blockOutlineRenderState);
        assertFalse(client.submits.outlines.isEmpty());
    }

    private List<String> outlines() {
        Vec3 camera = client.levelState.cameraRenderState.pos;
        // Outline offsets are relative to the camera, so adding the camera position and rounding
        // gives back the block position for comparison.
        return client.submits.outlines.stream().map(outline -> new BlockPos((int) Math.round(camera.x + outline.offset().x),
                (int) Math.round(camera.y + outline.offset().y), (int) Math.round(camera.z + outline.offset().z)) + " " + outline.color()).toList();
    }
}
