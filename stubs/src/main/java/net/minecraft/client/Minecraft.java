// Stand-in for the game (Minecraft).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The client: one per JVM, joined to one server at a time, driven by the host's ticks, input and frames. */
public class Minecraft {
    private static Minecraft instance;
    /**
     * Holds the open screen, which the game keeps on Minecraft itself.
     */
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public boolean windowActive = true;
    public boolean shiftDown;
    /** The last frame's level state, after the mod's extraction, and what it submitted. */
    public LevelRenderState levelState;
    public SubmitNodeCollector submits;
    private Window window = new Window(1L, 854, 480, 2);
    private final SoundManager soundManager = new SoundManager();
    /**
     * Always 1.0 and ignores its argument; the game's tracker varies each frame.
     */
    private final DeltaTracker deltaTracker = runsNormally -> 1.0F;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final FabricClientCommandSource commandSource = new FabricClientCommandSource() {
        @Override
        public Minecraft getClient() {
            return Minecraft.this;
        }

        @Override
        public LocalPlayer getPlayer() {
            return player;
        }

        @Override
        public void sendError(Component message) {
            gui.chat.add(message);
        }
    };
    private CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        // Created on first call here; the game builds its one client at startup.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public void resize(int width, int height) {
        window = new Window(window.handle(), width, height, window.guiScale());
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public boolean hasShiftDown() {
        return shiftDown;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Runs the task on the client thread at the start of the next tick. */
    public void execute(Runnable task) {
        // Always queued here; the game may run it at once on the client thread.
        tasks.add(task);
    }

    /** Joins the server as the named player, after leaving any server joined before. */
    public ServerPlayer join(MinecraftServer server, String name) {
        if (connection != null) disconnect();
        connection = new ClientPacketListener(this, server);
        ServerPlayer remote = server.connect(name, connection);
        connection.levelChanged(remote);
        commands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(commands, new CommandBuildContext() {
        }));
        return remote;
    }

    /** Leaves the server; the chat and overlay messages go with it. */
    public void disconnect() {
        // Throws when not connected, since connection is null; the game's disconnect has no such
        // requirement.
        ClientPacketListener closed = connection;
        closed.server.getPlayerList().remove(closed.player);
        connection = null;
        level = null;
        player = null;
        hitResult = null;
        gui.chat.clear();
        gui.overlays.clear();
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(closed, this));
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (player != null) {
            player.sync();
            // Fixed 4.5-block reach with partial tick 1.0; the game reads the player's interaction
            // range attributes and also picks entities.
            hitResult = player.pick(4.5, 1.0F, false);
        }
        if (gui.screen() != null) gui.screen().tick();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(this));
    }

    /** Sends a chat line; a command runs in the client's command dispatcher and its error shows in chat. */
    public void sendChat(String line) {
        // Plain chat goes nowhere here; the game sends it to the server.
        if (!line.startsWith("/")) return;
        try {
            commands.execute(line.substring(1), commandSource);
        } catch (CommandSyntaxException ex) {
            gui.chat.add(Component.literal(ex.getMessage()));
        }
    }

    /**
     * One frame: the level's extraction with the camera state and the game's block outline, the
     * level's submits, then the HUD elements in order, then the open screen, whose GUI elements
     * are painted as it submits them.
     */
    public GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (level != null && player != null) {
            player.sync();
            levelState = new LevelRenderState();
            CameraRenderState camera = levelState.cameraRenderState;
            Vec3 look = player.getLookAngle();
            camera.pos = player.getEyePosition();
            // Field of view fixed at 70 degrees; the game uses the player's setting and effects.
            camera.projectionMatrix.setPerspective((float) Math.toRadians(70), (float) window.getWidth() / window.getHeight(), 0.05F, 1024F);
            camera.viewRotationMatrix.setLookAlong((float) look.x, (float) look.y, (float) look.z, 0F, 1F, 0F);
            if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                levelState.blockOutlineRenderState = new BlockOutlineRenderState(hit.getBlockPos());
            }
            submits = new SubmitNodeCollector();
            LevelFrame context = new LevelFrame(level, levelState, new PoseStack(), submits);
            LevelExtractionEvents.END_EXTRACTION.listeners().forEach(listener -> listener.endExtraction(context));
            LevelRenderEvents.COLLECT_SUBMITS.listeners().forEach(listener -> listener.collectSubmits(context));
        }
        HudElementRegistry.elements().forEach(element -> element.extractRenderState(graphics, deltaTracker));
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractRenderState(graphics, (int) mouseHandler.getScaledXPos(window), (int) mouseHandler.getScaledYPos(window), 1.0F);
        }
        return graphics;
    }

    private record LevelFrame(ClientLevel level, LevelRenderState levelState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector)
            implements LevelExtractionContext, LevelRenderContext {
    }
}
