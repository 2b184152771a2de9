/*
 * Holds the client's view of pings. Active pings are stored per owner with an expiry tick, pins
 * under the pinned marker's owner id, and history keeps up to 64 snapshots keyed by owner and
 * revision. Every change to active pings, pins or tracking calls refresh, which rebuilds two
 * cached lists. actionable holds active pings not covered by a pin, followed by the pins. visible
 * adds the tracked snapshot when the tracked marker is no longer in that list. A ping is written
 * to history when it is replaced by a new revision, removed or expired, so it can still be shown
 * or tracked again later.
 */
package dev.qualenex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Client-side store of active pings, pins, recent ping history and the tracked ping.
 */
final class ClientPingMarkers {
	private static final int HISTORY_LIMIT = 64;

	private final Map<UUID, Active> active = new LinkedHashMap<>();
	private final Map<UUID, Pin> pins = new LinkedHashMap<>();
	/**
	 * The true flag makes this map access-ordered: get and put move an entry to the end, so the
	 * first key is the one used least recently, and that is the one remember evicts.
	 */
	private final Map<Reference, PingMarker> history = new LinkedHashMap<>(HISTORY_LIMIT, 0.75F, true);
	private List<PingMarker> actionable = List.of();
	private List<PingMarker> visible = List.of();
	private Reference tracked;
	private PingMarker trackedSnapshot;

	/**
	 * When the owner's new ping has a different revision, the old marker is archived before the
	 * new one. That way the earlier reference can still be found in history.
	 */
	void upsert(Minecraft client, PingMarker marker, long expiresAt) {
		var previous = active.put(marker.owner(), new Active(marker, expiresAt));
		if (previous != null && previous.marker().revision() != marker.revision()) {
			remember(client, previous.marker());
		}
		remember(client, marker);
		refresh();
	}

	void remove(Minecraft client, UUID owner) {
		var removed = active.remove(owner);
		if (removed != null) {
			remember(client, removed.marker());
			refresh();
		}
	}

	/**
	 * A ping is removed once the tick reaches its expiresAt: expiresAt 100 is removed at tick 100.
	 * It is recorded in history before removal, and refresh runs only if something was removed.
	 */
	void expire(Minecraft client, long tick) {
		boolean changed = active.values().removeIf(ping -> {
			if (ping.expiresAt() > tick) return false;
			remember(client, ping.marker());
			return true;
		});
		if (changed) refresh();
	}

	/**
	 * If this pin came from the tracked ping, tracking moves to the pin's reference. The snapshot
	 * is dropped because the pin itself is now in the current list.
	 */
	void upsertPin(PingMarker marker, UUID owner) {
		var pin = new Pin(marker, owner);
		pins.put(marker.owner(), pin);
		if (pin.source().equals(tracked)) {
			tracked = Reference.of(marker);
			trackedSnapshot = null;
		}
		refresh();
	}

	/**
	 * Unknown ids return without a refresh. Tracking is cleared only when the tracked id is this
	 * pin's id.
	 */
	void removePin(UUID id) {
		if (pins.remove(id) == null) return;
		if (tracked != null && tracked.id().equals(id)) {
			tracked = null;
			trackedSnapshot = null;
		}
		refresh();
	}

	/**
	 * Returns null and leaves tracking as it was when nothing matches. The snapshot comes from
	 * history and may be null; refresh shows it only if the marker is missing from the current
	 * list.
	 */
	PingMarker track(Reference requested) {
		PingMarker marker = findTrackable(requested);
		if (marker == null) return null;
		tracked = Reference.of(marker);
		trackedSnapshot = history.get(tracked);
		refresh();
		return marker;
	}

	void untrack() {
		tracked = null;
		trackedSnapshot = null;
		refresh();
	}

	boolean isTracked(PingMarker marker) {
		return Reference.of(marker).equals(tracked);
	}

	boolean isPinned(PingMarker marker) {
		return pins.containsKey(marker.owner());
	}

	Pin pin(UUID id) {
		return pins.get(id);
	}

	Pin trackedPin() {
		return tracked == null ? null : pins.get(tracked.id());
	}

	/**
	 * A pin id resolves to the pin's stored owner, and an active ping's id is its own owner.
	 * Anything else gives null.
	 */
	UUID ownerOf(UUID id) {
		var pin = pins.get(id);
		return pin != null ? pin.owner() : active.containsKey(id) ? id : null;
	}

	List<PingMarker> actionable() {
		return actionable;
	}

	List<PingMarker> visible() {
		return visible;
	}

	void clear() {
		active.clear();
		pins.clear();
		history.clear();
		untrack();
	}

	/**
	 * Search order: a pin with the requested id and revision, then a pin made from the requested
	 * ping, then the active ping with that id and revision, then history. A ping that has since
	 * been pinned therefore resolves to its pin.
	 */
	private PingMarker findTrackable(Reference requested) {
		var exactPin = pins.get(requested.id());
		if (exactPin != null && exactPin.marker().revision() == requested.revision()) return exactPin.marker();
		for (var pin : pins.values()) {
			if (pin.source().equals(requested)) return pin.marker();
		}

		var exactPing = active.get(requested.id());
		if (exactPing != null && exactPing.marker().revision() == requested.revision()) return exactPing.marker();

		return history.get(requested);
	}

	/**
	 * For an entity-bound marker (entityId >= 0), the stored copy drops the binding by setting
	 * entityId to -1. Its position is 0.35 above the top of the entity's box when the entity is
	 * loaded and visible to the player; otherwise the marker's own position is kept.
	 */
	private void remember(Minecraft client, PingMarker marker) {
		var snapshot = marker;
		if (marker.entityId() >= 0) {
			var position = marker.position();
			var entity = client.level == null ? null : client.level.getEntity(marker.entityId());
			if (entity != null && client.player != null && !entity.isRemoved() && !entity.isSpectator()
					&& !entity.isInvisibleTo(client.player)) {
				position = entity.position().add(0D, entity.getBbHeight() + 0.35D, 0D);
			}
			// The snapshot has no entity binding and keeps the last known location.
			snapshot = new PingMarker(marker.owner(), marker.ownerName(), marker.dimension(), marker.kind(), position,
					-1, marker.target(), 0, marker.revision());
		}
		var reference = Reference.of(marker);
		history.put(reference, snapshot);
		// Adding a 65th key removes the least recently used entry, so history never holds more
		// than 64.
		if (history.size() > HISTORY_LIMIT) history.remove(history.keySet().iterator().next());
		// Keeps the displayed snapshot in step when the tracked ping is archived again.
		if (reference.equals(tracked)) trackedSnapshot = snapshot;
	}

	/**
	 * An active ping whose reference matches a pin's source is left out, so a pinned ping appears
	 * once, as its pin. visible reuses the same list unless the tracked snapshot has to be
	 * appended.
	 */
	private void refresh() {
		var pinned = new HashSet<Reference>();
		var current = new ArrayList<PingMarker>(active.size() + pins.size());
		for (var pin : pins.values()) pinned.add(pin.source());
		for (var ping : active.values()) {
			if (!pinned.contains(Reference.of(ping.marker()))) current.add(ping.marker());
		}
		for (var pin : pins.values()) current.add(pin.marker());
		actionable = List.copyOf(current);
		if (trackedSnapshot != null && current.stream().noneMatch(this::isTracked)) {
			current.add(trackedSnapshot);
			visible = List.copyOf(current);
		} else {
			visible = actionable;
		}
	}

	record Reference(UUID id, int revision) {
		static Reference of(PingMarker marker) {
			return new Reference(marker.owner(), marker.revision());
		}
	}

	record Pin(PingMarker marker, UUID owner) {
		private Reference source() {
			return new Reference(owner, marker.revision());
		}
	}

	private record Active(PingMarker marker, long expiresAt) {
	}
}
