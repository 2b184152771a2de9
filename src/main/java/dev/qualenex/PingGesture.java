package dev.qualenex;

/**
 * Separates short presses from a longer hold that opens the ping wheel.
 * A fast second short press is promoted to danger.
 */
final class PingGesture {
	private static final int HOLD_MILLIS = 250;
	private static final int DOUBLE_TAP_MILLIS = 260;
	private static final long INACTIVE = -1L;

	enum Action {NONE, TAP, DANGER, WHEEL}

	private long pressedAt = INACTIVE;
	private long lastTapAt = INACTIVE;

	void press(long now) {
		// Repeated press events while the key is held keep the first timestamp.
		if (pressedAt == INACTIVE) pressedAt = now;
	}

	Action release(long now) {
		if (pressedAt == INACTIVE) return Action.NONE;
		pressedAt = INACTIVE;

		// This counts from the previous tap's release. Clearing it makes a third quick tap a plain
		// tap.
		if (lastTapAt != INACTIVE && now - lastTapAt <= DOUBLE_TAP_MILLIS) {
			lastTapAt = INACTIVE;
			return Action.DANGER;
		}

		lastTapAt = now;
		return Action.TAP;
	}

	Action tick(long now) {
		if (pressedAt == INACTIVE || now - pressedAt < HOLD_MILLIS) return Action.NONE;
		// Opening the menu cancels both the pending tap and a possible double tap.
		// The release that follows is then ignored.
		reset();
		return Action.WHEEL;
	}

	void reset() {
		pressedAt = INACTIVE;
		lastTapAt = INACTIVE;
	}
}
