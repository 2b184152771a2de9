/*
 * Checks what starting the mod leaves registered. The common start must register eight
 * client-to-server and five server-to-client payload types, a receiver for each incoming type, and
 * listeners for server start, server stop and end of tick. The client start must bind the ping key
 * to the middle mouse button, answer the pingpingping commands and open the ping wheel while that
 * button is held.
 */
package dev.qualenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class StartTest extends HostTest {
    /**
     * Sets of ids let the checks ignore registration order.
     */
    private static Set<Identifier> ids(CustomPacketPayload.Type<?>... types) {
        return Stream.of(types).map(CustomPacketPayload.Type::id).collect(Collectors.toSet());
    }

    @Test
    void commonStartRegistersPayloadsReceiversAndHooks() {
        Set<Identifier> serverbound = ids(PingPackets.Create.ID, PingPackets.Block.ID, PingPackets.Clear.ID,
                PingPackets.Ack.ID, PingPackets.Going.ID, PingPackets.PinCreate.ID, PingPackets.PinRemove.ID,
                PingPackets.PinRename.ID);
        assertEquals(serverbound, PayloadTypeRegistry.serverboundPlay().ids());
        assertEquals(ids(PingPackets.Upsert.ID, PingPackets.Remove.ID, PingPackets.Confirm.ID, PingPackets.PinUpsert.ID,
                PingPackets.PinRemove.ID), PayloadTypeRegistry.clientboundPlay().ids());
        // The receivers must equal the serverbound set: each incoming type has a handler, and no
        // handler lacks a registered type.
        assertEquals(serverbound, ServerPlayNetworking.receivers());
        assertFalse(ServerLifecycleEvents.SERVER_STARTED.listeners().isEmpty());
        assertFalse(ServerLifecycleEvents.SERVER_STOPPED.listeners().isEmpty());
        assertFalse(ServerTickEvents.END_SERVER_TICK.listeners().isEmpty());
    }

    @Test
    void clientStartRegistersBindingCommandsAndInputHook() {
        assertTrue(KeyMappingHelper.MAPPINGS.stream().anyMatch(mapping -> mapping.name.equals("key.waypoint_ping.ping")
                && mapping.key.equals(InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_MIDDLE))));

        // With no ping or pin present, each command still runs and answers. The two tracking
        // commands report on the overlay and the two naming commands report in chat. The rename
        // with an unknown id gives the same refusal as a plain name.
        client.sendChat("/pingpingping untrack");
        client.sendChat("/pingpingping track " + UUID.randomUUID() + " 3");
        client.sendChat("/pingpingping name Home");
        client.sendChat("/pingpingping rename " + UUID.randomUUID() + " Home");
        assertEquals(java.util.List.of("Stopped tracking", "This ping is no longer available to track"), strings(client.gui.overlays));
        assertEquals(java.util.List.of("Aim at or track a pin you own to name it", "Aim at or track a pin you own to name it"),
                strings(client.gui.chat));

        // The button is pressed and never released; after five ticks of holding, the ping wheel
        // screen is open.
        host.mouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_PRESS);
        host.ticks(5);
        assertInstanceOf(PingWheel.class, client.gui.screen());
    }
}
