// Stand-in for the game (Minecraft).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

public final class UuidArgument implements ArgumentType<UUID> {
    public static UuidArgument uuid() {
        return new UuidArgument();
    }

    @Override
    public UUID parse(String text) throws CommandSyntaxException {
        try {
            // Takes the whole text, while the game reads only a leading run of hex digits and
            // dashes.
            return UUID.fromString(text);
        } catch (IllegalArgumentException ex) {
            throw new CommandSyntaxException("Invalid UUID");
        }
    }
}
