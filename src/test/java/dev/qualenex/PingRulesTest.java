/*
 * Checks the server's ping rules through the packets seen by the client and by remote players. It
 * covers the kind and target an aimed ping gets, how double taps and the cooldown filter pings,
 * and when markers are removed, replaced or expire. It also covers how tapping an existing marker
 * clears it, acknowledges it or answers it. pingAt and ping wait six ticks after each tap, so
 * consecutive pings in a test are not dropped by the cooldown.
 */
package dev.qualenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.RemoteClient;

class PingRulesTest extends HostTest {

    /**
     * Halfway up the entity's box, so a ray aimed here hits the entity itself.
     */
    private static Vec3 top(Entity entity) {
        return entity.position().add(0, entity.getBbHeight() / 2, 0);
    }

    private void bobPings(PingKind kind) {
        // A null kind sends -1, and the server then picks the kind from what is aimed at;
        // otherwise the kind's ordinal is sent.
        bob.send(new PingPackets.Create((byte) (kind == null ? -1 : kind.ordinal())));
    }

    @Test
    void entityTargetsByAim() {
        Zombie zombie = world.addFreshEntity(new Zombie(world));
        // The zombie stands between Alice and STONE, so aiming at the stone hits the zombie. The
        // result is a Danger marker lasting 240 ticks, placed 0.35 above its head.
        zombie.setPos(0.5, 64, 4.5);
        PingMarker danger = pingAt(Vec3.atCenterOf(STONE));
        assertEquals(List.of(PingKind.DANGER, "Zombie", zombie.getId(), 240), List.of(danger.kind(), danger.target().getString(), danger.entityId(), danger.lifetimeTicks()));
        assertEquals(zombie.position().add(0, zombie.getBbHeight() + 0.35, 0), danger.position());

        RemoteClient carol = join("Carol", red, true);
        carol.player.setPos(5.5, 64, 0.5);
        bob.player.setPos(-4.5, 64, 0.5);
        ItemEntity diamond = world.addFreshEntity(new ItemEntity(world, new ItemStack(new Item("diamond", "Diamond"), 1)));
        diamond.setPos(0.5, 64, -4.5);
        MinecartChest minecart = world.addFreshEntity(new MinecartChest(world));
        minecart.setPos(4.5, 64, 4.5);
        Entity pig = world.addFreshEntity(new Entity(EntityType.PIG, world));
        pig.setPos(-4.5, 64, -4.5);
        // An enemy player gives Danger, a teammate or a pig gives Location, and an item or a chest
        // minecart gives Loot named after it. The last one, a Loot marker, lasts 400 ticks.
        assertEquals(List.of("DANGER Carol", "LOCATION Bob", "LOOT Diamond", "LOCATION Pig", "LOOT Minecart with Chest"),
                List.of(carol.player, bob.player, diamond, pig, minecart).stream()
                        .map(entity -> pingAt(top(entity)))
                        .map(marker -> marker.kind() + " " + marker.target().getString()).toList());
        assertEquals(400, last(received(PingPackets.Upsert.class)).marker().lifetimeTicks());
    }

    @Test
    void blockTargetsByAim() {
        world.setBlock(new BlockPos(4, 64, 0), Blocks.CHEST);
        world.setBlock(new BlockPos(-4, 64, 0), Blocks.ENDER_CHEST);
        // The grass at (0, 64, -3) is passed through, so the ray aimed at it hits the stone
        // behind.
        world.setBlock(new BlockPos(0, 64, -3), Blocks.SHORT_GRASS);
        world.setBlock(new BlockPos(0, 64, -4), Blocks.STONE);
        assertEquals(List.of("LOOT Chest", "LOOT Ender Chest", "LOCATION Stone"), List.of(
                        new Vec3(4.5, 64.4, 0.5), new Vec3(-3.5, 64.4, 0.5), new Vec3(0.5, 64.4, -2.5)).stream()
                .map(this::pingAt).map(marker -> marker.kind() + " " + marker.target().getString()).toList());

        // Aiming at the sky places the marker 32 blocks along the aim with an empty target. The
        // chat line shows coordinates: eye height 65.62 plus 32 is 97.62, shown as Y 97.
        PingMarker sky = pingAt(alice.getEyePosition().add(0, 10, 0));
        assertEquals(alice.getEyePosition().add(0, 32, 0).y, sky.position().y, 1e-6);
        assertEquals("", sky.target().getString());
        assertEquals("Alice pinged Location: X 0, Y 97, Z 0 [Track]", bob.chat.get(bob.chat.size() - 1).getString());

        alice.setPos(60.5, 64, 0.5);
        PingMarker edge = pingAt(new Vec3(100, 65.62, 0.5));
        // From x 60.5 the ray stops just short of x 64, where the unloaded chunk begins.
        assertTrue(edge.position().x > 63.99 && edge.position().x < 64, "stops before the unloaded chunk at x 64: " + edge.position());
    }

    @Test
    void doubleTapSendsDangerAndCooldownDropsPings() {
        alice.lookAt(Vec3.atCenterOf(STONE));
        host.tick();
        // Two quick taps make a Location ping and then a Danger ping; after six server ticks
        // alone, a single tap gives Location again.
        host.tap();
        host.tap();
        assertEquals(List.of(PingKind.LOCATION, PingKind.DANGER), received(PingPackets.Upsert.class).stream().map(upsert -> upsert.marker().kind()).toList());
        for (int i = 0; i < 6; i++) host.server.tick();
        host.tap();
        assertEquals(PingKind.LOCATION, last(received(PingPackets.Upsert.class)).marker().kind());

        host.ticks(6);
        int before = bob.received(PingPackets.Upsert.class).size();
        // Four packets sent with no wait give two upserts, the first automatic ping and the first
        // Danger ping; the repeats are dropped.
        bobPings(null);
        bobPings(null);
        bobPings(PingKind.DANGER);
        bobPings(PingKind.DANGER);
        assertEquals(List.of(PingKind.LOCATION, PingKind.DANGER), bob.received(PingPackets.Upsert.class).subList(before, before + 2)
                .stream().map(upsert -> upsert.marker().kind()).toList());
        assertEquals(before + 2, bob.received(PingPackets.Upsert.class).size());

        host.ticks(6);
        // After Bob's Block packet at z 90 sends no upsert, an automatic ping is still dropped,
        // but a Danger ping goes through.
        bob.send(new PingPackets.Block(new BlockPos(0, 64, 90), new Vec3(0.5, 64.5, 90.5)));
        bobPings(null);
        assertEquals(before + 2, bob.received(PingPackets.Upsert.class).size());
        bobPings(PingKind.DANGER);
        assertEquals(before + 3, bob.received(PingPackets.Upsert.class).size());
    }

    @Test
    void pingsEndAndFollowRecipients() {
        Zombie zombie = world.addFreshEntity(new Zombie(world));
        zombie.setPos(-4.5, 64, 4.5);
        bob.player.lookAt(top(zombie));
        List<Runnable> endings = List.of(
                zombie::kill,
                () -> host.server.getScoreboard().addPlayerToTeam("Bob", red),
                () -> bob.player.changeLevel(host.server.getLevel(Level.NETHER)),
                () -> bob.player.kill());
        // Each round restores Bob to team blue in the overworld, waits out the cooldown, pings
        // toward the zombie, then applies one ending. Each ending must send Alice exactly one
        // Remove.
        for (Runnable ending : endings) {
            host.ticks(6);
            host.server.getScoreboard().addPlayerToTeam("Bob", blue);
            if (bob.player.level() != world) bob.player.changeLevel(world);
            bobPings(null);
            host.tick();
            int removes = received(PingPackets.Remove.class).size();
            ending.run();
            host.tick();
            assertEquals(removes + 1, received(PingPackets.Remove.class).size());
        }

        RemoteClient dave = join("Dave", blue, true);
        Zombie unloaded = world.addFreshEntity(new Zombie(world));
        unloaded.setPos(-8.5, 64, 8.5);
        dave.player.lookAt(top(unloaded));
        dave.send(new PingPackets.Create((byte) -1));
        // A target unloaded with its chunk does not end the marker; its owner leaving the server
        // does.
        unloaded.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        host.tick();
        assertEquals(List.of(), dave.received(PingPackets.Remove.class));
        host.server.getPlayerList().remove(dave.player);
        host.tick();
        assertTrue(received(PingPackets.Remove.class).contains(new PingPackets.Remove(dave.player.getUUID())));
    }

    @Test
    void upkeepExpiresReplacesAndFollowsRecipients() {
        RemoteClient vic = join("Vic", blue, false);
        // Pinging again replaces the marker with a new revision and sends no Remove.
        PingMarker first = pingAt(Vec3.atCenterOf(STONE));
        PingMarker second = pingAt(Vec3.atCenterOf(STONE));
        assertNotEquals(first.revision(), second.revision());
        assertEquals(List.of(), bob.received(PingPackets.Remove.class));
        // pingAt ends six ticks after the tap, so subtracting six gives the tick of the second
        // ping.
        int created = host.server.getTickCount() - 6;

        host.ticks(100);
        RemoteClient erin = join("Erin", blue, true);
        host.tick();
        // A late joiner gets the marker with only its remaining lifetime, counted from a 300-tick
        // lifetime.
        assertEquals(created + 300 - host.server.getTickCount(), erin.received(PingPackets.Upsert.class).get(0).marker().lifetimeTicks());
        // Changing team or level removes the marker for that player alone.
        host.server.getScoreboard().addPlayerToTeam("Bob", red);
        erin.player.changeLevel(host.server.getLevel(Level.NETHER));
        host.tick();
        assertEquals(1, bob.received(PingPackets.Remove.class).size());
        assertEquals(1, erin.received(PingPackets.Remove.class).size());

        // Running to the end of the 300 ticks expires the marker, and Alice's only Remove is for
        // her own.
        host.ticks(created + 300 - host.server.getTickCount());
        assertEquals(List.of(new PingPackets.Remove(alice.getUUID())), received(PingPackets.Remove.class));
        // Vic joined without the mod and receives neither payloads nor chat.
        assertEquals(List.of(), vic.payloads);
        assertEquals(List.of(), vic.chat);
    }

    @Test
    void tapOnOwnMarkerClearsIt() {
        PingMarker marker = pingAt(Vec3.atCenterOf(STONE));
        // Tapping your own marker removes it, for Bob as well as for Alice.
        aim(marker.position());
        ping();
        assertEquals(List.of(new PingPackets.Remove(alice.getUUID())), bob.received(PingPackets.Remove.class));
        assertEquals(List.of(new PingPackets.Remove(alice.getUUID())), received(PingPackets.Remove.class));
    }

    @Test
    void tapOnTeammateMarkerAcknowledgesItOnce() {
        bob.player.lookAt(Vec3.atCenterOf(STONE));
        bobPings(null);
        PingMarker marker = last(bob.received(PingPackets.Upsert.class)).marker();
        aim(marker.position());
        // Tapping a teammate's marker confirms it to both the owner and the tapper, with an
        // overlay and the reply sound. A second tap and Bob's own Ack add no further Confirm.
        ping();
        PingPackets.Confirm confirm = new PingPackets.Confirm(bob.player.getUUID(), alice.getUUID(), "Alice");
        assertEquals(List.of(confirm), bob.received(PingPackets.Confirm.class));
        assertEquals(List.of(confirm), received(PingPackets.Confirm.class));
        assertEquals(List.of("Ping acknowledged"), strings(client.gui.overlays));
        assertTrue(client.getSoundManager().played.stream().anyMatch(sound -> sound.sound.location().getPath().equals("feedback.reply")));
        ping();
        bob.send(new PingPackets.Ack(new PingPackets.MarkerReference(bob.player.getUUID(), marker.revision())));
        assertEquals(1, bob.received(PingPackets.Confirm.class).size());

        bob.send(PingPackets.Clear.INSTANCE);
        PingMarker own = pingAt(Vec3.atCenterOf(STONE));
        // An Ack naming an older revision is ignored; the current revision tells Alice that her
        // ping was confirmed.
        bob.send(new PingPackets.Ack(new PingPackets.MarkerReference(alice.getUUID(), own.revision() - 1)));
        assertEquals(1, bob.received(PingPackets.Confirm.class).size());
        bob.send(new PingPackets.Ack(new PingPackets.MarkerReference(alice.getUUID(), own.revision())));
        assertEquals("Bob confirmed your ping", client.gui.overlays.get(client.gui.overlays.size() - 1).getString());
    }

    @Test
    void shiftTapOnTeammateMarkerSaysOnMyWayOnce() {
        bob.player.lookAt(Vec3.atCenterOf(STONE));
        bobPings(null);
        aim(last(bob.received(PingPackets.Upsert.class)).marker().position());
        // Shift turns the tap into an On my way reply, which is sent only once despite two taps.
        client.shiftDown = true;
        ping();
        ping();
        assertEquals(List.of("On my way sent"), strings(client.gui.overlays));
        assertEquals(List.of("Alice is on the way to Stone [Track]"), strings(bob.chat).subList(1, bob.chat.size()));
        assertEquals(1, client.getSoundManager().played.stream().filter(sound -> sound.sound.location().getPath().equals("feedback.reply")).count());
    }
}
