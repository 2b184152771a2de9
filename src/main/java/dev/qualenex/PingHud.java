/*
 * Draws ping markers on the HUD. capture stores the camera position and the combined projection
 * and view rotation matrix from level extraction. render later projects each marker in the same
 * level and dimension to gui coordinates, and pins any that fall outside a margin rectangle to its
 * edge beside a direction chevron. notePing timestamps newly received pings in recentPings, which
 * drives the expanding pulse and the temporary full label. aimedMarker reuses the same projection
 * and selection, so capture must have run for the current level before either returns anything.
 */
package dev.qualenex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3x2fStack;
import org.joml.Matrix4f;
import org.joml.Vector4f;

final class PingHud {
    /**
     * RGB of the tracking highlight with no alpha byte; TRACK_BORDER is the same colour made
     * opaque.
     */
    static final int TRACK_COLOR = 0xFFF6E6;

    private static final int PANEL = 0xEA13181D;
    private static final int FOCUSED_PANEL = 0xF229333A;

    private static final int SECONDARY_TEXT = 0xFFD7DEE4;

    private static final int TRACK_BORDER = 0xFFFFF6E6;

    /**
     * Radius in gui pixels around the crosshair within which a badge can be selected;
     * selectVisibleMarker compares squared distances against 14 * 14 = 196.
     */
    private static final int AIM_RADIUS = 14;
    /**
     * Badges sit this many pixels above the projected point, so selection measures from the badge
     * centre, not from the point.
     */
    private static final int BADGE_OFFSET = 9;
    private static final float DIAMOND_ANGLE = Mth.PI / 4.0F;
    private static final int LABEL_GAP = 14;
    private static final int LABEL_PADDING = 10;
    private static final int COMPACT_TAG_HEIGHT = 13;
    private static final int FULL_TAG_HEIGHT = 23;
    private static final int NEAR_DETAIL_DISTANCE = 16;
    /**
     * Length of the expanding outline drawn behind a new badge.
     */
    private static final long PULSE_MILLIS = 420;
    /**
     * How long a newly noted ping keeps its full two-line label and sorts above older markers.
     */
    private static final long NEW_PING_DETAIL_MILLIS = 1_600;
    /**
     * Start time in milliseconds of each recently noted ping. notePing and render prune entries at
     * least NEW_PING_DETAIL_MILLIS old, so after pruning the map holds only pings still in their
     * fresh window.
     */
    private static final Map<ClientPingMarkers.Reference, Long> recentPings = new HashMap<>();

    /**
     * Snapshot from the latest capture; it stays null until the first level extraction, and render
     * and aimedMarker return early while it is null.
     */
    private static Projection frame;

    private PingHud() {
    }

    static void capture(LevelExtractionContext context) {
        CameraRenderState camera = context.levelState().cameraRenderState;
        // Projection times view rotation, with no translation, so callers subtract the camera
        // position from a world point before transforming it.
        Matrix4f viewProjection = new Matrix4f(camera.projectionMatrix).mul(camera.viewRotationMatrix);
        frame = new Projection(context.level(), camera.pos, viewProjection);
    }

    static void notePing(PingMarker marker) {
        // Pings with no remaining lifetime get no pulse and no fresh label.
        if (marker.lifetimeTicks() <= 0) {
            return;
        }

        long now = Util.getMillis();
        // Expired entries are dropped first, so a marker whose earlier entry has aged out gets a
        // new start time. putIfAbsent keeps the first time for a ping still inside its window, so
        // a repeat does not restart the pulse.
        recentPings.values()
                .removeIf(started -> now - started >= NEW_PING_DETAIL_MILLIS);
        recentPings.putIfAbsent(ClientPingMarkers.Reference.of(marker), now);
    }

    static void render(
            GuiGraphicsExtractor context,
            float tickDelta,
            Collection<PingMarker> markers,
            Predicate<PingMarker> pinned,
            Predicate<PingMarker> tracked
    ) {
        Minecraft client = Minecraft.getInstance();
        if (client.gui.hud.isHidden() || markers.isEmpty() || client.player == null || frame == null) {
            return;
        }
        // A frame captured for another level is stale, and no markers are drawn while a screen is
        // open.
        if (frame.world() != client.level || client.gui.screen() != null) {
            return;
        }

        int width = context.guiWidth();
        int height = context.guiHeight();
        long now = Util.getMillis();
        recentPings.values().removeIf(started -> now - started >= NEW_PING_DETAIL_MILLIS);

        List<VisibleMarker> visible = visibleMarkers(client, tickDelta, width, height, markers);
        VisibleMarker aimed = selectVisibleMarker(client, visible, width, height);
        // Boolean ordering puts false first, so untracked, older and farther markers are drawn
        // earliest, and tracked, fresh and nearer ones end up on top.
        visible.sort(Comparator
                .<VisibleMarker, Boolean>comparing(marker -> tracked.test(marker.marker()))
                .thenComparing(marker -> age(marker.marker(), now) < NEW_PING_DETAIL_MILLIS)
                .thenComparing(Comparator.comparingDouble(VisibleMarker::distance).reversed()));

        // The aimed marker is skipped here and drawn last, so its badge and label cover every
        // other marker.
        for (VisibleMarker marker : visible) {
            if (marker != aimed) {
                drawMarker(context, client.font, marker, false,
                        pinned.test(marker.marker()), tracked.test(marker.marker()), age(marker.marker(), now), width);
            }
        }
        if (aimed != null) {
            drawMarker(context, client.font, aimed, true,
                    pinned.test(aimed.marker()), tracked.test(aimed.marker()), age(aimed.marker(), now), width);
        }
    }

    private static long age(PingMarker marker, long now) {
        // Pings never noted, or already pruned, default to exactly NEW_PING_DETAIL_MILLIS old,
        // which is neither fresh nor pulsing.
        return now - recentPings.getOrDefault(ClientPingMarkers.Reference.of(marker), now - NEW_PING_DETAIL_MILLIS);
    }

    /**
     * Unlike render, this does not stop when a screen is open or the list is empty, and it reads
     * the gui size and partial tick from the window and the delta tracker itself.
     */
    static PingMarker aimedMarker(Minecraft client, Collection<PingMarker> markers) {
        if (client.gui.hud.isHidden() || client.player == null || frame == null
                || frame.world() != client.level) {
            return null;
        }
        int width = client.getWindow().getGuiScaledWidth();
        int height = client.getWindow().getGuiScaledHeight();
        float tickDelta = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        VisibleMarker aimed = selectVisibleMarker(
                client,
                visibleMarkers(client, tickDelta, width, height, markers),
                width,
                height
        );
        return aimed == null ? null : aimed.marker();
    }

    private static List<VisibleMarker> visibleMarkers(
            Minecraft client,
            float tickDelta,
            int width,
            int height,
            Collection<PingMarker> markers
    ) {
        List<VisibleMarker> visible = new ArrayList<>();
        for (PingMarker marker : markers) {
            // Markers from another dimension are skipped before any entity lookup.
            if (!marker.dimension().equals(frame.world().dimension())) {
                continue;
            }

            Vec3 position = marker.position();
            // Entity-attached pings follow the entity's interpolated position, raised 0.35 above
            // its bounding box. If the entity is missing, removed, spectating or invisible to the
            // player, the stored position is used instead.
            Entity entity = marker.entityId() >= 0 ? frame.world().getEntity(marker.entityId()) : null;
            if (entity != null && !entity.isRemoved() && !entity.isSpectator() && !entity.isInvisibleTo(client.player)) {
                position = entity.getPosition(tickDelta)
                        .add(0.0, entity.getBbHeight() + 0.35, 0.0);
            }

            ScreenPoint projected = project(
                    position.subtract(frame.camera()),
                    frame.viewProjection(),
                    width,
                    height
            );
            if (projected != null) {
                visible.add(new VisibleMarker(
                        marker,
                        projected,
                        client.player.position().distanceTo(position)
                ));
            }
        }
        return visible;
    }

    /**
     * Returns a gui point for a camera-relative offset, or null when it cannot be placed. A point
     * whose perspective-divided position lies within margins of 20 px at the sides, 27 at the top
     * and 46 at the bottom is returned on-screen. Any other point is scaled onto that margin
     * rectangle, keeping its direction, and flagged off-screen together with its angle.
     */
    private static ScreenPoint project(Vec3 offset, Matrix4f viewProjection, int width, int height) {
        Vector4f clip = viewProjection.transform(new Vector4f(
                (float) offset.x,
                (float) offset.y,
                (float) offset.z,
                1.0F
        ));
        double halfWidth = width / 2.0;
        double halfHeight = height / 2.0;
        // Kept undivided so the edge case below, including points behind the camera, can use the
        // direction alone.
        double screenX = clip.x * halfWidth;
        double screenY = -clip.y * halfHeight;
        if (!Double.isFinite(screenX) || !Double.isFinite(screenY) || !Float.isFinite(clip.w)) {
            return null;
        }

        double horizontalRange = Math.max(1.0, halfWidth - 20.0);
        double topRange = Math.max(1.0, halfHeight - 27.0);
        double bottomRange = Math.max(1.0, halfHeight - 46.0);
        // The small threshold avoids dividing by a w near zero.
        if (clip.w > 0.0001F) {
            double x = screenX / clip.w;
            double y = screenY / clip.w;
            if (Math.abs(x) <= horizontalRange && y >= -topRange && y <= bottomRange) {
                return new ScreenPoint((int) Math.round(halfWidth + x),
                        (int) Math.round(halfHeight + y), 0.0F, false);
            }
        } else if (clip.w < 0.0F
                && Math.abs(screenX) < -0.05 * clip.w * halfWidth
                && Math.abs(screenY) < -0.05 * clip.w * halfHeight) {
            // A point almost straight behind the camera has no usable direction, so it is sent to
            // the bottom edge; y grows downward here.
            screenX = 0.0;
            screenY = 1.0;
        }

        double verticalRange = screenY < 0.0 ? topRange : bottomRange;
        // Scale factor onto the margin rectangle. At 320x240 the ranges are 140, 93 and 74, so
        // screenX 280 with screenY -50 gives a ratio of max(2, 0.54) = 2 and the point (300, 95)
        // on the right edge.
        double ratio = Math.max(Math.abs(screenX) / horizontalRange, Math.abs(screenY) / verticalRange);
        // With both components zero there is no direction to place the point in.
        if (ratio <= 0.0) {
            return null;
        }
        return new ScreenPoint(
                (int) Math.round(halfWidth + screenX / ratio),
                (int) Math.round(halfHeight + screenY / ratio),
                (float) Math.atan2(screenY, screenX),
                true
        );
    }

    private static VisibleMarker selectVisibleMarker(
            Minecraft client,
            List<VisibleMarker> visible,
            int width,
            int height
    ) {
        // The block under the crosshair, or null when the hit is not a block.
        BlockPos aimedBlock = client.hitResult instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK
                ? hit.getBlockPos()
                : null;
        VisibleMarker selected = null;
        double closestToCrosshair = AIM_RADIUS * AIM_RADIUS;
        for (VisibleMarker marker : visible) {
            // A block ping on exactly the aimed block wins at once, even when another badge is
            // nearer the crosshair or this one is off-screen.
            if (aimedBlock != null && marker.marker().isBlock()
                    && aimedBlock.equals(marker.marker().blockPosition())) {
                return marker;
            }

            ScreenPoint point = marker.point();
            if (point.offScreen()) {
                continue;
            }
            double x = point.x() - width / 2.0;
            double y = point.y() - BADGE_OFFSET - height / 2.0;
            double squaredDistance = x * x + y * y;
            // A badge must lie strictly inside the radius; on an exact tie with the current
            // choice, the marker nearer in the world wins.
            if (squaredDistance < closestToCrosshair
                    || (squaredDistance == closestToCrosshair
                    && selected != null && marker.distance() < selected.distance())) {
                selected = marker;
                closestToCrosshair = squaredDistance;
            }
        }
        return selected;
    }

    private static void drawMarker(GuiGraphicsExtractor context, Font renderer, VisibleMarker visible,
            boolean aimed, boolean pinned, boolean tracked, long age, int screenWidth) {
        PingMarker marker = visible.marker();
        ScreenPoint point = visible.point();
        int x = point.x();
        int y = point.y();
        // Block pings always use the BLOCK style, whatever kind they carry.
        PingKind kind = marker.isBlock() ? PingKind.BLOCK : marker.kind();
        // Kind colours have no alpha, so full opacity is forced here.
        int accent = 0xFF000000 | kind.color();
        // Tracked or aimed markers swap their accent border for the cream TRACK_BORDER.
        int indicator = !tracked && !aimed ? accent : TRACK_BORDER;
        boolean fresh = age < NEW_PING_DETAIL_MILLIS;
        String distance = Component.translatable(
                "ping.waypoint_ping.distance",
                Math.round(visible.distance())
        ).getString();
        String tracking = tracked
                ? Component.translatableWithFallback("ping.waypoint_ping.hud.tracked", "Tracking").getString()
                + " · "
                : "";
        String target = marker.target().getString();
        String title = tracking + kind.label().getString();
        if (!target.isEmpty()) {
            title += " · " + target;
        }
        String detail = marker.ownerName() + " · " + distance;
        if (point.offScreen()) {
            drawDirection(context, x, y, point.angle(), indicator);
            // The badge is moved 19 px back toward the screen centre, so the chevron at the edge
            // point stays visible beside it.
            int insetX = x - Math.round(19.0F * (float) Math.cos(point.angle()));
            int insetY = y - Math.round(19.0F * (float) Math.sin(point.angle()));
            drawBadge(context, kind, insetX, insetY, accent, indicator, aimed,
                    pinned, age);
            boolean full = tracked || fresh;
            // When the direction points downward (sin above 0.3, since y grows down), the tag goes
            // above the badge, otherwise below it, keeping it on screen.
            int tagY = Math.sin(point.angle()) > 0.3
                    ? insetY - COMPACT_TAG_HEIGHT - (full ? FULL_TAG_HEIGHT : COMPACT_TAG_HEIGHT)
                    : insetY + COMPACT_TAG_HEIGHT;
            drawTag(context, renderer, insetX, tagY, screenWidth,
                    full ? title : distance, full ? detail : null, indicator, tracked, true);
        } else {
            drawBadge(context, kind, x, y - BADGE_OFFSET, accent, indicator, aimed,
                    pinned, age);
            // On-screen markers show the two-line label when aimed, tracked, pinned, fresh or
            // within 16 blocks; otherwise they show only the distance.
            boolean full = aimed || tracked || pinned || fresh
                    || visible.distance() <= NEAR_DETAIL_DISTANCE;
            drawTag(context, renderer, x, y - (full ? 20 : 15), screenWidth,
                    full ? title : distance, full ? detail : null, indicator, aimed || tracked, false);
        }
    }

    /**
     * Draws a label panel. Edge tags are centred on x and clamped two pixels inside the screen,
     * while on-screen tags go LABEL_GAP to the right of x when they fit and to the left otherwise.
     * At width 320 with x 300, the room on the right is 4, so a 60 px tag starts at 300 - 14 - 60
     * = 226.
     */
    private static void drawTag(
            GuiGraphicsExtractor context,
            Font renderer,
            int x,
            int y,
            int screenWidth,
            String title,
            String detail,
            int accent,
            boolean focused,
            boolean edge
    ) {
        int roomOnRight = screenWidth - x - LABEL_GAP - 2;
        int roomOnLeft = x - LABEL_GAP - 2;
        int available = edge
                ? screenWidth - 4
                : Math.max(roomOnLeft, roomOnRight);
        // Text is limited to 165 px and never drops below 1, even when little room remains.
        int textWidth = Math.max(1, Math.min(165, available - LABEL_PADDING));
        title = shorten(renderer, title, textWidth);
        if (detail != null) {
            detail = shorten(renderer, detail, textWidth);
        }
        int width = Math.max(renderer.width(title), detail == null ? 0 : renderer.width(detail)) + LABEL_PADDING;
        int left = edge
                ? Mth.clamp(x - width / 2, 2, Math.max(2, screenWidth - width - 2))
                : width <= roomOnRight ? x + LABEL_GAP : x - LABEL_GAP - width;
        int right = left + width;
        int bottom = y + (detail == null ? COMPACT_TAG_HEIGHT : FULL_TAG_HEIGHT);
        int fill = focused ? FOCUSED_PANEL : PANEL;
        // The first two rows are shortened by 2 px and 1 px, cutting the top-right corner; the
        // left column is then overdrawn with the accent stripe.
        context.fill(left, y, right - 2, y + 1, fill);
        context.fill(left, y + 1, right - 1, y + 2, fill);
        context.fill(left, y + 2, right, bottom, fill);
        context.fill(left, y, left + 1, bottom, accent);
        context.text(renderer, title, left + 5, y + 3, 0xFFF2F4F7, true);
        if (detail != null) {
            context.text(renderer, detail, left + 5, y + 13, SECONDARY_TEXT, true);
        }
    }

    static String shorten(Font renderer, String text, int maxWidth) {
        if (renderer.width(text) <= maxWidth) {
            return text;
        }
        // If the ellipsis alone is wider than maxWidth, the result is just the ellipsis.
        return renderer.plainSubstrByWidth(text, Math.max(0, maxWidth - renderer.width("…"))) + "…";
    }

    private static void drawBadge(GuiGraphicsExtractor context, PingKind kind, int x, int y,
            int accent, int indicator, boolean aimed, boolean pinned, long age) {
        Matrix3x2fStack matrices = context.pose();
        matrices.pushMatrix();
        // The half-pixel offset and 45 degree rotation make the squares below render as a diamond
        // centred on the pixel.
        matrices.translate(x + 0.5F, y + 0.5F);
        matrices.rotate(DIAMOND_ANGLE);
        if (age < PULSE_MILLIS) {
            // remaining falls from 1 to 0 over the pulse. At age 210, remaining 0.5 gives spread 8
            // + round(13 * 0.875) = 19 and alpha round(190 * 0.25) = 48, so the ring grows quickly
            // and then slows as it fades.
            float remaining = 1.0F - age / (float) PULSE_MILLIS;
            int spread = 8 + Math.round(13.0F * (1.0F - remaining * remaining * remaining));
            int alpha = Math.round(190.0F * remaining * remaining);
            context.outline(-spread, -spread, spread * 2, spread * 2, (alpha << 24) | (accent & 0xFFFFFF));
        }
        // A dark backing, then the inner panel, then a border in the indicator colour.
        context.fill(-8, -8, 8, 8, 0xFF0E1215);
        context.fill(-6, -6, 6, 6, aimed ? FOCUSED_PANEL : PANEL);
        context.outline(-7, -7, 14, 14, indicator);
        // The matrix is popped before the glyph so the icon is drawn upright.
        matrices.popMatrix();
        drawGlyph(context, kind, x, y, accent);
        // A small pin icon in the badge's top-right corner, on its own dark backing.
        if (pinned) {
            int pinX = x + 8;
            int pinY = y - 8;
            int pin = 0xFFE8EFF6;
            context.fill(pinX - 3, pinY - 2, pinX + 4, pinY + 7, PANEL);
            context.fill(pinX - 2, pinY - 1, pinX + 3, pinY, pin);
            context.fill(pinX - 1, pinY, pinX + 2, pinY + 2, pin);
            context.fill(pinX - 2, pinY + 2, pinX + 3, pinY + 3, pin);
            context.fill(pinX, pinY + 3, pinX + 1, pinY + 6, pin);
        }
    }

    /**
     * Rotating by the edge angle makes the chevron, which is drawn pointing along +x, face outward
     * toward the marker.
     */
    private static void drawDirection(GuiGraphicsExtractor context, int x, int y, float angle, int accent) {
        Matrix3x2fStack matrices = context.pose();
        matrices.pushMatrix();
        matrices.translate(x, y);
        matrices.rotate(angle);
        // The wide dark stroke under the thin accent stroke gives the chevron an outline.
        drawChevronStroke(context, 3, 0xFF0E1215);
        drawChevronStroke(context, 1, accent);
        matrices.popMatrix();
    }

    private static void drawChevronStroke(GuiGraphicsExtractor context, int halfWidth, int color) {
        Matrix3x2fStack matrices = context.pose();
        // Two arms of length 10, one starting 6 px above the axis and one below, are each rotated
        // 45 degrees toward it so they meet near x = 3 in a point facing +x.
        for (int side = -1; side <= 1; side += 2) {
            matrices.pushMatrix();
            matrices.translate(-4.0F, side * 6);
            matrices.rotate(-side * DIAMOND_ANGLE);
            context.fill(0, -halfWidth, 10, halfWidth, color);
            matrices.popMatrix();
        }
    }

    /**
     * Pixel icons drawn centred on (x, y), with one case for each of the seven kinds; LOCATION is
     * a filled diamond with a PANEL-coloured centre cut out.
     */
    static void drawGlyph(GuiGraphicsExtractor context, PingKind kind, int x, int y, int color) {
        switch (kind) {
            case LOCATION -> {
                for (int row = -4; row <= 4; row++) {
                    int span = 4 - Math.abs(row);
                    context.fill(x - span, y + row, x + span + 1, y + row + 1, color);
                }
                context.fill(x - 1, y - 1, x + 2, y + 2, PANEL);
            }
            case DANGER -> {
                context.fill(x - 1, y - 4, x + 2, y + 2, color);
                context.fill(x - 1, y + 3, x + 2, y + 5, color);
            }
            case LOOT -> {
                context.outline(x - 5, y - 3, 11, 8, color);
                context.fill(x - 2, y - 5, x + 3, y - 3, color);
                context.fill(x - 1, y, x + 2, y + 2, color);
            }
            case ATTACK -> {
                context.outline(x - 3, y - 3, 7, 7, color);
                context.fill(x, y - 5, x + 1, y - 1, color);
                context.fill(x, y + 2, x + 1, y + 6, color);
                context.fill(x - 5, y, x - 1, y + 1, color);
                context.fill(x + 2, y, x + 6, y + 1, color);
            }
            case DEFEND -> {
                context.outline(x - 4, y - 4, 9, 6, color);
                context.fill(x - 3, y + 2, x + 4, y + 3, color);
                context.fill(x - 2, y + 3, x + 3, y + 4, color);
                context.fill(x - 1, y + 4, x + 2, y + 5, color);
            }
            case WATCH -> {
                context.fill(x - 3, y - 3, x + 4, y - 2, color);
                context.fill(x - 3, y + 3, x + 4, y + 4, color);
                context.fill(x - 5, y - 2, x - 4, y + 3, color);
                context.fill(x + 5, y - 2, x + 6, y + 3, color);
                context.fill(x - 1, y - 1, x + 2, y + 2, color);
            }
            case BLOCK -> {
                context.outline(x - 4, y - 4, 9, 9, color);
                context.fill(x, y, x + 1, y + 1, color);
            }
        }
    }

    /**
     * angle is set only for off-screen points and is 0 otherwise.
     */
    private record ScreenPoint(int x, int y, float angle, boolean offScreen) {
    }

    /**
     * Camera state from one capture, tied to the level it came from.
     */
    private record Projection(ClientLevel world, Vec3 camera, Matrix4f viewProjection) {
    }

    /**
     * distance is in blocks, from the player to the marker's drawn position.
     */
    private record VisibleMarker(PingMarker marker, ScreenPoint point, double distance) {
    }
}
