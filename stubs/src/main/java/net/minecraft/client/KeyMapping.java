// Stand-in for the game (Minecraft).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    public final String name;
    /**
     * Final here, whereas the game's mappings can be rebound.
     */
    public final InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.key = type.getOrCreate(code);
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    public boolean matches(KeyEvent event) {
        // Keysym only; the game also matches scan codes.
        return matches(InputConstants.Type.KEYSYM.getOrCreate(event.key()));
    }

    public boolean matches(InputConstants.Key other) {
        return key.equals(other);
    }

    public boolean matchesMouse(MouseButtonEvent event) {
        return matches(InputConstants.Type.MOUSE.getOrCreate(event.button()));
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
