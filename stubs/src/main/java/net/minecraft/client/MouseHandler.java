// Stand-in for the game (Minecraft).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import dev.qualenex.QualeNexClient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.lwjgl.glfw.GLFW;

/** The cursor in window pixels and its grab. */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * The mod's input mixin injects at the head of this handler; the stand-in calls its hook here
     * and stops when the hook consumes the event. Otherwise a release goes to the open screen.
     */
    public void onButton(long window, MouseButtonInfo info, int action) {
        if (QualeNexClient.mouseInput(minecraft, window, info, action)) return;
        Screen screen = minecraft.gui.screen();
        if (screen != null && action == GLFW.GLFW_RELEASE) {
            screen.mouseReleased(new MouseButtonEvent(getScaledXPos(minecraft.getWindow()), getScaledYPos(minecraft.getWindow()), info));
        }
    }

    public void onMove(long window, double x, double y) {
        xpos = x;
        ypos = y;
    }

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getHeight();
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    /** Frees the cursor at the centre of the window. */
    public void releaseMouse() {
        mouseGrabbed = false;
        xpos = minecraft.getWindow().getWidth() / 2.0;
        ypos = minecraft.getWindow().getHeight() / 2.0;
    }
}
