// Stand-in for the game (Minecraft).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item {
    private final String id;
    private final String name;

    public Item(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Component getName(ItemStack stack) {
        // The fallback name exists only here, while the game's item names carry none.
        return Component.translatableWithFallback("item.minecraft." + id, name);
    }
}
