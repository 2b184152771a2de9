// Stand-in for the game (Minecraft).
package net.minecraft.client.renderer.state.gui;

import java.util.function.Consumer;

/** Hands each GUI element on to be painted where it is submitted, in order. */
public class GuiRenderState {
    private final Consumer<GuiElementRenderState> painter;

    public GuiRenderState(Consumer<GuiElementRenderState> painter) {
        this.painter = painter;
    }

    public void addGuiElement(GuiElementRenderState element) {
        painter.accept(element);
    }
}
