// Stand-in for the game (Minecraft).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MinecartChest extends Entity implements Container {
    public MinecartChest(Level level) {
        super(EntityType.CHEST_MINECART, level);
    }
}
