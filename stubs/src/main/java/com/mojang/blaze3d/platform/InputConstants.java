// Stand-in for the game (Minecraft).
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public enum Type {
        KEYSYM, MOUSE;

        public Key getOrCreate(int value) {
            // Makes a new key on each call; the game caches one key per value.
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        private static final String[] MOUSE_BUTTONS = {"Left", "Right", "Middle"};

        public Component getDisplayName() {
            return type == Type.MOUSE && value < MOUSE_BUTTONS.length
                    ? Component.translatableWithFallback("key.mouse." + MOUSE_BUTTONS[value].toLowerCase(), MOUSE_BUTTONS[value] + " Button")
                    : Component.literal(type == Type.MOUSE ? "Button " + (value + 1) : "Key " + value);
        }
    }
}
