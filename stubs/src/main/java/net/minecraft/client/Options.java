// Stand-in for the game (Minecraft).
package net.minecraft.client;

public class Options {
    /**
     * Fixed here; the game's are adjustable.
     */
    private final OptionInstance<Double> chatWidth = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatHeightUnfocused = new OptionInstance<>(0.4375);

    public OptionInstance<Double> chatWidth() {
        return chatWidth;
    }

    public OptionInstance<Double> chatHeightUnfocused() {
        return chatHeightUnfocused;
    }
}
