// Stand-in for the game (Minecraft).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zombie extends Entity implements Enemy {
    public Zombie(Level level) {
        super(EntityType.ZOMBIE, level);
    }
}
