package dev.qualenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.RemoteClient;

class PinsTest extends HostTest {

    /** Alice pings the stone and Shift + taps her marker. */
    private PingPackets.PinUpsert pinStone() {
        aim(pingAt(Vec3.atCenterOf(STONE)).position());
        client.shiftDown = true;
        ping();
        client.shiftDown = false;
        return last(received(PingPackets.PinUpsert.class));
    }

    private int bobPinsHisPing() {
        host.ticks(6);
        bob.send(new PingPackets.Create((byte) -1));
        int revision = last(bob.received(PingPackets.Upsert.class)).marker().revision();
        bob.send(new PingPackets.PinCreate(revision));
        return revision;
    }

    @Test
    void shiftTapOnOwnPingPinsIt() {
        PingPackets.PinUpsert pin = pinStone();
        assertEquals(alice.getUUID(), pin.owner());
        assertEquals(List.of(pin), bob.received(PingPackets.PinUpsert.class));
        assertEquals(new Vec3(0.5, pin.marker().position().y, 5.92), pin.marker().position());
        assertTrue(bob.received(PingPackets.Remove.class).contains(new PingPackets.Remove(alice.getUUID())));
        assertEquals("Pinned Stone [Track] [Name]", last(client.gui.chat).getString());
        client.gui.click(last(client.gui.chat), "[Name]");
        assertEquals("/pingpingping rename " + pin.marker().owner() + " ", client.gui.chatInput);
    }

    @Test
    void pinFollowsEntityAndKeepsTheLimit() {
        Zombie zombie = world.addFreshEntity(new Zombie(world));
        zombie.setPos(-6.5, 64, 4.5);
        bob.player.lookAt(zombie.getEyePosition());
        bob.send(new PingPackets.Create((byte) -1));
        zombie.setPos(-6.5, 64, 5.5);
        bob.send(new PingPackets.PinCreate(last(bob.received(PingPackets.Upsert.class)).marker().revision()));
        assertEquals(zombie.position().add(0, zombie.getBbHeight() + 0.35, 0), last(bob.received(PingPackets.PinUpsert.class)).marker().position());

        bob.player.lookAt(new Vec3(-20, 64, 0.5));
        bobPinsHisPing();
        int revision = bobPinsHisPing();
        bob.send(new PingPackets.PinCreate(revision - 1));
        assertEquals(3, bob.received(PingPackets.PinUpsert.class).size());
        bobPinsHisPing();
        assertEquals(3, bob.received(PingPackets.PinUpsert.class).size());
        assertEquals("You can keep up to 3 pins", last(bob.overlays).getString());

        bob.send(new PingPackets.PinRemove(last(bob.received(PingPackets.PinUpsert.class)).marker().owner()));
        host.ticks(6);
        bob.send(new PingPackets.Create((byte) -1));
        host.ticks(300);
        bob.send(new PingPackets.PinCreate(last(bob.received(PingPackets.Upsert.class)).marker().revision()));
        assertEquals(3, bob.received(PingPackets.PinUpsert.class).size());
    }

    @Test
    void shiftTapOnOwnPinUnpinsIt() {
        UUID pinId = pinStone().marker().owner();
        bob.send(new PingPackets.PinRemove(pinId));
        assertNotNull(PinnedPings.get(host.server).get(pinId));

        aim(last(received(PingPackets.PinUpsert.class)).marker().position());
        client.shiftDown = true;
        ping();
        assertNull(PinnedPings.get(host.server).get(pinId));
        assertEquals(List.of(new PingPackets.PinRemove(pinId)), bob.received(PingPackets.PinRemove.class));
        assertEquals(List.of(new PingPackets.PinRemove(pinId)), received(PingPackets.PinRemove.class));
        assertEquals("Pin removed", last(client.gui.overlays).getString());
    }

    @Test
    void namingCleansTheNameAndRefusesBadRequests() {
        PingPackets.PinUpsert pin = pinStone();
        aim(pin.marker().position());
        client.sendChat("/pingpingping name   Home \u200B  Base\u00A7 ");
        assertEquals("Home Base", last(bob.received(PingPackets.PinUpsert.class)).marker().target().getString());
        assertEquals("Pin name updated", last(client.gui.overlays).getString());
        client.gui.click(client.gui.chat.get(client.gui.chat.size() - 1), "[Name]");
        client.sendChat(client.gui.chatInput + "Camp");
        assertEquals("Camp", last(received(PingPackets.PinUpsert.class)).marker().target().getString());

        client.sendChat("/pingpingping name    ");
        client.sendChat("/pingpingping name " + "x".repeat(33));
        client.sendChat("/pingpingping name a\u0007b");
        bobPinsHisPing();
        aim(last(received(PingPackets.PinUpsert.class)).marker().position());
        client.sendChat("/pingpingping name Mine");
        alice.lookAt(new Vec3(20, 90, 0));
        host.tick();
        client.frame();
        client.sendChat("/pingpingping name Nothing");
        assertEquals(List.of("Use a name with 1 to 32 characters", "Use a name with 1 to 32 characters", "Use a name with 1 to 32 characters",
                "Aim at or track a pin you own to name it", "Aim at or track a pin you own to name it"),
                strings(client.gui.chat).stream().filter(line -> line.startsWith("Use") || line.startsWith("Aim")).toList());
        assertEquals(4, bob.received(PingPackets.PinUpsert.class).size());

        Host withoutMod = new Host(worldFolder.resolve("other"));
        withoutMod.server.channels.remove(PingPackets.PinRename.ID.id());
        client.join(withoutMod.server, "Alice");
        client.sendChat("/pingpingping name Home");
        assertEquals(List.of("This server does not support pinned pings"), strings(client.gui.chat));
    }

    @Test
    void pinsAreSeenByOwnerAndTeamAndRepliedToOnce() {
        RemoteClient carol = join("Carol", red, true);
        UUID pinId = pinStone().marker().owner();
        int source = last(received(PingPackets.PinUpsert.class)).marker().revision();
        assertEquals(List.of(), carol.received(PingPackets.PinUpsert.class));

        PingPackets.MarkerReference reference = new PingPackets.MarkerReference(pinId, source);
        bob.send(new PingPackets.Ack(reference));
        bob.send(new PingPackets.Ack(reference));
        bob.send(new PingPackets.Going(reference));
        bob.send(new PingPackets.Going(reference));
        carol.send(new PingPackets.Ack(reference));
        assertEquals(List.of(new PingPackets.Confirm(pinId, bob.player.getUUID(), "Bob")), received(PingPackets.Confirm.class));
        assertEquals("Bob confirmed your ping", last(client.gui.overlays).getString());
        assertEquals(1, strings(client.gui.chat).stream().filter(line -> line.equals("Bob is on the way to Stone [Track]")).count());

        alice.changeLevel(host.server.getLevel(Level.NETHER));
        host.ticks(10);
        assertEquals(List.of(new PingPackets.PinRemove(pinId)), received(PingPackets.PinRemove.class));
        alice.changeLevel(world);
        host.ticks(10);
        assertEquals(2, received(PingPackets.PinUpsert.class).size());

        client.disconnect();
        host.ticks(10);
        assertEquals(List.of(), bob.received(PingPackets.PinRemove.class));
        host.server.getScoreboard().addPlayerToTeam("Alice", red);
        host.ticks(10);
        assertEquals(List.of(new PingPackets.PinRemove(pinId)), bob.received(PingPackets.PinRemove.class));
        host.server.getScoreboard().addPlayerToTeam("Alice", blue);
        RemoteClient bobAgain = new RemoteClient(host.server, "Bob", true);
        host.ticks(10);
        assertEquals(pinId, bobAgain.received(PingPackets.PinUpsert.class).get(0).marker().owner());
        host.server.getScoreboard().addPlayerToTeam("Bob", red);
        host.ticks(10);
        assertEquals(List.of(new PingPackets.PinRemove(pinId)), bobAgain.received(PingPackets.PinRemove.class));
    }

    private static CompoundTag pin(UUID id, UUID owner, String ownerName, String kind, String target) {
        CompoundTag tag = new CompoundTag();
        if (id != null) tag.store("id", UUIDUtil.CODEC, id);
        if (owner != null) tag.store("owner", UUIDUtil.CODEC, owner);
        tag.putString("owner_name", ownerName);
        tag.putString("dimension", "minecraft:overworld");
        tag.putString("kind", kind);
        tag.putDouble("x", 0.5);
        tag.putDouble("y", 65.5);
        tag.putDouble("z", 5.92);
        tag.putString("target", target);
        tag.putString("team", "blue");
        return tag;
    }

    private static void write(Path file, CompoundTag... pins) throws IOException {
        ListTag list = new ListTag();
        for (CompoundTag pin : pins) list.add(pin);
        CompoundTag data = new CompoundTag();
        data.put("pins", list);
        CompoundTag root = new CompoundTag();
        root.put("data", data);
        NbtIo.writeCompressed(root, file);
    }

    @Test
    void pinsAreKeptWithTheWorld() {
        UUID pinId = pinStone().marker().owner();
        host.server.stop();
        Host again = new Host(worldFolder);
        client.join(again.server, "Alice");
        again.ticks(10);
        assertEquals(pinId, last(received(PingPackets.PinUpsert.class)).marker().owner());
        assertEquals("Stone", last(received(PingPackets.PinUpsert.class)).marker().target().getString());
    }

    @Test
    void loadingKeepsThreePerOwnerAndSkipsMalformedEntries() throws IOException {
        Path folder = worldFolder.resolve("saved");
        UUID owner = UUID.randomUUID();
        List<UUID> ids = List.of(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID());
        CompoundTag noTeam = pin(ids.get(4), owner, "Owner", "LOCATION", "\"Stone\"");
        noTeam.put("team", new ListTag());
        CompoundTag notFinite = pin(UUID.randomUUID(), owner, "Owner", "LOCATION", "\"Stone\"");
        notFinite.putDouble("x", Double.POSITIVE_INFINITY);
        write(Files.createDirectories(folder.resolve("data/waypoint_ping")).resolve("pins.dat"),
                pin(null, owner, "Owner", "LOCATION", "\"Stone\""),
                pin(UUID.randomUUID(), null, "Owner", "LOCATION", "\"Stone\""),
                noTeam,
                notFinite,
                pin(UUID.randomUUID(), owner, "", "LOCATION", "\"Stone\""),
                pin(UUID.randomUUID(), owner, "x".repeat(17), "LOCATION", "\"Stone\""),
                pin(UUID.randomUUID(), owner, "Owner", "NOWHERE", "\"Stone\""),
                pin(UUID.randomUUID(), owner, "Owner", "LOCATION", "{\"text\":"),
                pin(ids.get(0), owner, "Owner", "LOCATION", "{\"text\":\"Stone\"}"),
                pin(ids.get(1), owner, "Owner", "LOOT", "\"Chest\""),
                pin(ids.get(2), owner, "Owner", "DANGER", "\"Zombie\""),
                pin(ids.get(3), owner, "Owner", "LOCATION", "\"Stone\""));
        PinnedPings loaded = PinnedPings.get(new Host(folder).server);
        assertEquals(List.of(true, true, true, false, false), ids.stream().map(id -> loaded.get(id) != null).toList());
        assertEquals(PingKind.DANGER, loaded.get(ids.get(2)).kind());
    }

    @Test
    void oldSaveFileIsMigrated() throws IOException {
        Path folder = worldFolder.resolve("old");
        UUID id = UUID.randomUUID();
        write(Files.createDirectories(folder.resolve("data")).resolve("waypoint_ping_pins.dat"),
                pin(id, UUID.randomUUID(), "Owner", "LOOT", "\"Chest\""));
        Host old = new Host(folder);
        assertEquals("Chest", PinnedPings.get(old.server).get(id).target().getString());
        old.server.stop();
        assertTrue(Files.isRegularFile(folder.resolve("data/waypoint_ping/pins.dat")));
        Files.delete(folder.resolve("data/waypoint_ping_pins.dat"));
        assertEquals(PingKind.LOOT, PinnedPings.get(new Host(folder).server).get(id).kind());

        Path broken = worldFolder.resolve("broken");
        Files.write(Files.createDirectories(broken.resolve("data")).resolve("waypoint_ping_pins.dat"), new byte[] {1, 2, 3});
        assertEquals(List.of(), List.copyOf(PinnedPings.get(new Host(broken).server).visibleTo(alice)));
    }
}
