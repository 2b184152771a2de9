// Stand-in for the game (Minecraft).
package net.minecraft.client.gui.render;

public record TextureSetup(String texture) {
    private static final TextureSetup NONE = new TextureSetup(null);

    public static TextureSetup noTexture() {
        return NONE;
    }
}
