// Stand-in for the game (Minecraft).
package net.minecraft.nbt;

/** The most bytes that one read may take. */
public record NbtAccounter(long quota) {
    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }
}
