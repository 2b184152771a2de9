/*
 * Plays ping and interface sounds and draws key-hint cues. playMarker remembers each owner's last
 * non-danger ping sound for 360 ms, so that a danger ping from the same owner can stop it;
 * resetMarkers stops and forgets all of these sounds. drawActions chooses cue texts from whether
 * the ping is owned and pinned. It lays out one cue, or two cues side by side or stacked, and uses
 * cueY to lift them above the chat box when they would overlap it.
 */
package dev.qualenex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Util;

final class PingFeedback {
	private static final long DANGER_REPLACE_MILLIS = 360L;
	private static final int MAX_RECENT_SOUNDS = 64;
	private static final SoundEvent MARK = sound("mark");
	private static final SoundEvent DANGER = sound("danger");
	private static final SoundEvent LOOT = sound("loot");
	private static final SoundEvent REPLY = sound("reply");
	private static final SoundEvent HOVER = sound("hover");
	/**
	 * Maps each owner to its last non-danger sound and start time. Insertion order makes the first
	 * key the oldest, which is evicted at the cap of 64.
	 */
	private static final Map<UUID, RecentSound> RECENT_SOUNDS = new LinkedHashMap<>();

	private PingFeedback() {
	}

	static void playMarker(Minecraft client, PingMarker marker) {
		long now = Util.getMillis();
		// Old entries are pruned first: a sound started at 1000 is dropped at 1361. A danger ping
		// can therefore stop only a sound still inside the window.
		RECENT_SOUNDS.values().removeIf(sound -> now - sound.startedAt() > DANGER_REPLACE_MILLIS);
		// Removing the owner's entry here, for every kind, means each owner keeps at most one
		// recorded sound and a re-insert moves to the end.
		var previous = RECENT_SOUNDS.remove(marker.owner());

		var kind = marker.kind();
		var soundManager = client.getSoundManager();
		if (kind == PingKind.DANGER && previous != null) {
			// A danger ping stops the owner's recent ping sound.
			soundManager.stop(previous.instance());
		}

		var sound = switch (kind) {
			case DANGER -> SimpleSoundInstance.forUI(DANGER, 1F, 0.64F);
			case LOOT -> SimpleSoundInstance.forUI(LOOT, 1F, 0.54F);
			default -> SimpleSoundInstance.forUI(MARK, 1F, 0.55F);
		};
		soundManager.play(sound);
		// Danger sounds are not recorded, so one danger ping never cuts off another.
		if (kind != PingKind.DANGER) {
			if (RECENT_SOUNDS.size() >= MAX_RECENT_SOUNDS) {
				RECENT_SOUNDS.remove(RECENT_SOUNDS.keySet().iterator().next());
			}
			RECENT_SOUNDS.put(marker.owner(), new RecentSound(sound, now));
		}
	}

	static void playReply(Minecraft client) {
		client.getSoundManager().play(SimpleSoundInstance.forUI(REPLY, 1F, 0.5F));
	}

	static void playHover(Minecraft client) {
		client.getSoundManager().play(SimpleSoundInstance.forUI(HOVER, 1F, 0.24F));
	}

	static void resetMarkers(Minecraft client) {
		var soundManager = client.getSoundManager();
		for (var sound : RECENT_SOUNDS.values()) {
			soundManager.stop(sound.instance());
		}
		RECENT_SOUNDS.clear();
	}

	static void drawActions(
			GuiGraphicsExtractor context,
			Minecraft client,
			KeyMapping key,
			boolean owned,
			boolean pinned,
			boolean extended
	) {
		var font = client.font;
		Component keyName = key.getTranslatedKeyMessage();
		// Owned and pinned gives track, owned and unpinned gives clear, and anything else gives
		// reply. The Shift cue below follows the same pattern with unpin, pin and going.
		String baseAction = owned ? pinned ? "track" : "clear" : "reply";
		Component primary = cue(baseAction, keyName);
		int centerX = context.guiWidth() / 2;
		int primaryWidth = cueWidth(font, primary);
		if (!extended) {
			int x = centerX - primaryWidth / 2;
			drawCue(context, font, primary, x, cueY(context, client, x, 14));
			return;
		}

		String shiftAction = owned ? pinned ? "unpin" : "pin" : "going";
		Component shiftKey = Component.literal("Shift + ").append(keyName);
		Component shift = cue(shiftAction, shiftKey);
		int shiftWidth = cueWidth(font, shift);
		int gap = 6;
		int pairWidth = primaryWidth + gap + shiftWidth;
		// If both cues plus a 12-pixel margin do not fit the screen width, they are centered one
		// above the other, 16 pixels apart, with 30 pixels of row height. Otherwise the pair is
		// centered as one row with a 6-pixel gap.
		if (pairWidth + 12 > context.guiWidth()) {
			int stackX = centerX - Math.max(primaryWidth, shiftWidth) / 2;
			int y = cueY(context, client, stackX, 30);
			drawCue(context, font, primary, centerX - primaryWidth / 2, y);
			drawCue(context, font, shift, centerX - shiftWidth / 2, y + 16);
		} else {
			int startX = centerX - pairWidth / 2;
			int y = cueY(context, client, startX, 14);
			drawCue(context, font, primary, startX, y);
			drawCue(context, font, shift, startX + primaryWidth + gap, y);
		}
	}

	/**
	 * Cues normally sit 34 pixels below the center. When x lies left of the chat's right edge plus
	 * 8, they move above the chat. With a height of 240, a chat height of 90 and rows of 14,
	 * aboveChat is 92, smaller than the standard 154, so 92 is used. If there is no room above the
	 * chat, a single row goes to height minus 37, and a stacked pair keeps the standard position.
	 */
	private static int cueY(GuiGraphicsExtractor context, Minecraft client, int x, int rowsHeight) {
		int standard = context.guiHeight() / 2 + 34;
		int chatWidth = ChatComponent.getWidth(client.options.chatWidth().get());
		int chatHeight = ChatComponent.getHeight(client.options.chatHeightUnfocused().get());
		if (x < chatWidth + 8) {
			int aboveChat = context.guiHeight() - 44 - chatHeight - rowsHeight;
			if (aboveChat >= 4) return Math.min(standard, aboveChat);
			if (rowsHeight == 14) return context.guiHeight() - 37;
		}
		return standard;
	}

	private static Component cue(String action, Component key) {
		// A copy of the key component is colored, and that copy is used as the argument of the
		// translated cue.
		var keyName = key.copy().withStyle(style -> style.withColor(0xB7E9F0));
		return Component.translatable("ping.waypoint_ping.cue." + action, keyName);
	}

	private static int cueWidth(Font font, Component text) {
		// Adds 12 pixels of padding, 6 on each side, matching the text offset used in drawCue.
		return font.width(text) + 12;
	}

	private static void drawCue(
			GuiGraphicsExtractor context,
			Font font,
			Component text,
			int x,
			int y
	) {
		int width = cueWidth(font, text);
		// Draws a 14-pixel-tall background, then a 1-pixel accent bar on the left edge.
		context.fill(x, y, x + width, y + 14, 0xD8142028);
		context.fill(x, y, x + 1, y + 14, 0xB0A7C9D3);
		context.text(font, text, x + 6, y + 3, 0xFFF0F6F8, true);
	}

	/**
	 * Creates variable-range sound events under the waypoint_ping namespace, with the path
	 * prefixed by "feedback.".
	 */
	private static SoundEvent sound(String path) {
		return SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("waypoint_ping", "feedback." + path));
	}

	private record RecentSound(SimpleSoundInstance instance, long startedAt) {
	}
}
