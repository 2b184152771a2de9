// Stand-in for the game (Minecraft).
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;

/** The server's registries; the stand-in has none that the ops need to look up. */
public final class RegistryAccess {
    public <T> RegistryOps<T> createSerializationContext(DynamicOps<T> ops) {
        return new RegistryOps<>(ops, this);
    }
}
