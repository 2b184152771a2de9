// Stand-in for the game (Minecraft).
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.RegistryAccess;

/** Ops that carry the registries beside a parent format. */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> parent;
    /**
     * Only passed on by withParent; the game's ops look registry entries up through it.
     */
    private final RegistryAccess registries;

    public RegistryOps(DynamicOps<T> parent, RegistryAccess registries) {
        this.parent = parent;
        this.registries = registries;
    }

    public <U> RegistryOps<U> withParent(DynamicOps<U> ops) {
        return new RegistryOps<>(ops, registries);
    }

    @Override
    public Object toJava(T value) {
        return parent.toJava(value);
    }

    @Override
    public T fromJava(Object value) {
        return parent.fromJava(value);
    }
}
