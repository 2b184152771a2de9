/*
 * Keeps each player's single live ping marker on a Minecraft server, shares it with teammates in
 * the same dimension, and lets players save it as a pinned marker, reply to it, rename pins or
 * remove them. Network receivers find the per-server state and call create, pin, rename, unpin,
 * reply or clear. The end-of-tick hook expires markers, refreshes who receives each marker, and
 * periodically resends the pin list. All maps are changed only from those receivers and the tick
 * hook. Each marker carries a revision number, and replies or pin requests must quote it to act on
 * that exact marker.
 */
package dev.qualenex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

final class PingServer {
    /**
     * Minimum gap in server ticks between two creates by the same player.
     */
    private static final int CREATE_COOLDOWN = 6;
    /**
     * Pin lists are resent on ticks whose count is a multiple of this value, so changes in pin
     * visibility reach clients within this many ticks.
     */
    private static final int PIN_SCOPE_INTERVAL = 10;
    /**
     * Cached enum array, so a mode number from the client can be turned into a kind by index.
     */
    private static final PingKind[] KINDS = PingKind.values();
    /**
     * One state object per running server instance, reached from network threads and server
     * events, hence the concurrent map.
     */
    private static final Map<MinecraftServer, PingServer> SERVERS = new ConcurrentHashMap<>();

    private final MinecraftServer server;
    /**
     * Keyed by owner UUID, so a player has at most one live marker and a new ping replaces the old
     * one.
     */
    private final Map<UUID, ActivePing> markers = new HashMap<>();
    private final Map<UUID, RecentCreate> recentCreates = new HashMap<>();
    /**
     * Keyed by the ServerPlayer object rather than the UUID, so a player whose object is replaced
     * starts with an empty record and receives every visible pin again.
     */
    private final Map<ServerPlayer, Map<UUID, PinnedPing>> sentPins = new HashMap<>();
    /**
     * Replies recorded per pin id, so each player can confirm and announce "on the way" only once
     * per pin.
     */
    private final Map<UUID, Replies> pinReplies = new HashMap<>();
    private final PinnedPings pins;
    /**
     * Starts at a random value and is pre-incremented for each marker, so stale replies quoting an
     * older revision are ignored.
     */
    private int nextRevision = ThreadLocalRandom.current().nextInt();

    private PingServer(MinecraftServer server) {
        this.server = server;
        this.pins = PinnedPings.get(server);
    }

    static void register() {
        // Mode -1 means "let the target decide the kind"; any other value must be a kind ordinal
        // below BLOCK, because block pings arrive only through the Block packet.
        ServerPlayNetworking.registerGlobalReceiver(PingPackets.Create.ID, (payload, context) -> {
            int mode = payload.mode();
            if (mode < -1 || mode >= PingKind.BLOCK.ordinal()) {
                return;
            }
            PingKind requested = mode == -1 ? null : KINDS[mode];
            // Only creation builds the state on demand; the other receivers ignore packets when no
            // state exists yet.
            SERVERS.computeIfAbsent(context.server(), PingServer::new)
                    .create(context.player(), requested, null);
        });
        ServerPlayNetworking.registerGlobalReceiver(PingPackets.Block.ID, (payload, context) -> {
            Vec3 point = payload.point();
            // NaN or infinite coordinates from the client are dropped before they reach block
            // resolution or a marker.
            if (!Double.isFinite(point.x()) || !Double.isFinite(point.y()) || !Double.isFinite(point.z())) {
                return;
            }
            BlockSelection block = new BlockSelection(payload.position(), point);
            SERVERS.computeIfAbsent(context.server(), PingServer::new)
                    .create(context.player(), null, block);
        });
        ServerPlayNetworking.registerGlobalReceiver(PingPackets.Clear.ID, (payload, context) -> {
            PingServer state = SERVERS.get(context.server());
            if (state != null && state.isOnline(context.player())) {
                state.clear(context.player().getUUID());
            }
        });
        ServerPlayNetworking.registerGlobalReceiver(PingPackets.Ack.ID, (payload, context) ->
                handleReply(context, payload.marker(), false));
        ServerPlayNetworking.registerGlobalReceiver(PingPackets.Going.ID, (payload, context) ->
                handleReply(context, payload.marker(), true));
        ServerPlayNetworking.registerGlobalReceiver(PingPackets.PinCreate.ID, (payload, context) -> {
            PingServer state = SERVERS.get(context.server());
            if (state != null) {
                state.pin(context.player(), payload.revision());
            }
        });
        ServerPlayNetworking.registerGlobalReceiver(PingPackets.PinRemove.ID, (payload, context) -> {
            PingServer state = SERVERS.get(context.server());
            if (state != null) {
                state.unpin(context.player(), payload.pinId());
            }
        });
        ServerPlayNetworking.registerGlobalReceiver(PingPackets.PinRename.ID, (payload, context) -> {
            PingServer state = SERVERS.get(context.server());
            if (state != null) {
                state.rename(context.player(), payload.pinId(), payload.label());
            }
        });
        // Replaces any state built on demand before startup with a fresh one.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> SERVERS.put(server, new PingServer(server)));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            PingServer state = SERVERS.get(server);
            if (state != null) {
                state.tick();
            }
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(SERVERS::remove);
    }

    private static void handleReply(ServerPlayNetworking.Context context, PingPackets.MarkerReference marker,
            boolean going) {
        PingServer state = SERVERS.get(context.server());
        if (state != null) {
            state.reply(context.player(), marker.id(), marker.revision(), going);
        }
    }

    private void create(ServerPlayer player, PingKind requested, BlockSelection block) {
        if (!canInteract(player)) {
            return;
        }

        UUID owner = player.getUUID();
        int now = server.getTickCount();
        RecentCreate last = recentCreates.get(owner);
        // A DANGER request may bypass the cooldown once: after a normal ping at tick 100, a DANGER
        // ping at tick 103 passes, but a second DANGER at tick 104 is rejected because the last
        // create is now marked as danger.
        boolean dangerReplacement = requested == PingKind.DANGER;
        if (last != null
                && now - last.tick() < CREATE_COOLDOWN
                && (!dangerReplacement || last.danger())) {
            return;
        }

        PingTarget target = block == null
                ? PingTarget.resolve(player)
                : PingTarget.resolveBlock(player, block.position(), block.point());
        if (target == null) {
            // A failed target lookup still starts the cooldown, so repeated misses cannot be sent
            // every tick.
            recentCreates.put(owner, new RecentCreate(now, false));
            return;
        }

        PingKind kind = requested == null ? target.kind() : requested;
        // Lifetimes are in server ticks and depend on the final kind, which includes a kind
        // inferred from the target.
        int lifetime = switch (kind) {
            case DANGER -> 240;
            case LOOT -> 400;
            default -> 300;
        };
        PingMarker marker = new PingMarker(
                owner,
                player.getGameProfile().name(),
                player.level().dimension(),
                kind,
                target.position(),
                target.markerEntityId(),
                target.label(),
                lifetime,
                ++nextRevision
        );
        ActivePing ping = new ActivePing(marker, player, target.entity(), now + lifetime);
        ActivePing previous = markers.put(owner, ping);
        recentCreates.put(owner, new RecentCreate(now, kind == PingKind.DANGER));
        // The new ping has no recipients yet, so every eligible viewer gets a fresh Upsert, and
        // viewers of the replaced ping who are no longer eligible get a Remove.
        updateRecipients(ping, previous == null ? Set.of() : previous.recipients, now);
        announce(ping);
    }

    private void announce(ActivePing ping) {
        PingMarker marker = ping.marker;
        Component kind = marker.isBlock()
                ? Component.translatableWithFallback("ping.waypoint_ping.block", "Block")
                : marker.kind().label();
        MutableComponent message = Component.translatableWithFallback(
                "ping.waypoint_ping.chat.announcement",
                "%s pinged %s: %s",
                marker.ownerName(),
                kind,
                targetName(marker)
        );
        // Only players that just became recipients are told; the owner counts too when they pass
        // the same team and dimension checks.
        for (UUID recipient : ping.recipients) {
            ServerPlayer viewer = server.getPlayerList().getPlayer(recipient);
            if (viewer != null) {
                boolean tracking = ServerPlayNetworking.canSend(viewer, PingPackets.PinUpsert.ID);
                viewer.sendSystemMessage(
                        tracking ? trackLink(message.copy(), marker) : message,
                        false
                );
            }
        }
    }

    private static Component targetName(PingMarker marker) {
        Component target = marker.target();
        // A target with empty text falls back to block coordinates, floored from the marker
        // position.
        if (!target.getString().isEmpty()) {
            return target;
        }
        BlockPos position = BlockPos.containing(marker.position());
        return Component.translatableWithFallback(
                "ping.waypoint_ping.chat.coordinates",
                "X %s, Y %s, Z %s",
                position.getX(),
                position.getY(),
                position.getZ()
        );
    }

    private static MutableComponent trackLink(MutableComponent message, PingMarker marker) {
        // The command names the marker by owner UUID and revision, the same pair the marker is
        // keyed and checked by.
        String command = "/pingpingping track " + marker.owner() + " " + marker.revision();
        Component link = Component.translatableWithFallback("ping.waypoint_ping.track.link", "[Track]");
        // The click and hover styles are set on the whole message, not only on the appended link
        // text.
        return message
                .append(" ")
                .append(link.copy().withStyle(ChatFormatting.AQUA))
                .withStyle(style -> style
                        .withClickEvent(new ClickEvent.RunCommand(command))
                        .withHoverEvent(new HoverEvent.ShowText(Component.translatableWithFallback(
                                "ping.waypoint_ping.track.hover",
                                "Follow this marker"
                        ))));
    }

    private void pin(ServerPlayer player, int revision) {
        UUID owner = player.getUUID();
        ActivePing active = markers.get(owner);
        // Only the caller's own current marker can be pinned, and only if the quoted revision
        // matches and the marker still passes every liveness check.
        if (active == null
                || active.marker.revision() != revision
                || !isActive(active, server.getTickCount())) {
            return;
        }
        // For a living tracked entity, the pin goes just above its bounding box at its current
        // location; otherwise it keeps the marker's stored position.
        Vec3 point = active.target != null && !active.target.isRemoved()
                ? active.target.position()
                        .add(0.0, active.target.getBbHeight() + 0.35, 0.0)
                : active.marker.position();
        PinnedPing saved = pins.pin(player, active.marker, point);
        // A null result from the store is reported to the player as reaching the per-player pin
        // limit.
        if (saved == null) {
            player.sendSystemMessage(Component.translatableWithFallback(
                    "ping.waypoint_ping.pin.limit",
                    "You can keep up to %s pins",
                    PinnedPings.MAX_PER_PLAYER
            ), true);
            return;
        }
        syncPins();
        // Once saved as a pin, the live marker is removed from every client.
        clear(owner);
        Component name = Component.translatableWithFallback("ping.waypoint_ping.pin.name.link", "[Name]")
                .withStyle(ChatFormatting.AQUA)
                .withStyle(style -> style.withClickEvent(new ClickEvent.SuggestCommand(
                        "/pingpingping rename " + saved.id() + " "
                )));
        player.sendSystemMessage(trackLink(Component.translatableWithFallback(
                        "ping.waypoint_ping.pin.saved",
                        "Pinned %s",
                        targetName(saved.view())
                ), saved.view())
                .append(" ")
                .append(name), false);
    }

    private void rename(ServerPlayer player, UUID pinId, String label) {
        PinnedPing pin = pins.get(pinId);
        // Visibility is checked here before the store is asked to rename; the store's boolean
        // result decides whether anything is resent.
        if (!canInteract(player) || pin == null || !pins.canSee(player, pin)) {
            return;
        }
        if (pins.rename(player, pinId, label)) {
            syncPins();
            player.sendSystemMessage(Component.translatableWithFallback(
                    "ping.waypoint_ping.pin.renamed",
                    "Pin name updated"
            ), true);
        }
    }

    private void unpin(ServerPlayer player, UUID pinId) {
        PinnedPing pin = pins.get(pinId);
        if (!canInteract(player) || pin == null || !pins.canSee(player, pin)) {
            return;
        }
        if (pins.unpin(player, pinId)) {
            // Reply records for a removed pin are dropped so they do not outlive it.
            pinReplies.remove(pinId);
            syncPins();
            player.sendSystemMessage(Component.translatableWithFallback(
                    "ping.waypoint_ping.pin.removed",
                    "Pin removed"
            ), true);
        }
    }

    private void syncPins() {
        // Entries for players no longer online are dropped first, so the map does not keep
        // disconnected players.
        sentPins.keySet().removeIf(player -> !isOnline(player));
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            // Clients that cannot receive pin packets are skipped entirely and never get an entry
            // in the sent map.
            if (!ServerPlayNetworking.canSend(viewer, PingPackets.PinUpsert.ID)) {
                continue;
            }
            Map<UUID, PinnedPing> previous = sentPins.computeIfAbsent(viewer, ignored -> new HashMap<>());
            Map<UUID, PinnedPing> current = new HashMap<>();
            for (PinnedPing pin : pins.visibleTo(viewer)) {
                current.put(pin.id(), pin);
                // An Upsert goes out only when a pin is new to this viewer or differs from the
                // copy sent last time.
                if (!pin.equals(previous.get(pin.id()))) {
                    ServerPlayNetworking.send(
                            viewer,
                            new PingPackets.PinUpsert(pin.view(), pin.owner())
                    );
                }
            }
            for (UUID pinId : previous.keySet()) {
                // Pins the viewer saw before but can no longer see get a Remove packet.
                if (!current.containsKey(pinId) && ServerPlayNetworking.canSend(viewer, PingPackets.PinRemove.ID)) {
                    ServerPlayNetworking.send(viewer, new PingPackets.PinRemove(pinId));
                }
            }
            sentPins.put(viewer, current);
        }
    }

    private void reply(ServerPlayer player, UUID markerId, int revision, boolean going) {
        if (!canInteract(player)) {
            return;
        }
        // Live markers are keyed by owner UUID, so the id is tried as a marker owner first and
        // then as a pin id.
        ActivePing marker = markers.get(markerId);
        if (marker != null && marker.marker.revision() == revision) {
            acknowledge(player, marker, going);
            return;
        }
        PinnedPing pin = pins.get(markerId);
        if (pin == null
                || pin.sourceRevision() != revision
                || pin.owner().equals(player.getUUID())
                || !pins.canSee(player, pin)) {
            return;
        }
        Replies replies = pinReplies.computeIfAbsent(markerId, ignored -> new Replies());
        // A repeated reply of the same type from the same player stops here without resending
        // anything.
        if (!replies.add(player.getUUID(), going)) {
            return;
        }
        if (going) {
            sendGoing(player, pin.owner(), pin.view());
        } else {
            // A confirmation on a pin goes to every online player who can see the pin, with the
            // pin id as the marker id.
            for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
                if (pins.canSee(viewer, pin)) {
                    sendConfirm(viewer, markerId, player);
                }
            }
        }
    }

    private void acknowledge(ServerPlayer player, ActivePing ping, boolean going) {
        UUID viewerId = player.getUUID();
        UUID owner = ping.marker.owner();
        // Checks run in order, and recording the reply comes last, so a rejected reply never uses
        // up the player's one reply of that type.
        if (owner.equals(viewerId)
                || !isActive(ping, server.getTickCount())
                || !ping.recipients.contains(viewerId)
                || !canReceive(ping, player)
                || !ping.replies.add(viewerId, going)) {
            return;
        }
        if (going) {
            sendGoing(player, owner, ping.marker);
            return;
        }
        for (UUID recipient : ping.recipients) {
            ServerPlayer viewer = server.getPlayerList().getPlayer(recipient);
            if (viewer != null && canReceive(ping, viewer)) {
                // The owner UUID is sent as the marker id because live markers are identified by
                // owner.
                sendConfirm(viewer, owner, player);
            }
        }
    }

    private static void sendConfirm(ServerPlayer viewer, UUID markerId, ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(viewer, PingPackets.Confirm.ID)) {
            return;
        }
        ServerPlayNetworking.send(
                viewer,
                new PingPackets.Confirm(markerId, player.getUUID(), player.getGameProfile().name())
        );
    }

    private void sendGoing(ServerPlayer responder, UUID creatorId, PingMarker marker) {
        // Passing true shows this confirmation above the hotbar instead of in chat.
        responder.sendSystemMessage(Component.translatableWithFallback(
                "ping.waypoint_ping.going.sent",
                "On my way sent"
        ), true);
        ServerPlayer creator = server.getPlayerList().getPlayer(creatorId);
        // When the creator is offline, only the responder's confirmation is shown.
        if (creator == null) {
            return;
        }
        MutableComponent message = Component.translatableWithFallback(
                "ping.waypoint_ping.going.received",
                "%s is on the way to %s",
                responder.getGameProfile().name(),
                targetName(marker)
        );
        creator.sendSystemMessage(
                ServerPlayNetworking.canSend(creator, PingPackets.PinUpsert.ID)
                        ? trackLink(message, marker)
                        : message,
                false
        );
    }

    private void tick() {
        int now = server.getTickCount();
        if (now % PIN_SCOPE_INTERVAL == 0) {
            syncPins();
        }
        // Entries old enough to no longer block a create are pruned so the map holds only players
        // inside their cooldown.
        recentCreates.values().removeIf(last -> now - last.tick() >= CREATE_COOLDOWN);
        Iterator<ActivePing> active = markers.values().iterator();
        while (active.hasNext()) {
            ActivePing ping = active.next();
            if (!isActive(ping, now)) {
                // Removing through the iterator is needed because the map is being walked.
                active.remove();
                removeFromClients(ping);
                continue;
            }
            // Passing the current recipients as the previous set makes this only add newly
            // eligible viewers and drop players who left the team or dimension.
            updateRecipients(ping, ping.recipients, now);
        }
    }

    private boolean isActive(ActivePing ping, int now) {
        // A marker created at tick 1000 with lifetime 240 expires at 1240, and at tick 1240 the
        // difference is 0, so it is no longer active.
        return ping.expiresAt - now > 0
                && canInteract(ping.owner)
                && ping.owner.getTeam() == ping.team
                && ping.owner.level().dimension().equals(ping.marker.dimension())
                && targetStillValid(ping);
    }

    private static boolean targetStillValid(ActivePing ping) {
        if (ping.target == null) {
            // Position and block pings have no entity, so only the owner and expiry checks apply
            // to them.
            return true;
        }
        // Preserve markers when the tracked entity is only outside server chunk processing.
        if (ping.target.getRemovalReason() == Entity.RemovalReason.UNLOADED_TO_CHUNK) {
            return true;
        }
        // Markers on an entity end when it dies, becomes a spectator, or turns invisible to the
        // owner.
        return ping.target.isAlive()
                && !ping.target.isSpectator()
                && !ping.target.isInvisibleTo(ping.owner);
    }

    private void clear(UUID owner) {
        ActivePing removed = markers.remove(owner);
        if (removed != null) {
            removeFromClients(removed);
        }
    }

    private void removeFromClients(ActivePing ping) {
        for (UUID recipient : ping.recipients) {
            sendRemove(recipient, ping.marker.owner());
        }
    }

    /**
     * Sends Upsert only to viewers not already in the recipient set, carrying the remaining
     * lifetime rather than the original one, so a late viewer sees the right expiry.
     */
    private void updateRecipients(ActivePing ping, Set<UUID> previous, int now) {
        Set<UUID> current = new HashSet<>();
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            if (!canReceive(ping, viewer)) {
                continue;
            }
            UUID uuid = viewer.getUUID();
            current.add(uuid);
            if (!ping.recipients.contains(uuid)) {
                PingMarker marker = ping.marker;
                ServerPlayNetworking.send(viewer, new PingPackets.Upsert(
                        new PingMarker(
                                marker.owner(),
                                marker.ownerName(),
                                marker.dimension(),
                                marker.kind(),
                                marker.position(),
                                marker.entityId(),
                                marker.target(),
                                ping.expiresAt - now,
                                marker.revision()
                        )
                ));
            }
        }
        for (UUID recipient : previous) {
            if (!current.contains(recipient)) {
                sendRemove(recipient, ping.marker.owner());
            }
        }
        // Replaces the set rather than editing it, so the previous set passed in stays unchanged
        // while it is being walked.
        ping.recipients = current;
    }

    private static boolean canReceive(ActivePing ping, ServerPlayer viewer) {
        // Team comparison is by reference, and two players with no team are equal here, so
        // teamless players share markers with all other teamless players in the same dimension.
        return ping.team == viewer.getTeam()
                && ping.marker.dimension().equals(viewer.level().dimension())
                && ServerPlayNetworking.canSend(viewer, PingPackets.Upsert.ID);
    }

    private void sendRemove(UUID recipient, UUID owner) {
        ServerPlayer player = server.getPlayerList().getPlayer(recipient);
        // Offline recipients and clients that cannot take Remove packets are skipped.
        if (player != null && ServerPlayNetworking.canSend(player, PingPackets.Remove.ID)) {
            ServerPlayNetworking.send(player, new PingPackets.Remove(owner));
        }
    }

    private boolean canInteract(ServerPlayer player) {
        return player.isAlive() && !player.isSpectator() && isOnline(player);
    }

    private boolean isOnline(ServerPlayer player) {
        // Compares objects, not only UUIDs, so an outdated ServerPlayer object that the player
        // list no longer holds for that UUID counts as offline.
        return server.getPlayerList().getPlayer(player.getUUID()) == player;
    }

    private record BlockSelection(BlockPos position, Vec3 point) {
    }

    /**
     * The danger flag records whether the last create was a DANGER ping, which decides whether a
     * DANGER request may skip the cooldown.
     */
    private record RecentCreate(int tick, boolean danger) {
    }

    private static final class Replies {
        private final Set<UUID> confirmed = new HashSet<>();
        private final Set<UUID> going = new HashSet<>();

        /**
         * Returns false when the player already gave this type of reply; a confirmation and an "on
         * the way" are tracked separately.
         */
        private boolean add(UUID player, boolean onTheWay) {
            return (onTheWay ? going : confirmed).add(player);
        }
    }

    private static final class ActivePing {
        private final PingMarker marker;
        private final ServerPlayer owner;
        private final Entity target;
        /**
         * The owner's team at creation, used both to choose recipients and to end the marker if
         * the owner changes team.
         */
        private final Team team;
        private final int expiresAt;
        private final Replies replies = new Replies();
        /**
         * Starts empty and is replaced on each recipient update; it holds UUIDs, so entries can
         * refer to players who have since gone offline.
         */
        private Set<UUID> recipients = Set.of();

        private ActivePing(PingMarker marker, ServerPlayer owner, Entity target, int expiresAt) {
            this.marker = marker;
            this.owner = owner;
            this.target = target;
            this.team = owner.getTeam();
            this.expiresAt = expiresAt;
        }
    }
}
