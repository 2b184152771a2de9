// Stand-in for the game (Minecraft).
package net.minecraft.util;

/** The game's clock, advanced by the host so that every run sees the same times. */
public final class Util {
    private static long millis;

    public static long getMillis() {
        return millis;
    }

    public static void advanceMillis(long step) {
        millis += step;
    }
}
