/*
 * Builds and draws world outlines for block pings and draws the HUD hint shown while picking a
 * block. extract runs first in a frame: it turns block-kind markers in the player's dimension,
 * plus an optional preview candidate, into outlines and stores them in the static frame list. It
 * also hides the vanilla outline when that outline would overlap one of these. render later draws
 * whatever list extract last stored, positioned relative to the camera, so extract must run before
 * render to show current data. renderHint works on its own and draws a centered box below the
 * crosshair.
 */
package dev.qualenex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

final class BlockPingRender {
	private static final int PREVIEW_COLOR = 0xFFFFD16B;
	/**
	 * Shared by extract and render. Each extract call replaces it with a new immutable list, or an
	 * empty one when nothing should show, so stale outlines are not kept.
	 */
	private static List<Outline> frame = List.of();

	private BlockPingRender() {
	}

	static void extract(
			LevelExtractionContext context,
			BlockPos candidate,
			Collection<PingMarker> markers,
			Predicate<PingMarker> tracked
	) {
		var client = Minecraft.getInstance();
		// Because && binds tighter than ||, the last test means there is neither a candidate nor
		// any marker.
		if (client.player == null || client.gui.hud.isHidden() || candidate == null && markers.isEmpty()) {
			frame = List.of();
			return;
		}

		var world = context.level();
		var collision = CollisionContext.of(client.player);
		var marked = new LinkedHashMap<BlockPos, Boolean>();
		for (var marker : markers) {
			// Markers on the candidate block are skipped, so that block gets only the preview
			// outline.
			if (!marker.isBlock() || !marker.dimension().equals(world.dimension()) || marker.blockPosition().equals(candidate)) continue;
			// Several markers on one block collapse into one entry, and logicalOr marks the block
			// tracked if any of them is tracked: an untracked and a tracked marker on the same
			// block give true.
			marked.merge(marker.blockPosition(), tracked.test(marker), Boolean::logicalOr);
		}

		var outlines = new ArrayList<Outline>();
		// The alpha byte is OR'd over the kind colors: tracked blocks are fully opaque, and other
		// marked blocks use alpha 0xE0.
		marked.forEach((pos, trackedPing) -> addOutline(
				outlines,
				world,
				pos,
				collision,
				trackedPing ? 0xFF000000 | PingHud.TRACK_COLOR : 0xE0000000 | PingKind.BLOCK.color()
		));
		// The preview is added after the marker outlines, so it is drawn after them.
		if (candidate != null) {
			addOutline(outlines, world, candidate, collision, PREVIEW_COLOR);
		}

		frame = List.copyOf(outlines);

		// Vanilla's outline is dropped when a preview exists or its block is one of the marked
		// blocks, so two outlines are not drawn on the same block.
		var vanilla = context.levelState().blockOutlineRenderState;
		if (vanilla != null && (candidate != null || marked.containsKey(vanilla.pos()))) {
			// QualeNex owns selected, tracked and preview block outlines.
			context.levelState().blockOutlineRenderState = null;
		}
	}

	/**
	 * Shapes are in block-local coordinates, so each one is moved by its block position minus the
	 * camera position. Push and pop keep each translation from adding onto the next.
	 */
	static void render(LevelRenderContext context) {
		var camera = context.levelState().cameraRenderState.pos;
		var poseStack = context.poseStack();
		for (var outline : frame) {
			var pos = outline.pos();
			poseStack.pushPose();
			poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
			context.submitNodeCollector().submitShapeOutline(
					poseStack,
					outline.shape(),
					RenderTypes.lines(),
					outline.color(),
					2.5F,
					false
			);
			poseStack.popPose();
		}
	}

	/**
	 * Draws only while picking, with the HUD shown and no screen open. Without a block name it
	 * shows one aim line in a 17-pixel box with a grey top border. With a name it shows the name
	 * above a release line that names the key, in a 27-pixel box with a preview-colored border.
	 */
	static void renderHint(GuiGraphicsExtractor context, boolean picking, Component blockName, KeyMapping binding) {
		var client = Minecraft.getInstance();
		if (!picking || client.gui.hud.isHidden() || client.gui.screen() != null) return;

		var font = client.font;
		int centerX = context.guiWidth() / 2;
		int y = context.guiHeight() / 2 + 24;
		// Text is cut to 220 pixels or to the screen width minus 28, whichever is smaller: a
		// 200-pixel-wide screen allows 172.
		int maxTextWidth = Math.min(220, context.guiWidth() - 28);
		var hint = blockName == null
				? Component.translatable("ping.waypoint_ping.block.aim")
				: Component.translatable("ping.waypoint_ping.block.release", binding.getTranslatedKeyMessage());
		String hintText = PingHud.shorten(font, hint.getString(), maxTextWidth);
		String blockNameText = blockName == null ? "" : PingHud.shorten(font, blockName.getString(), maxTextWidth);
		// Half the box width is the wider text plus 15, halved. Widths of 100 and 80 give 57, so
		// the box spans centerX-57 to centerX+57.
		int width = (Math.max(font.width(hintText), font.width(blockNameText)) + 15) / 2;
		int bottom = y + (blockName == null ? 17 : 27);
		int border = blockName == null ? 0xFF768490 : PREVIEW_COLOR;
		context.fill(centerX - width, y, centerX + width, bottom, 0xEB10171E);
		context.fill(centerX - width, y, centerX + width, y + 1, border);
		if (blockName != null) {
			context.centeredText(font, blockNameText, centerX, y + 5, PREVIEW_COLOR);
		}
		context.centeredText(font, hintText, centerX, bottom - 12, 0xFFE4EBEF);
	}

	private static void addOutline(
			List<Outline> outlines,
			ClientLevel world,
			BlockPos pos,
			CollisionContext collision,
			int color
	) {
		// Shifting by 4 turns block coordinates into chunk coordinates, so blocks in chunks the
		// client has not loaded are skipped before their state is read.
		if (!world.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) return;
		var shape = world.getBlockState(pos).getShape(world, pos, collision);
		// A block whose shape is empty for this player, such as air where a marked block was
		// removed, gets no outline.
		if (shape.isEmpty()) return;
		outlines.add(new Outline(pos, shape, color));
	}

	private record Outline(BlockPos pos, VoxelShape shape, int color) {
	}
}
