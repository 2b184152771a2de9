// Stand-in for the game (Minecraft).
package net.minecraft.client;

import dev.qualenex.QualeNexClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    /** Key presses that reached the game with no screen open. */
    public final List<KeyEvent> gameKeys = new ArrayList<>();
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * The mod's input mixin injects at the head of this handler; the stand-in calls its hook here
     * and stops when the hook consumes the event. Otherwise a release goes to the open screen.
     */
    public void keyPress(long window, int action, KeyEvent event) {
        if (QualeNexClient.keyInput(minecraft, window, event, action)) return;
        Screen screen = minecraft.gui.screen();
        if (screen != null && action == GLFW.GLFW_RELEASE) screen.keyReleased(event);
        else if (screen == null && action == GLFW.GLFW_PRESS) gameKeys.add(event);
    }
}
