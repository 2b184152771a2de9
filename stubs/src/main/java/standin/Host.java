// Stand-in for the game's host (Minecraft).
package standin;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Util;

import org.lwjgl.glfw.GLFW;

/** The game loop: the launched mod, a server on a world folder and the local client, on the host's clock. */
public final class Host {
    public final Minecraft client = Minecraft.getInstance();
    public final MinecraftServer server;

    public Host(Path worldFolder) {
        Launcher.launch();
        server = new MinecraftServer(worldFolder);
    }

    /** One tick of 50 ms: the server, unless a pause screen is open, then the client. */
    public void tick() {
        Util.advanceMillis(50);
        Screen screen = client.gui.screen();
        if (screen == null || !screen.isPauseScreen()) server.tick();
        client.tick();
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    public void mouse(int button, int action) {
        client.mouseHandler.onButton(client.getWindow().handle(), new MouseButtonInfo(button), action);
    }

    public void key(int key, int action) {
        client.keyboardHandler.keyPress(client.getWindow().handle(), action, new KeyEvent(key));
    }

    /** Presses and releases the middle button two ticks apart. */
    public void tap() {
        mouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_PRESS);
        ticks(2);
        mouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GLFW.GLFW_RELEASE);
    }

    /** Moves the cursor to a point in GUI coordinates. */
    public void cursor(double x, double y) {
        double scale = client.getWindow().guiScale();
        client.mouseHandler.onMove(client.getWindow().handle(), x * scale, y * scale);
    }
}
