/*
 * Radial menu screen shown while the ping binding is held. Releasing the binding picks the slot
 * under the cursor and passes its kind to the send callback. Slots split the full circle evenly,
 * starting straight up and running clockwise, and the BLOCK slot exists only when block pinging is
 * available. Each tick the screen closes if focus or the player is lost, chooses when the binding
 * is no longer held, or switches to block picking when the cursor is dragged out past the BLOCK
 * slot. Each frame it recomputes the selection and updates the hover animation and sound. It also
 * builds the wheel as coloured quads inside a custom GUI element.
 */
package dev.qualenex;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.qualenex.mixin.GuiGraphicsExtractorAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.phys.Vec2;

import org.joml.Matrix3x2f;

final class PingWheel extends Screen {
    /**
     * Array order is slot order clockwise from the top. BLOCK is last, so lowering slotCount by
     * one drops only that slot.
     */
    private static final PingKind[] SLOTS = {
            PingKind.LOCATION,
            PingKind.DANGER,
            PingKind.ATTACK,
            PingKind.WATCH,
            PingKind.DEFEND,
            PingKind.LOOT,
            PingKind.BLOCK
    };
    /**
     * Minus a quarter turn points straight up, because screen y grows downward.
     */
    private static final double FIRST_ANGLE = -Math.PI / 2.0;
    /**
     * Radians trimmed from each side of a slot to leave a visible gap between neighbours.
     */
    private static final double SLOT_GAP = 0.034;
    /**
     * Cursor positions within 23 px of the centre select nothing, so releasing there cancels.
     */
    private static final int INNER_RADIUS = 23;
    /**
     * Extra pixels beyond the wheel rim that the cursor must pass over the BLOCK slot before block
     * picking starts.
     */
    private static final int BLOCK_PICK_OFFSET = 18;
    private static final int ENTRANCE_MILLIS = 110;
    private static final int HOVER_MILLIS = 85;
    /**
     * Minimum gap between hover sounds, so sweeping across slots does not play one sound per slot.
     */
    private static final int HOVER_SOUND_INTERVAL_MILLIS = 55;
    private static final int PANEL = 0xF0131D25;
    private static final int LABEL = 0xFFE1EAF0;

    private final KeyMapping binding;
    private final int slotCount;
    private final double slotAngle;
    private final BooleanSupplier bindingHeld;
    private final Consumer<PingKind> send;
    private final Runnable beginPicking;
    private final long openedAt = Util.getMillis();
    /**
     * Starts one interval before opening so the first hover can play its sound at once.
     */
    private long lastHoverSoundAt = openedAt - HOVER_SOUND_INTERVAL_MILLIS;
    /**
     * Time the highlighted slot last changed; it drives the hover cap animation.
     */
    private long highlightAt = openedAt;
    private PingKind highlighted;

    PingWheel(
            KeyMapping binding,
            boolean blockAvailable,
            BooleanSupplier bindingHeld,
            Consumer<PingKind> send,
            Runnable beginPicking) {
        super(Component.translatable("ping.waypoint_ping.wheel.title"));
        this.binding = binding;
        // Seven slots with block pinging, six without.
        this.slotCount = blockAvailable ? SLOTS.length : SLOTS.length - 1;
        // Seven slots give about 0.898 radians each, and six give exactly a sixth of a turn.
        this.slotAngle = Math.PI * 2.0 / slotCount;
        this.bindingHeld = bindingHeld;
        this.send = send;
        this.beginPicking = beginPicking;
    }

    @Override
    public boolean isPauseScreen() {
        // Returns false so the game keeps running behind the wheel.
        return false;
    }

    @Override
    public void tick() {
        // Besides the key and mouse release handlers, tick polls whether the binding is still
        // held, so a release also triggers the choice here.
        if (!minecraft.isWindowActive() || minecraft.player == null) {
            onClose();
        } else if (!bindingHeld.getAsBoolean()) {
            chooseAtCursor();
        } else if (slotCount == SLOTS.length) {
            // Dragging past the rim of the block slot switches to block picking.
            Vec2 cursor = cursor();
            // Cursor offset from the wheel centre; width / 2 is integer division.
            double x = cursor.x - width / 2;
            double y = cursor.y - height / 2;
            // With the largest radius of 77, block picking starts beyond 95 px from the centre.
            int threshold = wheelRadius() + BLOCK_PICK_OFFSET;
            if (x * x + y * y > threshold * threshold && selected(x, y) == PingKind.BLOCK) {
                onClose();
                beginPicking.run();
            }
        }
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        if (binding.matches(event)) {
            chooseAtCursor();
            return true;
        }
        return super.keyReleased(event);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Mouse bindings use the event's own coordinates instead of polling the cursor.
        if (binding.matchesMouse(event)) {
            choose(event.x(), event.y());
            return true;
        }
        return super.mouseReleased(event);
    }

    private void chooseAtCursor() {
        Vec2 cursor = cursor();
        choose(cursor.x, cursor.y);
    }

    private Vec2 cursor() {
        Window window = minecraft.getWindow();
        return new Vec2(
                (float) minecraft.mouseHandler.getScaledXPos(window),
                (float) minecraft.mouseHandler.getScaledYPos(window));
    }

    /**
     * The screen closes first in every case. The ping is sent only for a real slot while the
     * window is active and a player exists.
     */
    private void choose(double mouseX, double mouseY) {
        PingKind selected = selected(mouseX - width / 2, mouseY - height / 2);
        onClose();
        if (selected != null && minecraft.isWindowActive() && minecraft.player != null)
            send.accept(selected);
    }

    /**
     * angle is atan2 plus a quarter turn, and the added 0.5 centres each slot on its angle. With
     * seven slots, a cursor straight up gives index 0, LOCATION, and one straight right gives
     * 2.25, so index 2, ATTACK. floorMod maps the negative indices just above the left horizontal:
     * -2 becomes 5, LOOT, the same slot as straight left.
     */
    private PingKind selected(double x, double y) {
        if (x * x + y * y <= INNER_RADIUS * INNER_RADIUS)
            return null;

        double angle = Math.atan2(y, x) - FIRST_ANGLE;
        int index = (int) Math.floor(angle / slotAngle + 0.5);
        return SLOTS[Math.floorMod(index, slotCount)];
    }

    private int wheelRadius() {
        // The radius is half the smaller screen side minus 28, clamped to 41 through 77. A height
        // of 240 gives 92, clamped to 77, and a height of 120 gives 32, raised to 41.
        return Math.max(41, Math.min(77, Math.min(width, height) / 2 - 28));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        int centerX = width / 2;
        int centerY = height / 2;
        int radius = wheelRadius();
        PingKind selected = selected(mouseX - centerX, mouseY - centerY);
        long now = Util.getMillis();
        updateHighlight(selected, now);
        // Opacity ramps from 0.75 to 1 over the first 110 ms.
        float opacity = 0.75F + 0.25F * easeOut(now - openedAt, ENTRANCE_MILLIS);
        // Grows from 0 to 1 over 85 ms after the highlighted slot changes.
        float hover = easeOut(now - highlightAt, HOVER_MILLIS);
        context.fill(0, 0, width, height, fade(0x82081017, opacity));
        drawSegments(context, centerX, centerY, radius, selected, opacity, hover);

        for (int index = 0; index < slotCount; index++) {
            PingKind kind = SLOTS[index];
            double angle = FIRST_ANGLE + slotAngle * index;
            // Midway between the dead zone and the rim, pulled in by 3 px; a radius of 77 gives
            // 47.
            float labelRadius = (radius + INNER_RADIUS - 6) / 2.0F;
            int labelX = centerX + (int) Math.round(labelRadius * Math.cos(angle));
            int labelY = centerY + (int) Math.round(labelRadius * Math.sin(angle));
            // The glyph is drawn 5 px above the slot point and the label 5 px below it.
            PingHud.drawGlyph(context, kind, labelX, labelY - 5, 0xFF000000 | kind.color());
            String label = PingHud.shorten(font, kind.label().getString(), Math.min(58, radius - 12));
            context.centeredText(
                    font,
                    label,
                    labelX,
                    labelY + 5,
                    kind == selected ? 0xFFFFFFFF : LABEL);
        }

        drawCenter(context, centerX, centerY, selected);
        Component heading = selected == null ? getTitle() : selected.label();
        int headingColor = selected == null ? LABEL : 0xFF000000 | selected.color();
        // The heading sits 22 px above the wheel but never above y = 4.
        context.centeredText(font, heading, centerX, Math.max(4, centerY - radius - 22), headingColor);
        String hintKey = selected == PingKind.BLOCK
                ? "ping.waypoint_ping.wheel.block_hint"
                : "ping.waypoint_ping.wheel.hint";
        String hint = PingHud.shorten(font, Component.translatable(hintKey).getString(), width - 16);
        int hintWidth = font.width(hint);
        // The hint sits below the wheel but is kept at least 12 px from the bottom edge.
        int hintY = Math.min(height - 12, centerY + radius + 13);
        context.fill(
                centerX - hintWidth / 2 - 6,
                hintY - 4,
                centerX + hintWidth / 2 + 7,
                hintY + 11,
                PANEL);
        context.centeredText(font, hint, centerX, hintY, LABEL);
    }

    /**
     * Changes only when the selection changes. Moving onto the centre resets the timer but plays
     * no sound, and a new slot plays one only if 55 ms have passed since the last.
     */
    private void updateHighlight(PingKind selected, long now) {
        if (selected == highlighted)
            return;

        highlighted = selected;
        highlightAt = now;
        if (selected != null && now - lastHoverSoundAt >= HOVER_SOUND_INTERVAL_MILLIS) {
            PingFeedback.playHover(minecraft);
            lastHoverSoundAt = now;
        }
    }

    /**
     * A selected kind shows as a 21 px accent frame around its glyph; otherwise a four-arm reticle
     * is drawn with a gap at the centre.
     */
    private static void drawCenter(GuiGraphicsExtractor context, int x, int y, PingKind selected) {
        if (selected != null) {
            int accent = 0xFF000000 | selected.color();
            context.outline(x - 10, y - 10, 21, 21, accent);
            PingHud.drawGlyph(context, selected, x, y, accent);
            return;
        }

        int reticle = 0xD9D7E5EC;
        context.fill(x - 6, y, x - 2, y + 1, reticle);
        context.fill(x + 3, y, x + 7, y + 1, reticle);
        context.fill(x, y - 6, x + 1, y - 2, reticle);
        context.fill(x, y + 3, x + 1, y + 7, reticle);
    }

    private void drawSegments(
            GuiGraphicsExtractor context,
            int centerX,
            int centerY,
            int radius,
            PingKind selected,
            float opacity,
            float hover) {
        ArrayList<WheelVertex> vertices = new ArrayList<>();
        int rail = radius - 8;
        // Full-turn dark disc of radius 18 behind the centre, built from 12 pieces.
        drawSegment(vertices, centerX, centerY, 0F, 18F, FIRST_ANGLE, Math.PI * 1.5, fade(PANEL, opacity), fade(0xF21B2731, opacity), 12);

        for (int index = 0; index < slotCount; index++) {
            PingKind kind = SLOTS[index];
            boolean active = kind == selected;
            double angle = FIRST_ANGLE + slotAngle * index;
            double start = angle - slotAngle / 2.0 + SLOT_GAP;
            double end = angle + slotAngle / 2.0 - SLOT_GAP;
            int bodyInner = fade(active ? 0xF22F414D : 0xED111A22, opacity);
            int bodyOuter = fade(active ? 0xFA455B68 : 0xF02B3742, opacity);
            int accent = fade((active ? 0xFF000000 : 0xA0000000) | kind.color(), opacity);
            // The slot body runs from the dead zone to 2 px short of the accent rail.
            drawSegment(vertices, centerX, centerY, INNER_RADIUS, rail - 2, start, end, bodyInner, bodyOuter, 5);
            drawSegment(vertices, centerX, centerY, rail, radius, start + 0.035, end - 0.035, fade(PANEL, opacity), accent, 5);
            if (active) {
                // The cap on the active slot reaches 2 px past the rim and grows to 4 px as the
                // hover animation finishes.
                float cap = radius + 2 + 2.0F * hover;
                drawSegment(vertices, centerX, centerY, radius, cap, start + 0.075, end - 0.075, accent, accent, 5);
                drawPointer(vertices, centerX, centerY, cap + 1F, angle, accent);
                // A second pointer further out on the BLOCK slot hints at dragging outward.
                if (kind == PingKind.BLOCK)
                    drawPointer(vertices, centerX, centerY, cap + 6F, angle, accent);
            }
        }

        // JOML's copy constructor snapshots the pose, so later changes to the context's matrix do
        // not move the stored element.
        Matrix3x2f pose = new Matrix3x2f(context.pose());
        // The furthest shape, the outer BLOCK pointer tip at radius + 14, stays inside this 15 px
        // margin.
        int extent = radius + 15;
        ScreenRectangle bounds = new ScreenRectangle(
                centerX - extent,
                centerY - extent,
                2 * extent,
                2 * extent).transformMaxBounds(pose);
        ((GuiGraphicsExtractorAccessor) context).qualeNex$renderState()
                .addGuiElement(new WheelRenderState(pose, List.copyOf(vertices), bounds));
    }

    /**
     * Keeps the four-vertices-per-shape layout that drawSegment emits by repeating the tip vertex,
     * which turns the shape into a triangle.
     */
    private static void drawPointer(
            List<WheelVertex> vertices,
            int x,
            int y,
            float radius,
            double angle,
            int color) {
        vertex(vertices, x, y, radius, angle - 0.045, color);
        vertex(vertices, x, y, radius, angle + 0.045, color);
        vertex(vertices, x, y, radius + 4.0F, angle, color);
        vertex(vertices, x, y, radius + 4.0F, angle, color);
    }

    /**
     * Approximates a ring sector by subdivisions quads, each emitted as inner from, inner to,
     * outer to, outer from. The two colours give a radial gradient. With seven slots a body spans
     * about 0.83 radians, so each of its 5 pieces covers about 0.166.
     */
    private static void drawSegment(
            List<WheelVertex> vertices,
            int centerX,
            int centerY,
            float innerRadius,
            float outerRadius,
            double start,
            double end,
            int innerColor,
            int outerColor,
            int subdivisions) {
        for (int index = 0; index < subdivisions; index++) {
            double from = start + (end - start) * index / subdivisions;
            double to = start + (end - start) * (index + 1) / subdivisions;
            vertex(vertices, centerX, centerY, innerRadius, from, innerColor);
            vertex(vertices, centerX, centerY, innerRadius, to, innerColor);
            vertex(vertices, centerX, centerY, outerRadius, to, outerColor);
            vertex(vertices, centerX, centerY, outerRadius, from, outerColor);
        }
    }

    private static void vertex(
            List<WheelVertex> vertices,
            int x,
            int y,
            float radius,
            double angle,
            int color) {
        vertices.add(new WheelVertex(
                x + radius * (float) Math.cos(angle),
                y + radius * (float) Math.sin(angle),
                color));
    }

    /**
     * Untransformed screen position plus ARGB colour; the pose is applied only when vertices are
     * built.
     */
    private record WheelVertex(float x, float y, int color) {
    }

    /**
     * Draws the stored vertices untextured through the GUI pipeline, with no scissor area.
     */
    private record WheelRenderState(
            Matrix3x2f pose,
            List<WheelVertex> vertices,
            ScreenRectangle bounds) implements GuiElementRenderState {
        @Override
        public void buildVertices(VertexConsumer consumer) {
            for (WheelVertex vertex : vertices) {
                consumer.addVertexWith2DPose(pose, vertex.x(), vertex.y()).setColor(vertex.color());
            }
        }

        @Override
        public RenderPipeline pipeline() {
            return RenderPipelines.GUI;
        }

        @Override
        public TextureSetup textureSetup() {
            return TextureSetup.noTexture();
        }

        @Override
        public ScreenRectangle scissorArea() {
            return null;
        }
    }

    /**
     * Cubic ease-out with elapsed time clamped to the duration; 55 ms of 110 gives 1 - 0.5^3 =
     * 0.875.
     */
    private static float easeOut(long elapsed, int duration) {
        float remaining = 1.0F - Mth.clamp((float) elapsed / duration, 0F, 1F);
        return 1.0F - remaining * remaining * remaining;
    }

    /**
     * Scales only the alpha byte and leaves RGB unchanged; an alpha of 0xF0 (240) at 0.75 becomes
     * 180.
     */
    private static int fade(int color, float opacity) {
        return Math.round((color >>> 24) * opacity) << 24 | (color & 0xFFFFFF);
    }
}
