// Stand-in for the game (Minecraft).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public class Entity {
    private static int nextId;
    private final int id = nextId++;
    private final EntityType type;
    protected UUID uuid = UUID.randomUUID();
    protected Vec3 position = new Vec3(0, 0, 0);
    protected float yRot;
    protected float xRot;
    protected boolean dead;
    private Level level;
    private RemovalReason removalReason;

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Vec3 position() {
        return position;
    }

    /**
     * partialTick is ignored and the current position is returned, while the game interpolates
     * between the previous and current positions.
     */
    public Vec3 getPosition(float partialTick) {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** Yaw 0 looks south (+Z) and 90 west; pitch 90 looks down. */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void lookAt(Vec3 target) {
        Vec3 delta = target.subtract(getEyePosition());
        setRot((float) Math.toDegrees(Math.atan2(-delta.x, delta.z)),
                (float) Math.toDegrees(-Math.atan2(delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z))));
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getBbHeight() {
        return type.height;
    }

    public AABB getBoundingBox() {
        double half = type.width / 2.0;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + type.height, position.z + half);
    }

    public Vec3 getEyePosition() {
        return position.add(0, type.eyeHeight, 0);
    }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        removalReason = reason;
        level.removeEntity(this);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean isAlive() {
        return !isRemoved() && !dead;
    }

    public boolean isSpectator() {
        return false;
    }

    /** Nothing in the stand-in's worlds is invisible. */
    public boolean isInvisibleTo(Player viewer) {
        return false;
    }

    public Entity getRootVehicle() {
        return this;
    }

    public boolean isPickable() {
        return type.pickable;
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public Team getTeam() {
        return level.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public boolean isAlliedTo(Entity other) {
        return getTeam() != null && getTeam() == other.getTeam();
    }

    /**
     * Only two reasons exist here, while the game's enum also has DISCARDED, CHANGED_DIMENSION and
     * others.
     */
    public enum RemovalReason {
        KILLED, UNLOADED_TO_CHUNK
    }
}
