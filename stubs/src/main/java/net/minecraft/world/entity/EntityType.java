// Stand-in for the game (Minecraft).
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public final class EntityType {
    public static final EntityType PLAYER = new EntityType("player", "Player", 0.6F, 1.8F, 1.62F, true);
    public static final EntityType ZOMBIE = new EntityType("zombie", "Zombie", 0.6F, 1.95F, 1.74F, true);
    public static final EntityType PIG = new EntityType("pig", "Pig", 0.9F, 0.9F, 0.765F, true);
    public static final EntityType ITEM = new EntityType("item", "Item", 0.25F, 0.25F, 0.2125F, false);
    public static final EntityType CHEST_MINECART = new EntityType("chest_minecart", "Minecart with Chest", 0.98F, 0.7F, 0.595F, true);
    final float width;
    final float height;
    final float eyeHeight;
    final boolean pickable;
    private final String id;
    private final String name;

    private EntityType(String id, String name, float width, float height, float eyeHeight, boolean pickable) {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.pickable = pickable;
    }

    public Component getDescription() {
        // The English name is passed as a fallback here, while the game's description is a plain
        // translatable key with no fallback.
        return Component.translatableWithFallback("entity.minecraft." + id, name);
    }
}
