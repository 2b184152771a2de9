/*
 * Lists the ping kinds, each with a translation key under ping.waypoint_ping. and an RGB colour.
 */
package dev.qualenex;

import net.minecraft.network.chat.Component;

enum PingKind {
    /**
     * Colours carry no alpha byte; PingHud ORs in full opacity before drawing.
     */
    LOCATION("location", 0x75D9F0),
    DANGER("danger", 0xFF6C66),
    LOOT("loot", 0x78E3F3),
    ATTACK("attack", 0xFFA575),
    DEFEND("defend", 0x93ADFF),
    WATCH("watch", 0xF0CD7F),
    BLOCK("block", 0x78DFDB);

    private final String translationKey;
    private final int color;

    PingKind(String key, int color) {
        this.translationKey = "ping.waypoint_ping." + key;
        this.color = color;
    }

    Component label() {
        return Component.translatable(translationKey);
    }

    int color() {
        return color;
    }
}
