// Stand-in for the game (Minecraft).
package net.minecraft.locale;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** The loaded en_us translations. */
public final class Language {
    private static final Map<String, String> ENTRIES = new HashMap<>();

    public static void load(JsonObject entries) {
        entries.entrySet().forEach(entry -> ENTRIES.put(entry.getKey(), entry.getValue().getAsString()));
    }

    public static String get(String key, String fallback) {
        return ENTRIES.getOrDefault(key, fallback == null ? key : fallback);
    }
}
