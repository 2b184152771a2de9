/*
 * Client side of a ping system. It registers a ping key binding, receivers for server marker and
 * pin packets, a chat listener, tick, level extraction, render and HUD hooks, and a command tree.
 * Raw key and mouse events enter through the static keyInput and mouseInput methods, which reach
 * the single instance stored in controller. captureInput feeds press and release times into a
 * PingGesture, and the result becomes a create, acknowledge, going, pin, track or clear request,
 * chosen by the marker under the crosshair. The tick opens a PingWheel when the gesture reports
 * WHEEL, and the wheel can switch on block-picking mode, in which the next release sends the aimed
 * block. Marker state lives in ClientPingMarkers and is wiped by reset whenever the client level
 * changes or the active connection drops.
 */
package dev.qualenex;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import org.lwjgl.glfw.GLFW;

public final class QualeNexClient implements ClientModInitializer {
    /**
     * Reach passed to player.pick; a block farther away gives no BLOCK hit, so aimedBlock returns
     * null and the player is asked to aim.
     */
    private static final double BLOCK_RANGE = 96.0;
    private static final int MAX_PIN_NAME_LENGTH = 32;

    /**
     * Static route from the input hooks to the instance; while it is null, keyInput and mouseInput
     * return false and leave events alone.
     */
    private static QualeNexClient controller;
    private final PingGesture gesture = new PingGesture();
    private final ClientPingMarkers markers = new ClientPingMarkers();
    private KeyMapping pingKey;
    /**
     * Level the stored markers belong to, compared by identity in tick and acceptMarker; any other
     * level, including null, triggers reset.
     */
    private ClientLevel markerWorld;
    /**
     * Set by the wheel's block-pick callback and cleared by cancelBlockPick; while true the next
     * binding release sends the aimed block.
     */
    private boolean pickingBlock;
    /**
     * Updated on every press and release before captureInput checks anything else, so the wheel's
     * supplier sees the release even when the event is then passed on.
     */
    private boolean bindingHeld;
    /**
     * Block under the crosshair during picking, refreshed once per frame at the end of level
     * extraction, and used for the highlight and the hint's block name.
     */
    private BlockHitResult blockCandidate;
    /**
     * Client tick counter; marker deadlines are this value plus the marker lifetime, and expire
     * compares against it.
     */
    private long ticks;

    @Override
    public void onInitializeClient() {
        KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("waypoint_ping", "ping"));
        pingKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.waypoint_ping.ping",
                InputConstants.Type.MOUSE,
                GLFW.GLFW_MOUSE_BUTTON_MIDDLE,
                category
        ));
        // Set after pingKey is assigned, so the input hooks never see a non-null controller with a
        // null binding.
        controller = this;

        ClientPlayNetworking.registerGlobalReceiver(PingPackets.Upsert.ID,
                (payload, context) -> receiveMarker(context.client(), payload.marker()));
        ClientPlayNetworking.registerGlobalReceiver(PingPackets.Remove.ID,
                (payload, context) -> markers.remove(context.client(), payload.owner()));
        // Pins pass the same dimension check as markers, but are stored with their owner and
        // without a tick deadline or sound.
        ClientPlayNetworking.registerGlobalReceiver(PingPackets.PinUpsert.ID, (payload, context) -> {
            PingMarker marker = payload.marker();
            if (acceptMarker(context.client(), marker)) markers.upsertPin(marker, payload.owner());
        });
        ClientPlayNetworking.registerGlobalReceiver(PingPackets.PinRemove.ID,
                (payload, context) -> markers.removePin(payload.pinId()));
        ClientPlayNetworking.registerGlobalReceiver(PingPackets.Confirm.ID, (payload, context) ->
                receiveConfirmation(context.client(), payload.markerId(), payload.confirmer(), payload.confirmerName()));
        // Runs on the client thread and resets only when no connection remains or the closing
        // handler is still the current one, so a late disconnect of an old connection leaves a
        // newer session's markers alone.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            ClientPacketListener currentHandler = client.getConnection();
            if (currentHandler == null || currentHandler == handler) reset(client, null);
        }));
        // Matches translation keys rather than text, so the reply sound plays for these server
        // messages in any language.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (message.getContents() instanceof TranslatableContents content) {
                String key = content.getKey();
                if (key.equals("ping.waypoint_ping.going.sent") || key.equals("ping.waypoint_ping.going.received")) {
                    PingFeedback.playReply(Minecraft.getInstance());
                }
            }
        });
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        registerCommands();
        // Each frame captures render state for the HUD, refreshes the pick candidate only while
        // picking, and hands the candidate position, visible markers and tracked test to the block
        // renderer.
        LevelExtractionEvents.END_EXTRACTION.register(context -> {
            PingHud.capture(context);
            if (pickingBlock) {
                blockCandidate = aimedBlock(Minecraft.getInstance());
            }
            BlockPingRender.extract(context, candidatePosition(), markers.visible(), markers::isTracked);
        });
        LevelRenderEvents.COLLECT_SUBMITS.register(BlockPingRender::render);
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Identifier.fromNamespaceAndPath("waypoint_ping", "markers"), (context, tickCounter) -> {
            Minecraft client = Minecraft.getInstance();
            PingHud.render(context, tickCounter.getGameTimeDeltaPartialTick(false),
                    markers.visible(), markers::isPinned, markers::isTracked);
            ClientLevel world = client.level;
            // The hint gets the candidate block's display name, or null when there is no candidate
            // or no level.
            Component name = blockCandidate != null && world != null
                    ? world.getBlockState(blockCandidate.getBlockPos()).getBlock().getName()
                    : null;
            BlockPingRender.renderHint(context, pickingBlock, name, pingKey);
            renderActions(client, context);
        });
    }

    /**
     * Command tree under pingpingping: track by marker UUID and revision, untrack, name the aimed
     * or tracked pin, or rename a pin by UUID; greedyString takes the rest of the line, so aliases
     * may contain spaces.
     */
    private void registerCommands() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
                ClientCommands.literal("pingpingping")
                        .then(ClientCommands.literal("track")
                                .then(ClientCommands.argument("marker", UuidArgument.uuid())
                                        .then(ClientCommands.argument("revision", IntegerArgumentType.integer())
                                                .executes(context -> {
                                                    ClientPingMarkers.Reference reference = new ClientPingMarkers.Reference(
                                                            context.getArgument("marker", UUID.class),
                                                            IntegerArgumentType.getInteger(context, "revision"));
                                                    return trackMarker(context.getSource().getClient(), reference);
                                                }))))
                        .then(ClientCommands.literal("untrack")
                                .executes(context -> stopTracking(context.getSource().getClient())))
                        .then(ClientCommands.literal("name")
                                .then(ClientCommands.argument("alias", StringArgumentType.greedyString())
                                        .executes(context -> renamePin(context.getSource(), null,
                                                StringArgumentType.getString(context, "alias")))))
                        .then(ClientCommands.literal("rename")
                                .then(ClientCommands.argument("pin", UuidArgument.uuid())
                                        .then(ClientCommands.argument("alias", StringArgumentType.greedyString())
                                                .executes(context -> renamePin(context.getSource(),
                                                        context.getArgument("pin", UUID.class),
                                                        StringArgumentType.getString(context, "alias")))))))
        );
    }

    /**
     * Returns true when the event is handled here. Escape pressed with no screen open only cancels
     * block picking, and other keys reach captureInput only when they match the ping binding.
     */
    public static boolean keyInput(Minecraft client, long window, KeyEvent event, int action) {
        if (controller == null || window != client.getWindow().handle()) return false;
        if (controller.pickingBlock && event.key() == GLFW.GLFW_KEY_ESCAPE && action == GLFW.GLFW_PRESS
                && client.gui.screen() == null) {
            controller.cancelBlockPick();
            return true;
        }
        return controller.pingKey.matches(event) && controller.captureInput(client, action);
    }

    public static boolean mouseInput(Minecraft client, long window, MouseButtonInfo event, int action) {
        // The mouse button is turned into an InputConstants key so the binding, which defaults to
        // middle mouse, can be compared the same way as for keyboard keys.
        return controller != null && window == client.getWindow().handle()
                && controller.pingKey.matches(InputConstants.Type.MOUSE.getOrCreate(event.button()))
                && controller.captureInput(client, action);
    }

    private boolean captureInput(Minecraft client, int action) {
        if (action == GLFW.GLFW_PRESS) bindingHeld = true;
        if (action == GLFW.GLFW_RELEASE) bindingHeld = false;
        // Nothing is handled while pinging is unavailable, a screen is open, the window is
        // unfocused or the mouse is not grabbed; bindingHeld was already updated above.
        if (!canUsePing(client) || client.gui.screen() != null || !client.isWindowActive() || !client.mouseHandler.isMouseGrabbed()) {
            return false;
        }
        // In pick mode the press is swallowed and the release sends the block; cancelBlockPick
        // runs first, so the mode ends even when sendBlock returns early.
        if (pickingBlock) {
            if (action == GLFW.GLFW_RELEASE) {
                cancelBlockPick();
                sendBlock(client);
            }
            return true;
        }
        if (action == GLFW.GLFW_PRESS) gesture.press(Util.getMillis());
        if (action == GLFW.GLFW_RELEASE) {
            PingGesture.Action released = gesture.release(Util.getMillis());
            // Shift turns a tap into the alternate action on the aimed marker, if there is one
            if ((released == PingGesture.Action.TAP || released == PingGesture.Action.DANGER)
                    && client.hasShiftDown() && ClientPlayNetworking.canSend(PingPackets.PinCreate.ID)
                    && modifiedPing(client)) {
                gesture.reset();
                return true;
            }
            // Other results send nothing on release; the wheel is opened from tick instead.
            switch (released) {
                case TAP -> quickPing(client);
                case DANGER -> sendCreate(PingKind.DANGER);
                default -> {
                }
            }
        }
        return true;
    }

    /**
     * Shared precondition: player and level present, player alive and not spectating, and the
     * server accepts the Create channel.
     */
    private static boolean canUsePing(Minecraft client) {
        return client.player != null && client.level != null
                && !client.player.isSpectator() && client.player.isAlive()
                && ClientPlayNetworking.canSend(PingPackets.Create.ID);
    }

    private static void sendCreate(PingKind kind) {
        if (!ClientPlayNetworking.canSend(PingPackets.Create.ID)) return;
        // A null kind is sent as -1 for a generic ping; otherwise the enum ordinal is sent, so
        // DANGER sends its own ordinal.
        ClientPlayNetworking.send(new PingPackets.Create((byte) (kind == null ? -1 : kind.ordinal())));
    }

    private static void sendBlock(Minecraft client) {
        if (!canUsePing(client) || !ClientPlayNetworking.canSend(PingPackets.Block.ID)) return;
        BlockHitResult hit = aimedBlock(client);
        if (hit == null) {
            client.player.sendOverlayMessage(Component.translatable("ping.waypoint_ping.block.aim"));
            return;
        }
        // Sends both the block position and the exact hit point on its face.
        ClientPlayNetworking.send(new PingPackets.Block(hit.getBlockPos(), hit.getLocation()));
    }

    private static BlockHitResult aimedBlock(Minecraft client) {
        if (client.player == null) return null;
        // Picks with partial tick 1.0 and fluids excluded, so water surfaces are not chosen; only
        // a hit of type BLOCK is returned.
        HitResult hit = client.player.pick(BLOCK_RANGE, 1.0f, false);
        return hit instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK ? block : null;
    }

    private BlockPos candidatePosition() {
        return blockCandidate == null ? null : blockCandidate.getBlockPos();
    }

    private void cancelBlockPick() {
        pickingBlock = false;
        blockCandidate = null;
    }

    /**
     * A tap on nothing sends a generic ping. On another player's marker it sends Ack, and an
     * unresolved owner (null) also counts as another player's. On the player's own unpinned marker
     * it clears it, and on their own pinned marker it toggles tracking.
     */
    private void quickPing(Minecraft client) {
        PingMarker aimed = PingHud.aimedMarker(client, markers.actionable());
        if (aimed == null) {
            sendCreate(null);
        } else if (!client.player.getUUID().equals(markers.ownerOf(aimed.owner()))) {
            sendTargetAction(new PingPackets.Ack(new PingPackets.MarkerReference(aimed.owner(), aimed.revision())));
        } else if (!markers.isPinned(aimed)) {
            ClientPlayNetworking.send(PingPackets.Clear.INSTANCE);
        } else if (markers.isTracked(aimed)) {
            stopTracking(client);
        } else {
            trackMarker(client, ClientPingMarkers.Reference.of(aimed));
        }
    }

    /**
     * Shift variant of quickPing: Going for another player's marker, PinRemove for an own pinned
     * marker, PinCreate with the marker revision for an own unpinned one. It returns false only
     * when nothing is aimed.
     */
    private boolean modifiedPing(Minecraft client) {
        PingMarker aimed = PingHud.aimedMarker(client, markers.actionable());
        if (aimed == null) return false;
        if (!client.player.getUUID().equals(markers.ownerOf(aimed.owner()))) {
            sendTargetAction(new PingPackets.Going(new PingPackets.MarkerReference(aimed.owner(), aimed.revision())));
        } else if (markers.isPinned(aimed)) {
            ClientPlayNetworking.send(new PingPackets.PinRemove(aimed.owner()));
        } else {
            ClientPlayNetworking.send(new PingPackets.PinCreate(aimed.revision()));
        }
        return true;
    }

    private static void sendTargetAction(CustomPacketPayload payload) {
        if (ClientPlayNetworking.canSend(payload.type())) ClientPlayNetworking.send(payload);
    }

    /**
     * Returns the command result, 1 on success and 0 on failure; track returns null when the
     * reference no longer matches a marker. An empty target name falls back to the kind's label in
     * the message.
     */
    private int trackMarker(Minecraft client, ClientPingMarkers.Reference reference) {
        if (client.player == null) return 0;
        PingMarker marker = markers.track(reference);
        if (marker == null) {
            client.player.sendOverlayMessage(Component.translatableWithFallback(
                    "ping.waypoint_ping.track.unavailable", "This ping is no longer available to track"));
            return 0;
        }
        Component target = marker.target().getString().isEmpty() ? marker.kind().label() : marker.target();
        client.player.sendOverlayMessage(Component.translatableWithFallback(
                "ping.waypoint_ping.track.started", "Tracking %s", target));
        return 1;
    }

    private int stopTracking(Minecraft client) {
        markers.untrack();
        if (client.player != null) client.player.sendOverlayMessage(Component.translatableWithFallback(
                "ping.waypoint_ping.track.stopped", "Stopped tracking"));
        return 1;
    }

    private int renamePin(FabricClientCommandSource source, UUID explicitPin, String input) {
        if (!ClientPlayNetworking.canSend(PingPackets.PinRename.ID)) {
            source.sendError(Component.translatableWithFallback(
                    "ping.waypoint_ping.pin.name.unsupported", "This server does not support pinned pings"));
            return 0;
        }
        // Checked after stripping: "  Base  " becomes "Base" with length 4. Length counts UTF-16
        // units, so a character outside the BMP uses 2 of the 32, while control characters are
        // checked per code point.
        String alias = input.strip();
        if (alias.isEmpty() || alias.length() > MAX_PIN_NAME_LENGTH
                || alias.codePoints().anyMatch(Character::isISOControl)) {
            source.sendError(Component.translatableWithFallback(
                    "ping.waypoint_ping.pin.name.invalid", "Use a name with 1 to 32 characters"));
            return 0;
        }
        UUID owner = source.getPlayer().getUUID();
        ClientPingMarkers.Pin pin = explicitPin == null
                ? aimedOrTrackedPin(source.getClient(), owner)
                : markers.pin(explicitPin);
        // An explicit UUID is looked up directly, but either way the pin must belong to the local
        // player.
        if (pin == null || !owner.equals(pin.owner())) {
            source.sendError(Component.translatableWithFallback(
                    "ping.waypoint_ping.pin.name.no_target", "Aim at or track a pin you own to name it"));
            return 0;
        }
        ClientPlayNetworking.send(new PingPackets.PinRename(pin.marker().owner(), alias));
        return 1;
    }

    /**
     * Prefers the aimed pin when the player owns it and otherwise returns the tracked pin, which
     * may be null or belong to someone else; renamePin checks ownership again.
     */
    private ClientPingMarkers.Pin aimedOrTrackedPin(Minecraft client, UUID owner) {
        PingMarker aimed = PingHud.aimedMarker(client, markers.actionable());
        ClientPingMarkers.Pin pin = aimed == null ? null : markers.pin(aimed.owner());
        return pin != null && owner.equals(pin.owner()) ? pin : markers.trackedPin();
    }

    private void tick(Minecraft client) {
        // The level is checked first, so markers from a previous level are cleared before this
        // tick's expiry runs.
        if (client.level != markerWorld) reset(client, client.level);
        ticks++;
        markers.expire(client, ticks);
        // When pinging is blocked, the gesture and pick mode are dropped, so a hold cannot open
        // the wheel over a screen or after death.
        if (!canUsePing(client) || client.gui.screen() != null || !client.isWindowActive()) {
            gesture.reset();
            cancelBlockPick();
            return;
        }
        if (gesture.tick(Util.getMillis()) == PingGesture.Action.WHEEL) {
            // The wheel gets the binding, whether block pings are supported and the live held
            // state. Choosing BLOCK sends the aimed block at once, another kind sends a create,
            // and the last callback enters pick mode.
            client.gui.setScreen(new PingWheel(pingKey, ClientPlayNetworking.canSend(PingPackets.Block.ID),
                    () -> bindingHeld,
                    kind -> {
                if (kind == PingKind.BLOCK) sendBlock(client);
                else sendCreate(kind);
            }, () -> pickingBlock = true));
        }
    }

    /**
     * The deadline passed to upsert is the current tick plus the lifetime: at tick 1000 with a
     * lifetime of 200 it is 1200.
     */
    private void receiveMarker(Minecraft client, PingMarker marker) {
        if (!acceptMarker(client, marker)) return;
        markers.upsert(client, marker, ticks + marker.lifetimeTicks());
        PingHud.notePing(marker);
        if (client.player != null) PingFeedback.playMarker(client, marker);
    }

    private void renderActions(Minecraft client, GuiGraphicsExtractor context) {
        // Action hints are drawn only outside pick mode with the HUD shown, no screen open,
        // actionable markers present and pinging usable, and only for an aimed marker whose owner
        // resolves.
        if (pickingBlock || client.gui.hud.isHidden() || client.gui.screen() != null
                || markers.actionable().isEmpty() || !canUsePing(client)) return;
        PingMarker aimed = PingHud.aimedMarker(client, markers.actionable());
        if (aimed == null) return;
        UUID owner = markers.ownerOf(aimed.owner());
        if (owner == null) return;
        PingFeedback.drawActions(context, client, pingKey,
                owner.equals(client.player.getUUID()), markers.isPinned(aimed),
                ClientPlayNetworking.canSend(PingPackets.PinCreate.ID));
    }

    /**
     * Rejects markers when there is no level or the dimension differs. A packet that arrives for a
     * new level before tick notices the change resets first, so old and new markers never mix.
     */
    private boolean acceptMarker(Minecraft client, PingMarker marker) {
        if (client.level == null || !client.level.dimension().equals(marker.dimension())) return false;
        if (client.level != markerWorld) reset(client, client.level);
        return true;
    }

    /**
     * Ignored when the marker is unknown. A local confirmer sees "acknowledged", and a local owner
     * sees "confirmed" with the confirmer's name. The first branch wins when the local player is
     * both, and other players get nothing.
     */
    private void receiveConfirmation(Minecraft client, UUID markerId, UUID confirmer, String name) {
        UUID owner = markers.ownerOf(markerId);
        if (client.player == null || owner == null) return;
        UUID playerId = client.player.getUUID();
        if (playerId.equals(confirmer)) {
            client.player.sendOverlayMessage(Component.translatable("ping.waypoint_ping.acknowledged"));
            PingFeedback.playReply(client);
        } else if (playerId.equals(owner)) {
            client.player.sendOverlayMessage(Component.translatable("ping.waypoint_ping.confirmed", name));
            PingFeedback.playReply(client);
        }
    }

    /**
     * world is null on disconnect, so the next tick with a loaded level resets again and records
     * that level.
     */
    private void reset(Minecraft client, ClientLevel world) {
        markerWorld = world;
        markers.clear();
        PingFeedback.resetMarkers(client);
        gesture.reset();
        bindingHeld = false;
        cancelBlockPick();
    }
}
