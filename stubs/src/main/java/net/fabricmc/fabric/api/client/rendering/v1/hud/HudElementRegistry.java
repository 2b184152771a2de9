// Stand-in for Fabric API.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The HUD's layers in drawing order; the game's own layers draw nothing in the stand-in. */
public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        ELEMENTS.put(VanillaHudElements.CHAT, (context, tickCounter) -> { });
    }

    /**
     * CHAT is the only game layer here; attaching before any other id adds nothing.
     */
    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        List<Map.Entry<Identifier, HudElement>> entries = new ArrayList<>(ELEMENTS.entrySet());
        ELEMENTS.clear();
        for (var entry : entries) {
            if (entry.getKey().equals(before)) ELEMENTS.put(id, element);
            ELEMENTS.put(entry.getKey(), entry.getValue());
        }
    }

    public static List<HudElement> elements() {
        return List.copyOf(ELEMENTS.values());
    }
}
