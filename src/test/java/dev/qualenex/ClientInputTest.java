/*
 * Drives the client through a simulated host to check the ping input path: holding the middle
 * button opens the wheel, the release direction picks a slot, and dragging past the wheel switches
 * to block picking. Tests count Upsert packets before and after an action to tell whether anything
 * was sent. They also check that wheel and tracking state reset on focus loss, level change and
 * disconnect.
 */
package dev.qualenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;
import standin.RemoteClient;

class ClientInputTest extends HostTest {
    private static final int MIDDLE = GLFW.GLFW_MOUSE_BUTTON_MIDDLE;

    /**
     * Five held ticks are what the tests wait for the wheel; the first test checks that the screen
     * is a PingWheel right after this.
     */
    private void openWheel() {
        host.mouse(MIDDLE, GLFW.GLFW_PRESS);
        host.ticks(5);
    }

    /** Moves the cursor from the wheel's centre toward slot index of count, by radius pixels. */
    private void toward(int index, int count, double radius) {
        // Slot 0 points straight up, since screen y grows downward, and the slots run clockwise
        // 2π/count apart around (213, 120). For index 1 of 7 at radius 50 the angle is about
        // -0.673 rad, so the cursor lands near (252.1, 88.8).
        double angle = -Math.PI / 2 + index * 2 * Math.PI / count;
        host.cursor(213 + radius * Math.cos(angle), 120 + radius * Math.sin(angle));
    }

    /**
     * Counts every Upsert the client has received so far; a test compares it before and after an
     * action to show that nothing was sent.
     */
    private int upserts() {
        return received(PingPackets.Upsert.class).size();
    }

    /**
     * The six ticks let the double-tap window and the server cooldown pass, so the next ping in a
     * loop is not dropped.
     */
    private void releaseToward(int index, int count, double radius) {
        toward(index, count, radius);
        host.mouse(MIDDLE, GLFW.GLFW_RELEASE);
        host.ticks(6);
    }

    @Test
    void holdingOpensWheelAndReleasingSendsTheSlot() {
        int ticks = host.server.getTickCount();
        openWheel();
        assertInstanceOf(PingWheel.class, client.gui.screen());
        assertEquals(ticks + 5, host.server.getTickCount());
        // The open wheel frees the mouse so the cursor can move over it; the mouse is grabbed
        // again once the last wheel closes.
        assertFalse(client.mouseHandler.isMouseGrabbed());
        assertEquals(213.5, client.mouseHandler.getScaledXPos(client.getWindow()));
        // Slots 0 to 5 of seven give the six ping kinds in order; slot 6, the block slot, is
        // tested separately.
        releaseToward(0, 7, 50);
        List<PingKind> kinds = new ArrayList<>(List.of(last(received(PingPackets.Upsert.class)).marker().kind()));
        for (int slot = 1; slot < 6; slot++) {
            openWheel();
            releaseToward(slot, 7, 50);
            kinds.add(last(received(PingPackets.Upsert.class)).marker().kind());
        }
        assertEquals(List.of(PingKind.LOCATION, PingKind.DANGER, PingKind.ATTACK, PingKind.WATCH, PingKind.DEFEND, PingKind.LOOT), kinds);
        assertTrue(client.mouseHandler.isMouseGrabbed());
    }

    @Test
    void wheelCancelsAndAdaptsToTheServer() {
        int before = upserts();
        openWheel();
        // Radius 20 is too close to the centre to select slot 2, so this release sends nothing.
        releaseToward(2, 7, 20);
        openWheel();
        // Losing window focus for one tick closes the wheel, and the later release is then
        // ignored.
        client.windowActive = false;
        host.tick();
        client.windowActive = true;
        assertNull(client.gui.screen());
        host.mouse(MIDDLE, GLFW.GLFW_RELEASE);
        host.ticks(6);
        assertEquals(before, upserts());

        openWheel();
        toward(1, 7, 50);
        client.frame();
        toward(2, 7, 50);
        client.frame();
        // Three slot changes produce two hover sounds; the clock moves 55 ms only before the third
        // change.
        Util.advanceMillis(55);
        toward(3, 7, 50);
        client.frame();
        assertEquals(2, client.getSoundManager().played.stream().filter(sound -> sound.sound.location().getPath().equals("feedback.hover")).count());
        client.disconnect();
        host.tick();
        assertNull(client.gui.screen());

        // This server lacks the Block channel, so the wheel keeps six slots. Slot 6 of 7 lies at
        // about -141.4°, nearest the six-slot wheel's last slot at -150°, so the release sends
        // LOOT.
        Host withoutBlock = new Host(worldFolder.resolve("other"));
        withoutBlock.server.channels.remove(PingPackets.Block.ID.id());
        client.join(withoutBlock.server, "Alice");
        withoutBlock.tick();
        // The helpers act on host, so it must point at the new server before the wheel is used.
        host = withoutBlock;
        openWheel();
        releaseToward(6, 7, 50);
        assertEquals(PingKind.LOOT, last(received(PingPackets.Upsert.class)).marker().kind());
    }

    @Test
    void blockSlotPingsTheBlockAndDraggingPicksOne() {
        alice.lookAt(Vec3.atCenterOf(STONE));
        openWheel();
        // Slot 6 is the block slot: its marker carries entity id -2 and the centre of the aimed
        // block.
        releaseToward(6, 7, 50);
        PingMarker marker = last(received(PingPackets.Upsert.class)).marker();
        assertEquals(List.of(-2, Vec3.atCenterOf(STONE)), List.of(marker.entityId(), marker.position()));
        assertEquals("Alice pinged Block: Stone [Track]", last(client.gui.chat).getString());

        BlockPos other = new BlockPos(3, 65, 6);
        world.setBlock(other, Blocks.STONE);
        openWheel();
        // At radius 100 the cursor leaves the wheel, the screen closes and block picking follows
        // the aim. The block aimed at on release is the one pinged.
        toward(6, 7, 100);
        host.tick();
        assertNull(client.gui.screen());
        alice.lookAt(Vec3.atCenterOf(other));
        host.tick();
        host.mouse(MIDDLE, GLFW.GLFW_RELEASE);
        assertEquals(Vec3.atCenterOf(other), last(received(PingPackets.Upsert.class)).marker().position());

        host.ticks(6);
        openWheel();
        toward(6, 7, 100);
        host.tick();
        alice.lookAt(alice.getEyePosition().add(0, 10, 0));
        host.tick();
        host.mouse(MIDDLE, GLFW.GLFW_RELEASE);
        assertEquals("Aim at a block to ping it", last(client.gui.overlays).getString());

        int before = bob.received(PingPackets.Upsert.class).size();
        world.setBlock(new BlockPos(0, 65, 7), Blocks.STONE);
        bob.player.setPos(0.5, 64, 0.5);
        // The line from Bob to this hit point passes through STONE. Neither this packet nor the
        // one sent from 98.5 blocks away makes an upsert, while the same packet sent from 95.5
        // blocks away does.
        bob.send(new PingPackets.Block(new BlockPos(0, 65, 7), new Vec3(0.5, 65.5, 7)));
        BlockPos east = new BlockPos(40, 65, 0);
        world.setBlock(east, Blocks.STONE);
        bob.player.setPos(-58.5, 64, 0.5);
        // Each attempt waits six ticks first, so the cooldown cannot be why it is dropped.
        host.ticks(6);
        bob.send(new PingPackets.Block(east, new Vec3(40, 65.5, 0.5)));
        assertEquals(before, bob.received(PingPackets.Upsert.class).size());
        bob.player.setPos(-55.5, 64, 0.5);
        host.ticks(6);
        bob.send(new PingPackets.Block(east, new Vec3(40, 65.5, 0.5)));
        assertEquals(Vec3.atCenterOf(east), last(bob.received(PingPackets.Upsert.class)).marker().position());
    }

    @Test
    void escapeCancelsBlockPickingAndIsConsumed() {
        int before = upserts();
        openWheel();
        toward(6, 7, 100);
        host.tick();
        alice.lookAt(Vec3.atCenterOf(STONE));
        host.tick();
        // Escape during block picking cancels the pick and is consumed: the game never sees the
        // key and the release sends nothing.
        host.key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS);
        host.mouse(MIDDLE, GLFW.GLFW_RELEASE);
        assertEquals(List.of(), client.keyboardHandler.gameKeys);
        assertEquals(before, upserts());
    }

    private void track(PingMarker marker) {
        client.sendChat("/pingpingping track " + marker.owner() + " " + marker.revision());
    }

    @Test
    void trackingFollowsAMarkerUntilUntracked() {
        bob.player.lookAt(Vec3.atCenterOf(STONE));
        bob.send(new PingPackets.Create((byte) -1));
        // Clicking [Track] on Bob's chat line starts tracking, and the tracked marker stays on the
        // HUD after Bob clears it.
        client.gui.click(last(client.gui.chat), "[Track]");
        assertEquals("Tracking Stone", last(client.gui.overlays).getString());
        bob.send(PingPackets.Clear.INSTANCE);
        alice.lookAt(Vec3.atCenterOf(STONE));
        host.tick();
        assertTrue(client.frame().texts.stream().anyMatch(text -> text.text().equals("Tracking · Location · Stone")));
        client.sendChat("/pingpingping untrack");
        assertEquals("Stopped tracking", last(client.gui.overlays).getString());
        assertFalse(client.frame().texts.stream().anyMatch(text -> text.text().startsWith("Tracking")));

        bob.player.lookAt(new Vec3(-5, 90, 0));
        PingMarker first = null;
        // Bob makes 65 sky pings six ticks apart; afterwards his newest ping can still be tracked,
        // but the first revision cannot.
        for (int i = 0; i < 65; i++) {
            host.ticks(6);
            bob.send(new PingPackets.Create((byte) -1));
            if (first == null) first = last(received(PingPackets.Upsert.class)).marker();
        }
        track(last(received(PingPackets.Upsert.class)).marker());
        assertEquals("Tracking Location", last(client.gui.overlays).getString());
        track(first);
        assertEquals("This ping is no longer available to track", last(client.gui.overlays).getString());

        // A shift tap on her own marker makes a pin, sent as PinUpsert; tapping the pin then
        // toggles tracking on and off.
        PingMarker own = pingAt(Vec3.atCenterOf(STONE));
        aim(own.position());
        client.shiftDown = true;
        ping();
        client.shiftDown = false;
        aim(last(received(PingPackets.PinUpsert.class)).marker().position());
        ping();
        assertEquals("Tracking Stone", last(client.gui.overlays).getString());
        ping();
        assertEquals("Stopped tracking", last(client.gui.overlays).getString());
    }

    @Test
    void levelChangesAndDisconnectsResetTheClient() {
        bob.player.lookAt(Vec3.atCenterOf(STONE));
        bob.send(new PingPackets.Create((byte) -1));
        PingMarker marker = last(received(PingPackets.Upsert.class)).marker();
        // Holding the button across a level change sends no ping, and markers from the old level
        // are forgotten, so tracking Bob's marker fails.
        host.mouse(MIDDLE, GLFW.GLFW_PRESS);
        alice.changeLevel(host.server.getLevel(Level.NETHER));
        host.tick();
        alice.changeLevel(world);
        host.mouse(MIDDLE, GLFW.GLFW_RELEASE);
        track(marker);
        assertEquals("This ping is no longer available to track", last(client.gui.overlays).getString());
        host.ticks(6);
        assertTrue(received(PingPackets.Upsert.class).stream().noneMatch(upsert -> upsert.marker().owner().equals(alice.getUUID())));

        // A marker for the nether, received while Alice is in the overworld, cannot be tracked
        // either.
        ClientPlayNetworking.receive(client, new PingPackets.Upsert(new PingMarker(bob.player.getUUID(), "Bob", Level.NETHER,
                PingKind.DANGER, Vec3.atCenterOf(STONE), -1, Component.empty(), 300, 7)));
        client.sendChat("/pingpingping track " + bob.player.getUUID() + " 7");
        assertEquals("This ping is no longer available to track", last(client.gui.overlays).getString());

        Host next = new Host(worldFolder.resolve("next"));
        client.join(next.server, "Alice");
        RemoteClient erin = new RemoteClient(next.server, "Erin", true);
        erin.player.setPos(-3.5, 64, 0.5);
        erin.send(new PingPackets.Create((byte) -1));
        next.tick();
        track(last(received(PingPackets.Upsert.class)).marker());
        assertEquals("Tracking Location", last(client.gui.overlays).getString());
        // After a disconnect and rejoin, Erin's marker from before is no longer known to the
        // client.
        client.disconnect();
        next.tick();
        client.join(next.server, "Alice");
        track(last(erin.received(PingPackets.Upsert.class)).marker());
        assertEquals("This ping is no longer available to track", last(client.gui.overlays).getString());
    }

    @Test
    void inputIsLeftToTheGameWhenPingsCannotBeUsed() {
        Screen other = new Screen(Component.empty()) {
        };
        List<Runnable> blocks = List.of(() -> alice.setSpectator(true), () -> client.windowActive = false,
                () -> client.gui.setScreen(other), alice::kill);
        for (Runnable block : blocks) {
            host.mouse(MIDDLE, GLFW.GLFW_PRESS);
            block.run();
            host.tick();
            // While blocked, the press is not consumed, so the game handles it. Once the
            // conditions are undone, five ticks show that the earlier hold never opened the wheel.
            assertFalse(QualeNexClient.mouseInput(client, client.getWindow().handle(), new MouseButtonInfo(MIDDLE), GLFW.GLFW_PRESS));
            alice.setSpectator(false);
            client.windowActive = true;
            if (client.gui.screen() == other) client.gui.setScreen(null);
            host.ticks(5);
            assertNull(client.gui.screen());
            host.mouse(MIDDLE, GLFW.GLFW_RELEASE);
        }
        // A released mouse also leaves the button to the game, and no case sends a ping.
        client.mouseHandler.releaseMouse();
        assertFalse(QualeNexClient.mouseInput(client, client.getWindow().handle(), new MouseButtonInfo(MIDDLE), GLFW.GLFW_PRESS));
        assertEquals(0, received(PingPackets.Upsert.class).size());
    }
}
