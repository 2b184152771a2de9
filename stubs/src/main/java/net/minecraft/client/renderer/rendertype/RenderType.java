// Stand-in for the game (Minecraft).
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
