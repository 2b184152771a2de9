// Stand-in for the game (Minecraft).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

/** The open screen, the chat with its input line, and the overlay messages. */
public class Gui {
    public final Hud hud = new Hud();
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> overlays = new ArrayList<>();
    public String chatInput = "";
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Opening a screen sizes it and frees the mouse; closing it grabs the mouse again. */
    public void setScreen(Screen next) {
        screen = next;
        if (next == null) {
            minecraft.mouseHandler.grabMouse();
            return;
        }
        next.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        minecraft.mouseHandler.releaseMouse();
    }

    /** Clicks the part of a chat message whose own text is label: a command runs, a suggestion fills the input. */
    public void click(Component message, String label) {
        ClickEvent event = clickEvent(message, label, null);
        if (event instanceof ClickEvent.RunCommand run) minecraft.sendChat(run.command());
        if (event instanceof ClickEvent.SuggestCommand suggest) chatInput = suggest.command();
    }

    private static ClickEvent clickEvent(Component part, String label, ClickEvent inherited) {
        ClickEvent own = part.getStyle().clickEvent() == null ? inherited : part.getStyle().clickEvent();
        if (part.getContents().resolve().equals(label)) return own;
        for (Component sibling : part.getSiblings()) {
            ClickEvent found = clickEvent(sibling, label, own);
            if (found != null) return found;
        }
        return null;
    }

    public static final class Hud {
        public boolean hidden;

        public boolean isHidden() {
            return hidden;
        }
    }
}
